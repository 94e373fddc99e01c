package com.garnolin.android.authenticator;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator;
import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.activities.SmugAuthenticatorActivity;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.utils.SmugLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The GarnoLin intro screen.
 */
public class SmugIntro {
    public static boolean ALWAYS_SHOW_INTRO;
    public static boolean FAKE_SIGNUP;

    /** The number of cards in the intro. */
    private static final int CARD_COUNT = 4;

    /** The length of time that each card should be visible before automatically scrolling. */
    private static final long CARD_DISPLAY_TIME = 4000;

    /** The length of time that the user needs to spend on the intro in order to be considered as
     * having completed the tour of the app. */
    private static final long INTRO_COMPLETE_TIME = 2 * CARD_DISPLAY_TIME + CARD_DISPLAY_TIME / 2;

    /** The ratio of the collage scaled background to the Milky Way background image. */
    private static final float COLLAGE_PHOTO_SIZE_RATIO = 2.037f;

    /** The percentage of the length and height of the computer background that will be filled by
     * the sunflower image. */
    private static final float COMPUTER_MONITOR_HEIGHT_PERCENTAGE = .76f;
    private static final float COMPUTER_MONITOR_WIDTH_PERCENTAGE = .91f;

    /** The percentage of the height of the computer background that can fit above the monitor. */
    private static final float COMPUTER_MONITOR_TOP_PADDING_PERCENTAGE = .06f;

    private int mScreenWidth = 0;
    private View mMilkyWay;
    private float mMilkyWayFinalScale = 0f;
    private float mMilkyWayInitialSize = 0f;
    private int[] mMilkyWayInitialPosition = null;
    private int mCollageFinalX = 0;

    /**
     * The collage background in card 2 used for positioning the Milky Way image.
     */
    private View mCollageBackground;

    private View mWebsiteSunflower;
    private View mMagnifiedSunflower;
    private int[] mWebsiteSunflowerInitialPosition = null;
    private View mComputerBackground;
    private int[] mComputerFinalPosition = null;
    private View mComputerSunflower;
    private int[] mComputerSunflowerInitialPosition = null;
    private int mComputerSunflowerInitialWidth = 0;
    private int mComputerSunflowerInitialHeight = 0;
    private int mComputerSunflowerInitialTranslationX = 0;
    private int mComputerSunflowerInitialTranslationY = 0;
    private float mComputerSunflowerFinalScaleX = 0.0f;
    private float mComputerSunflowerFinalScaleY = 0.0f;

    private ViewPager2 mViewPager;
    private TimerTask mIntroCardTimerTask;
    private TimerTask mIntroCompleteTimerTask;
    private int mCurrentCard = 0;
    private boolean mAutoIncrementPages = true;

    private static final String INTRO_AUTO_INCREMENT = "intro.auto.increment";
    private static final String INTRO_CURRENT_CARD = "intro.current.card";

    /**
     * Creates the intro view for the GarnoLin authenticator.
     * @param activity the authenticator activity containing the intro view.
     * @param savedInstanceState a Bundle from a previous instance of onCreate(), or null.
     */
    public void onCreate(final SmugAuthenticatorActivity activity, Bundle savedInstanceState) {
        // Assemble the dots UI indicator
        DotIndicator dotIndicator = activity.findViewById(R.id.intro_dots);
        // Don't automatically animate transitions of buttons when calling setSelectedItem().
        // Without this, state is tricky to manage because the dot indicator is on a delay relative
        // to the ViewPager2 - when setSelectedItem() is called, it updates the dot indicator to make
        // the given item selected, but DotIndicator has an animation and doesn't un-select the
        // previously selected item until the animation completes. This becomes a problem because
        // during the animation transition, the user can swipe between cards, which confuses
        // DotIndicator on what is selected and results in the dot indicator displaying the wrong
        // item selected once the animation completes. Setting transitionDuration to 0 using
        // setTransitionDuration() below essentially makes setSelectedItem() immediate, and avoids
        // this problem.
        dotIndicator.setTransitionDuration(0);
        dotIndicator.setNumberOfItems(CARD_COUNT);
        if (SmugApplication.ESPRESSO) {
            dotIndicator.setVisibility(View.GONE);
        }

        mMilkyWay = activity.findViewById(R.id.intro_background_image);
        // If no WindowManager is available, mScreenWidth stays 0, and every screen-width offset
        // below becomes 0.
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            mScreenWidth = metrics.widthPixels;
        }

        // RecyclerView
        // 1. Adapter creating the intro cards
        RecyclerView.Adapter<IntroViewHolder> adapter =
                new RecyclerView.Adapter<IntroViewHolder>() {

            @Override
            public IntroViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                Context context = parent.getContext();
                LayoutInflater inflater = LayoutInflater.from(context);

                View view = inflater.inflate(R.layout.intro_card, parent, false);
                return new IntroViewHolder(view);
            }

            @Override
            public void onBindViewHolder(IntroViewHolder holder, int position) {
                holder.bind(position);
                // Captures the child views of cards 2, 3 and 4 that the page transformer animates.
                // Until a card is bound, these fields are null.
                switch(position) {
                    case 1:
                        mCollageBackground = holder.mView.findViewById(R.id.intro_collage_background);
                        break;
                    case 2:
                        mWebsiteSunflower = holder.mView.findViewById(R.id.intro_sunflower);
                        mMagnifiedSunflower = holder.mView.findViewById(R.id.intro_magnified_sunflower);
                        break;
                    case 3:
                        mComputerBackground = holder.mView.findViewById(R.id.intro_computer_background);
                        mComputerSunflower = holder.mView.findViewById(R.id.intro_sunflower_computer);
                    default:
                        // NOT HANDLED
                        break;
                }
            }

            @Override
            public int getItemCount() {
                return CARD_COUNT;
            }
        };

        // 2. ViewPager2
        mViewPager = activity.findViewById(R.id.intro_cards);
        mViewPager.setAdapter(adapter);
        // 3. Connect the intro cards back to the dots at the bottom
        if (savedInstanceState != null) {
            // Restore the previously active card and whether to auto scroll
            mCurrentCard = savedInstanceState.getInt(INTRO_CURRENT_CARD, mCurrentCard);
            // A missing key defaults to auto-advancing, as on a first start.
            mAutoIncrementPages = savedInstanceState.getBoolean(INTRO_AUTO_INCREMENT, true);
        }

        mViewPager.setCurrentItem(mCurrentCard);
        // Keeps all four cards attached, so each card is bound and its animated child views are
        // captured before the page transformer reads them.
        mViewPager.setOffscreenPageLimit(CARD_COUNT - 1);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Any drag turns off auto-advance for the rest of this screen. The setting is
                // saved, so it also survives a restore.
                if (ViewPager2.SCROLL_STATE_DRAGGING == state) {
                    mAutoIncrementPages = false;
                    if (mIntroCardTimerTask != null) {
                        mIntroCardTimerTask.cancel();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The analytics event is named after the card being left, read before mCurrentCard
                // is updated. Auto-advance is checked first, so timer steps are never counted as
                // swipes.
                if (mCurrentCard != position) {
                    SmugAnalyticsUtil.ScreenName name = getScreenName(mCurrentCard);
                    if (name != null) {
                        if (mAutoIncrementPages) {
                            SmugAnalyticsUtil.switchIntroCard("Auto-Scroll Forward",
                                    name);
                        } else if (position < mCurrentCard) {
                            SmugAnalyticsUtil.switchIntroCard("Swipe Backward",
                                    name);
                        } else if (position > mCurrentCard) {
                            SmugAnalyticsUtil.switchIntroCard("Swipe Forward",
                                    name);
                        }
                    }
                }
                // Every selection restarts the advance timer. Reaching the last card marks the
                // intro as completed, just as the completion timer does.
                mCurrentCard = position;
                dotIndicator.setSelectedItem(mCurrentCard, false);
                startIntroCardTimer(activity);
                if (3 == mCurrentCard) {
                    SmugPreferences.edit("signup.intro.completed", true);
                }
            }
        });


        // The page transformer's position is the page's offset from the center in page widths.
        // Inside (-1, 1) the translation cancels the pager's own scroll, so the page stays in
        // place and cross-fades. At one page or more away it is pushed off and made transparent.
        mViewPager.setPageTransformer((page, position) -> {
            // make off-screen/on-screen items translate and fade nicely
            if (position <= -1.0F || position >= 1.0F) {
                page.setTranslationX(mScreenWidth * position);
                page.setAlpha(0.0F);
            } else if (position == 0.0F) {
                page.setTranslationX(0.0F);
                page.setAlpha(1.0F);
            } else {
                page.setTranslationX(-position * mScreenWidth);
                page.setAlpha(1.0F - Math.abs(position));
            }

            // The page ID is the one set in IntroViewHolder.bind(), so this switch depends on that
            // mapping. Card 3 has no transform of its own.
            switch (page.getId()) {
                case R.id.intro_card1:
                    adjustMilkyWay(page, position);
                    break;
                case R.id.intro_card2:
                    adjustWebsiteSunflower(position);
                    break;
                case R.id.intro_card4:
                    adjustComputerSunflower(position);
                    break;
            }
        });

        // Syncs the dots with the restored card directly, without waiting for a page-selected
        // callback.
        dotIndicator.setSelectedItem(mCurrentCard, false);
    }

    /**
     * Updates the size and position of the Milky Way image.
     * @param page The RecyclerView view representing the current card to be animated.
     * @param position The position of the current card relative to the center of the pager.
     */
    private void adjustMilkyWay(@NonNull View page, float position) {
        // In the ViewPager transition from one page to another, the position changes from 0 to -1
        // starting on a page and ending on the next. Milky Way is translated, scaled, and faded
        // to land on the collage background of the next card.

        // Figure out the X location on the card with the Collage to scale Milky Way to the middle
        // of the background.
        if (0 == mCollageFinalX) {
            // A measured x of 0 means the collage is not laid out yet, so mCollageFinalX stays 0
            // and is measured again on a later call. Only exact whole positions are handled, so
            // the value is captured only while the pager is at rest.
            int[] collageInitialPosition = new int[2];
            mCollageBackground.getLocationOnScreen(collageInitialPosition);
            if (0 != collageInitialPosition[0]) {
                if (0.0f == position) {
                    // This converts the measured x by whole screen widths, based on how far card 1
                    // is from the center. For example, at position -2 with a measured x of 100 and
                    // a width of 1080, this gives 1180.
                    mCollageFinalX = collageInitialPosition[0] - mScreenWidth;
                } else if (-1.0f == position) {
                    mCollageFinalX = collageInitialPosition[0];
                } else if (-2.0f == position) {
                    mCollageFinalX = collageInitialPosition[0] + mScreenWidth;
                } else if (-3.0f == position) {
                    mCollageFinalX = collageInitialPosition[0] + (2 * mScreenWidth);
                }
            }
        }

        // Get the final scale on intro card 2 with the collage background
        if (0.0f == mMilkyWayFinalScale) {
            // scale = scaled background image width / milky way image width
            mMilkyWayFinalScale = (float)mCollageBackground.getWidth()
                    / mMilkyWay.getWidth() / COLLAGE_PHOTO_SIZE_RATIO;
        }

        if (0.0f == mMilkyWayInitialSize) {
            mMilkyWayInitialSize = mMilkyWay.getWidth();
        }

        // Figure out where Milky Way starts in the upper left of the background
        if (null == mMilkyWayInitialPosition) {
            // Only set once
            mMilkyWayInitialPosition = new int[2];
            mMilkyWay.getLocationOnScreen(mMilkyWayInitialPosition);
        }

        // The max keeps the factor at 0 once the page is more than one width away, so the scale
        // then holds at the final scale. For example, with a final scale of 0.4 and a position of
        // -0.5, the scale is 0.5 * 0.6 + 0.4 = 0.7.
        float scaleCorrectionFactor = Math.max(1f - Math.abs(position), 0); // Could go below 0
        float scale = scaleCorrectionFactor * (1.0f - mMilkyWayFinalScale) + mMilkyWayFinalScale;

        int[] collageBackgroundLocation = new int[2];
        mCollageBackground.getLocationOnScreen(collageBackgroundLocation);
        int collageScaledBgY = collageBackgroundLocation[1];

        // Perform scale and translation of x and y
        mMilkyWay.setScaleX(scale);
        mMilkyWay.setScaleY(scale);

        // Scaling pivots on the view's center, which by default leaves the top-left corner inset.
        // Half of the shrink is subtracted so the scaled image's top edge lands on the collage
        // top.
        float slideXDifference = mCollageFinalX - mMilkyWayInitialPosition[0];
        float slideYDifference =
                (collageScaledBgY - mMilkyWayInitialPosition[1]) -
                        (mMilkyWayInitialSize * (1.0f - mMilkyWayFinalScale) / 2f);

        final int[] location = new int[2];
        page.getLocationOnScreen(location);

        // Capped at 1 so the translation stops at its full offset once card 1 is more than one
        // page away.
        float translateCorrectionFactor = Math.min(Math.abs(position), 1.0f);
        // subtract half the difference between the initial and final scaled image size before translation
        float scaledDateCorrection = (mMilkyWayInitialSize * (1.0f - mMilkyWayFinalScale) / 2f);
        mMilkyWay.setTranslationX(
                translateCorrectionFactor * (slideXDifference - scaledDateCorrection));
        mMilkyWay.setTranslationY(slideYDifference * translateCorrectionFactor);
        if (position < -1.0f) {     // Beyond the second card
            // Milky Way fades out between positions -1 and -2. At -1.5 the alpha is 0.5, and it
            // stays at 0 beyond -2.
            float scaledAlpha = Math.min(Math.abs(position + 1.0f), 1.0f);
            mMilkyWay.setAlpha(1.0f - scaledAlpha);
        }
    }

    /**
     * Scales the small sunflower and the magnified sunflower images in the website card.
     * @param position The position of the current card relative to the center of the pager.
     */
    private void adjustWebsiteSunflower(float position) {
        // The sunflowers grow from scale 0, with card 2 centered, to 1, when card 2 is a full page
        // to the left. Outside this range the last scale set is kept.
        if (position >= -1f && position < 0.0f) {    // Scale while moving towards the next card
            float alpha = Math.abs(position);
            mWebsiteSunflower.setScaleX(alpha);
            mWebsiteSunflower.setScaleY(alpha);
            mMagnifiedSunflower.setScaleX(alpha);
            mMagnifiedSunflower.setScaleY(alpha);
        }
    }

    /**
     * Scales up the website sunflower to the computer background and translates them.
     * @param position The position of the current card relative to the center of the pager.
     */
    private void adjustComputerSunflower(float position) {
        // Card 4's position is 3 minus the current card, so an exact whole position means the
        // pager is at rest. The measured location is shifted by whole screen widths according to
        // that offset. For example, at position 2 with a width of 1080, x is reduced by 4320. It
        // is captured only once.
        if (null == mComputerFinalPosition && (position == 3.0f || position == 2.0f ||
                position == 1.0f || position == 0.0f)) {
            // First page of pair, set initial condition
            mComputerFinalPosition = new int[2];
            mComputerBackground.getLocationOnScreen(mComputerFinalPosition);
            if (position == 3.0f) {         // Fourth card
                mComputerFinalPosition[0] -= mScreenWidth * 6;
            } else if (position == 2.0f) {  // Third card
                mComputerFinalPosition[0] -= mScreenWidth * 4;
            } else if (position == 1.0f) {  // Second card
                mComputerFinalPosition[0] -= mScreenWidth * 2;
            }
        }

        // The start positions are captured only once, on the first rest position seen. Later calls
        // reuse them.
        if (null == mWebsiteSunflowerInitialPosition && (position == 3.0f || position == 2.0f ||
                position == 1.0f || position == 0.0f)) {
            // Starting initial position
            mWebsiteSunflowerInitialPosition = new int[2];
            mWebsiteSunflower.getLocationOnScreen(mWebsiteSunflowerInitialPosition);
            if (position == 3.0f) {         // Fourth card
                mWebsiteSunflowerInitialPosition[0] -= mScreenWidth * 4;
            } else if (position == 2.0f) {  // Third card
                mWebsiteSunflowerInitialPosition[0] -= mScreenWidth * 2;
            } else if (position == 0.0f){   // First card
                mWebsiteSunflowerInitialPosition[0] += mScreenWidth * 2;
            }

            mComputerSunflowerInitialPosition = new int[2];
            mComputerSunflower.getLocationOnScreen(mComputerSunflowerInitialPosition);
            if (position == 3.0f) {         // Fourth card
                mComputerSunflowerInitialPosition[0] -= mScreenWidth * 6;
            } else if (position == 2.0f) {  // Third card
                mComputerSunflowerInitialPosition[0] -= mScreenWidth * 4;
            } else if (position == 1.0f) {  // Second card
                mComputerSunflowerInitialPosition[0] -= mScreenWidth * 2;
            }

            // Set the start width and height of the small sunflower
            mComputerSunflowerInitialWidth = mWebsiteSunflower.getWidth();
            mComputerSunflowerInitialHeight = mWebsiteSunflower.getHeight();
            mComputerSunflower.getLayoutParams().width = mComputerSunflowerInitialWidth;
            mComputerSunflower.getLayoutParams().height = mComputerSunflowerInitialHeight;

            // Set the start X and Y translation of the small sunflower
            mComputerSunflowerInitialTranslationX =
                    mWebsiteSunflowerInitialPosition[0] - mComputerSunflowerInitialPosition[0];
            mComputerSunflowerInitialTranslationY =
                    mWebsiteSunflowerInitialPosition[1] - mComputerSunflowerInitialPosition[1];
            mComputerSunflower.setTranslationX(mComputerSunflowerInitialTranslationX);
            mComputerSunflower.setTranslationY(mComputerSunflowerInitialTranslationY);

            mComputerSunflower.invalidate();

            // A layout request made during a layout pass is put off to the next global layout. The
            // listener removes itself so that it runs only once.
            if (mComputerSunflower.isInLayout()) {
                mComputerSunflower.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        mComputerSunflower.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        mComputerSunflower.requestLayout();
                    }
                });
            }
            else {
                mComputerSunflower.requestLayout();
            }
        }
        // Set end X,Y position and scale appropriately for the intro card transition
        if(position >= 0.0f && position <= 1.0f) {
            if(Math.abs(position) >= 0.5) {
                // First half of the transition: keep the sunflower at its website location.
                mComputerSunflower.setScaleX(1.0f);
                mComputerSunflower.setScaleY(1.0f);
                mComputerSunflower.setTranslationX(mWebsiteSunflowerInitialPosition[0]
                        - mComputerSunflowerInitialPosition[0]);
                mComputerSunflower.setTranslationY(mWebsiteSunflowerInitialPosition[1]
                        - mComputerSunflowerInitialPosition[1]);
            } else { // The final scale of the computer sunflower filling the monitor
                // A final scale of 0 means it is not computed yet. It waits until both widths are
                // non-zero to avoid dividing by zero. For example, a background 1000 wide and a
                // sunflower 200 wide give 0.91 * 1000 / 200 = 4.55.
                if ((mComputerSunflowerFinalScaleX == 0.0f ||
                        mComputerSunflowerFinalScaleY == 0.0f) &&
                        mComputerBackground.getWidth() != 0 &&
                        mWebsiteSunflower.getWidth() != 0) {
                    mComputerSunflowerFinalScaleX = COMPUTER_MONITOR_WIDTH_PERCENTAGE *
                            (float) mComputerBackground.getWidth() /
                            (float) mWebsiteSunflower.getWidth();
                    mComputerSunflowerFinalScaleY = COMPUTER_MONITOR_HEIGHT_PERCENTAGE *
                            (float) mComputerBackground.getHeight() /
                            (float) mWebsiteSunflower.getHeight();
                }

                // Progress of the animation from initial to final, for position in [0, 0.5).
                float progress = 1.0f - (position * 2.0f);
                // Progress runs from 0 at position 0.5 to 1 at position 0. At position 0.25,
                // progress is 0.5, and a final scale of 3 gives a scale of 2.
                float scaleProgressX = 1.0f + progress * (mComputerSunflowerFinalScaleX - 1.0f);
                float scaleProgressY = 1.0f + progress * (mComputerSunflowerFinalScaleY - 1.0f);
                mComputerSunflower.setScaleX(scaleProgressX);
                mComputerSunflower.setScaleY(scaleProgressY);

                // Calculate the final X and Y position of the small sunflower scaled, using
                // mComputerSunflowerInitialWidth/Height as the width and height before scaling.
                float finalX = (float) mComputerFinalPosition[0] -
                        (float) mComputerSunflowerInitialPosition[0] -
                        (float) mComputerSunflowerInitialWidth * (1.0f - mComputerSunflowerFinalScaleX) / 2f;
                float finalY = (float) mComputerFinalPosition[1] +
                        (COMPUTER_MONITOR_TOP_PADDING_PERCENTAGE * mComputerBackground.getHeight()) -
                        (float) mComputerSunflowerInitialPosition[1] -
                        (float) mComputerSunflowerInitialHeight * (1.0f - mComputerSunflowerFinalScaleY) / 2f;

                mComputerSunflower.setTranslationX(mComputerSunflowerInitialTranslationX +
                        progress * (finalX - mComputerSunflowerInitialTranslationX));
                mComputerSunflower.setTranslationY(mComputerSunflowerInitialTranslationY +
                        progress * (finalY - mComputerSunflowerInitialTranslationY));
            }
        }
    }

    /**
     * Returns the name of the current screen in the intro as an analytics name.
     * @return the current screen.
     */
    @Nullable
    public SmugAnalyticsUtil.ScreenName getScreenName() {
        return getScreenName(mCurrentCard);
    }

    /**
     * Maps cards 0 to 3 to the analytics screens. Any other index logs a fatal error and returns
     * null, which callers must handle.
     */
    private static final SmugAnalyticsUtil.ScreenName getScreenName(int card) {
        switch (card) {
            case 0:
                return SmugAnalyticsUtil.ScreenName.INTRO_CARD_1;
            case 1:
                return SmugAnalyticsUtil.ScreenName.INTRO_CARD_2;
            case 2:
                return SmugAnalyticsUtil.ScreenName.INTRO_CARD_3;
            case 3:
                return SmugAnalyticsUtil.ScreenName.INTRO_CARD_4;
        }
        SmugLog.logFatal("No analytics for intro card: " + card);
        return null;
    }

    /**
     * Saves the current state of the component into the given {@code outState}.
     * @param outState a bundle to hold component state.
     */
    public void onSaveInstanceState(Bundle outState) {
        // Save the current card and whether we should auto increment them when the user rotates
        // to make sure we set the ViewPager2 to the right location when we restore.
        outState.putInt(INTRO_CURRENT_CARD, mCurrentCard);
        outState.putBoolean(INTRO_AUTO_INCREMENT, mAutoIncrementPages);
    }

    /**
     * Returns whether to allow the user to press back from the intro.
     * @return true
     */
    public boolean allowBack(SmugAuthenticatorActivity activity) {
        // Records the back press against the current card. Back is always allowed.
        SmugAnalyticsUtil.introCardBack(getScreenName());
        return true;
    }

    /**
     * Shows the intro.
     */
    public void display(SmugAuthenticatorActivity activity) {
        activity.findViewById(R.id.intro_layout).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.intro_background_image).setVisibility(View.VISIBLE);
        startIntroCardTimer(activity);
        startIntroCompleteTimer(activity);
    }

    /**
     * Hides the intro.
     */
    public void hide(SmugAuthenticatorActivity activity) {
        // Both tasks are cancelled and cleared, so no advance or completion fires after the intro
        // is hidden.
        if (mIntroCardTimerTask != null) {
            mIntroCardTimerTask.cancel();
            mIntroCardTimerTask = null;
        }
        if (mIntroCompleteTimerTask != null) {
            mIntroCompleteTimerTask.cancel();
            mIntroCompleteTimerTask = null;
        }
        activity.findViewById(R.id.intro_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.intro_background_image).setVisibility(View.GONE);
    }

    /**
     * Cancelling any pending task leaves at most one advance waiting. A task is scheduled only
     * while auto-advance is on and the current card is not the last.
     */
    private synchronized void startIntroCardTimer(final SmugAuthenticatorActivity activity) {

        if (mIntroCardTimerTask != null) {
            mIntroCardTimerTask.cancel();
        }

        if (mAutoIncrementPages && mCurrentCard < mViewPager.getAdapter().getItemCount() - 1) {
            mIntroCardTimerTask = new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            mIntroCardTimerTask = null;
                            // Checked again on the UI thread because the user may have dragged, or
                            // the card may have changed, during the 4000 ms wait.
                            if (mAutoIncrementPages && mCurrentCard < mViewPager.getAdapter().getItemCount() - 1) {
                                mViewPager.setCurrentItem(mCurrentCard + 1);
                            }
                        }
                    });
                }
            };

            (new Timer()).schedule(mIntroCardTimerTask, CARD_DISPLAY_TIME);
        }
    }

    /**
     * Fires once after INTRO_COMPLETE_TIME, which is 2 * 4000 + 2000 = 10000 ms. It is restarted
     * on each display().
     */
    private synchronized void startIntroCompleteTimer(final SmugAuthenticatorActivity activity) {
        if (null != mIntroCompleteTimerTask) {
            mIntroCompleteTimerTask.cancel();
        }

        mIntroCompleteTimerTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SmugPreferences.edit("signup.intro.completed", true);
                    }
                });
            }
        };

        (new Timer()).schedule(mIntroCompleteTimerTask, INTRO_COMPLETE_TIME);
    }

    /**
     * {@code RecyclerView.ViewHolder} used to manage intro cards added to the {@code RecyclerView}
     * of the {@code ViewPager2}.
     */
    private static class IntroViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView mLargeTitle;
        private final TextView mSmallTitle;
        private final RelativeLayout mContent;

        IntroViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
            mLargeTitle = itemView.findViewById(R.id.intro_card_large_title);
            mSmallTitle = itemView.findViewById(R.id.intro_card_small_title);
            mContent = itemView.findViewById(R.id.intro_card_content);
        }

        void bind(int position) {
            // Any position outside 0 to 3 leaves the ID as 0, which the page transformer does not
            // match.
            int viewId = 0;
            View view = null;
            switch(position) {
                case 0:
                    // Only card 1 uses the large title.
                    mSmallTitle.setVisibility(View.GONE);
                    mLargeTitle.setVisibility(View.VISIBLE);
                    mLargeTitle.setText(mView.getContext().getString(
                            R.string.intro_card1_title));
                    viewId = R.id.intro_card1;
                    break;
                case 1:
                    mSmallTitle.setText(mView.getContext().getString(
                            R.string.intro_card2_title));
                    view = LayoutInflater.from(mView.getContext()).
                            inflate(R.layout.intro_collage, (ViewGroup) mView, false);
                    viewId = R.id.intro_card2;
                    break;
                case 2:
                    mSmallTitle.setText(mView.getContext().getString(
                            R.string.intro_card3_title));
                    view = LayoutInflater.from(mView.getContext()).
                            inflate(R.layout.intro_website, (ViewGroup) mView, false);
                    viewId= R.id.intro_card3;
                    break;
                case 3:
                    mSmallTitle.setText(mView.getContext().getString(
                            R.string.intro_card4_title));
                    view = LayoutInflater.from(mView.getContext()).
                            inflate(R.layout.intro_computer, (ViewGroup) mView, false);
                    viewId = R.id.intro_card4;
                    break;
                default:
                    // Do nothing
                    break;
            }

            // The page transformer uses this ID to pick which animation to run for the page.
            mView.setId(viewId);
            mView.setTag(position);

            // Card 1 has no extra content. The others add their inflated layout into the content
            // area.
            if (null != view) {
                mContent.addView(view);
            }
        }
    }
}
