/*
 * Static helpers that fit the app's views to the current display: grid column counts and thumbnail
 * sizes, inset and cutout margins, immersive system-UI switching, text fitting and formatting,
 * focus helpers and window color settings. Most sizing methods start from getDisplayMetrics, which
 * returns metrics stored through setMultiWindowMetrics when present and otherwise the real
 * full-display metrics. Width-based counts then take off the side soft-button width measured by
 * getSoftButtonsSize. lightsOut and lightsOn work as a pair: the first sets hiding system-UI flags
 * and slides the toolbar and an optional scrim upward through animateViewWithYTransAndAlpha, and
 * the second restores the flags and animates both back to y 0. Shared static state is the stored
 * multi-window metrics and the lazily created date formatters.
 */
package com.garnolin.android.utils;

import android.animation.Animator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.Layout;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.SmugConstants;
import com.garnolin.android.activities.SmugBaseActivity;
import com.garnolin.android.data.SmugFeatureFlags;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.storage.SmugImageSize;
import com.garnolin.android.widgets.IndentForStatusBarLinearLayout;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Utility methods for adjusting to screen characteristics
 */
public class SmugDisplayUtils {

    /**
     * Thumbnail widths are density-independent values: getStoryColumnCount, getAlbumColumnCount
     * and getNumberOfFolderThumbnailsOnScreen pass them through scaleToDPI before using them.
     * These fields are public and not final, so a change made by any caller is seen by every later
     * computation.
     */
    public static int STORY_THUMBNAIL_WIDTH = 320;
    public static int FOLDER_THUMBNAIL_WIDTH = 240;
    public static int HORIZONTAL_FOLDER_THUMBNAIL_WIDTH = 184;
    /**
     * Animation length in milliseconds for the toolbar and scrim slide in lightsOut, passed to
     * ViewPropertyAnimator.setDuration.
     */
    public static int LIGHTS_OUT_DURATION = 250;
    public static int RECYCLER_VIEW_CACHE_SIZE = 6;
    public static boolean RECYCLER_VIEW_FIXED_SIZE = true;
    public static int INDETERMINATE_PROGRESS_SIZE = 50;
    public static int INDETERMINATE_PROGRESS_SIZE_LARGE = 20;
    public static int INDETERMINATE_PROGRESS_SIZE2 = 10;

    public static long DELAY_LOAD_PROGRESS = 500;

    /**
     * Tag key that setViewMarginForUI sets on a view group once it has grown that group's margins,
     * so a repeated call does not add the soft-button size a second time.
     */
    private static final int VIEW_MARGIN_SET_TAG = R.id.lightbox_view_margin_set;

    /**
     * Picks a size bucket from the longer display edge, so rotation does not change the result.
     * Example: 1080x2340 gives a long edge of 2340, which is above 1280, so the method returns
     * 1920. 800x1280 returns 1280 and 600x1024 returns 960. The metrics come from
     * getDisplayMetrics, so a stored multi-window override takes effect here too.
     */
    public static int getVideoSize() {
        final DisplayMetrics metrics = getDisplayMetrics();
        int longEdge = Math.max(metrics.widthPixels, metrics.heightPixels);
        if (longEdge <= 1024) {
            return 960;
        } else if (longEdge <= 1280) {
            return 1280;
        } else {
            return 1920;
        }
    }

    public static boolean isAppReadOnly() {
        // Returns false when the "read.only" preference has never been stored.
        return SmugPreferences.getBoolean("read.only", false);
    }

    //for multi-window support
    public static boolean isInMultiWindowMode(Activity activity) {
        // Activity.isInMultiWindowMode only exists from API N, so the version check has to come
        // first. A null activity counts as not in multi-window mode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                activity != null && activity.isInMultiWindowMode();
    }
    /**
     * When not null, getDisplayMetrics returns this exact object and skips the window manager. It
     * stays in force until setMultiWindowMetrics is called again, and passing null restores the
     * system lookup.
     */
    private static DisplayMetrics sMultiWindowMetrics;
    public static void setMultiWindowMetrics(DisplayMetrics metrics) {
        sMultiWindowMetrics = metrics;
    }
    /**
     * The fallback uses getRealMetrics, which covers the whole physical display including system
     * bar areas, and builds a fresh object on each call. The override path hands back the same
     * stored instance every time, so a caller that edits it changes what later calls see.
     */
    public static DisplayMetrics getDisplayMetrics() {
        if (sMultiWindowMetrics != null) {
            return sMultiWindowMetrics;
        }

        WindowManager wm = (WindowManager) SmugApplication.getStaticContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }


    /**
     * Runs only on API P or later and only when the actionbar_header view is an
     * IndentForStatusBarLinearLayout. If that container already has root insets, the header is
     * resized right away. Otherwise the resize waits for a listener registered on the container,
     * which returns the insets it receives unchanged.
     */
    public static void increaseHeaderSizeForCutout(final Activity activity, final View header) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                activity != null && header != null &&
                activity.findViewById(R.id.actionbar_header) instanceof IndentForStatusBarLinearLayout) {
            IndentForStatusBarLinearLayout headerContainer =
                    (IndentForStatusBarLinearLayout) activity.findViewById(R.id.actionbar_header);
            if (headerContainer != null) {
                // getRootWindowInsets is null until the view is attached to a window, which is why
                // the listener branch exists.
                if (headerContainer.getRootWindowInsets() != null) {
                    increaseHeaderSizeForCutout(activity, header, headerContainer.getRootWindowInsets());
                } else {
                    headerContainer.addSubWindowInsetListener(new View.OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                            SmugDisplayUtils.increaseHeaderSizeForCutout(activity, header, insets);
                            return insets;
                        }
                    });

                }
            }
        }
    }

    /**
     * Grows the header only while its height still equals one of the three stock heading
     * dimensions. It adds the real top inset minus the statusbar_height dimension. Example: a 200
     * px header, a 110 px top inset and a 72 px status bar give 238 px. After that the height no
     * longer matches a stock value, so a later inset callback will not grow it again. If the inset
     * is smaller than the dimension, the header shrinks.
     */
    private static void increaseHeaderSizeForCutout(final Activity activity,
                                                   final View header,
                                                   final WindowInsets insets) {
        Resources res = activity.getResources();
        int height = header.getLayoutParams().height;
        if (height == res.getDimensionPixelOffset(R.dimen.heading_noimage_height) ||
                height == res.getDimensionPixelOffset(R.dimen.heading_height) ||
                height == res.getDimensionPixelOffset(R.dimen.heading_album_height)) {

            header.getLayoutParams().height +=
                    insets.getSystemWindowInsetTop() -
                            res.getDimensionPixelSize(R.dimen.statusbar_height);
        }
    }

    /**
     * Replaces all four margins with the cutout's safe insets rather than adding to them, and
     * leaves the margins alone when there is no cutout. The view's layout params must be
     * MarginLayoutParams or the cast throws. Layout is not requested here.
     */
    public static void applyCutoutMargins(View v, DisplayCutoutCompat cutout) {
        if (cutout != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

            params.topMargin = cutout.getSafeInsetTop();
            params.leftMargin = cutout.getSafeInsetLeft();
            params.rightMargin = cutout.getSafeInsetRight();
            params.bottomMargin = cutout.getSafeInsetBottom();
        }
    }

    /**
     * Same as applyCutoutMargins, but uses the system window insets, so status and navigation bar
     * sizes become the margins.
     */
    public static void applyWindowInsets(View v, WindowInsetsCompat insets) {
        if (insets != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

            params.topMargin = insets.getSystemWindowInsetTop();
            params.leftMargin = insets.getSystemWindowInsetLeft();
            params.rightMargin = insets.getSystemWindowInsetRight();
            params.bottomMargin = insets.getSystemWindowInsetBottom();
        }
    }

    /**
     * Passes the decor view's root insets straight to the given view on API P or later. Nothing
     * happens before the decor view is attached, while its root insets are still null.
     */
    public static void applyIndentsForIndentLayout(Activity activity, View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //send the decor view's root insets straight to the view
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                v.onApplyWindowInsets(insets);
            }
        }
    }

    /**
     * Compares the app-usable metrics from getMetrics, which leave out the navigation bar, with
     * the real metrics. A wider real width means the buttons sit at the side; otherwise a taller
     * real height means they sit at the bottom. At most one coordinate is non-zero. Example: real
     * 1080x2340 and usable 1080x2214 give (0, 126). In multi-window mode the method returns (0,
     * 0).
     */
    public static Point getSoftButtonsSize() {
        if (!isInMultiWindowMode(SmugApplication.getActiveActivity())) {
            WindowManager windowManager = (WindowManager)SmugApplication.getStaticContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);

            int usableHeight = metrics.heightPixels;
            int usableWidth = metrics.widthPixels;

            // The same DisplayMetrics object is refilled here, so the usable width and height had
            // to be copied out first.
            windowManager.getDefaultDisplay().getRealMetrics(metrics);

            int realHeight = metrics.heightPixels;
            int realWidth = metrics.widthPixels;

            int softButtonsWidth = 0;
            int softButtonsHeight = 0;

            if (realWidth > usableWidth) {
                softButtonsWidth = realWidth - usableWidth;
            } else if (realHeight > usableHeight) {
                softButtonsHeight = realHeight - usableHeight;
            }

            return new Point(softButtonsWidth, softButtonsHeight);
        }
        else {
            return new Point(0,0);
        }
    }

    /**
     * Display.getSize reports the area available to the app, without system decoration.
     */
    private static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        // If the real size comes back as 0x0, the usable size is returned instead, so callers
        // always get one of the two measurements.
        if (size.x == 0 && size.y == 0) {
            size = getAppUsableScreenSize(context);
        }
        return size;
    }

    /**
     * get the header image size for album headers, including the status bar height
     */
    public static SmugImageSize getAlbumHeaderImageSize() {
        return getHeaderImageSize(R.dimen.heading_album_height);
    }

    public static SmugImageSize getFolderHeaderImageSize() {
        return getHeaderImageSize(R.dimen.heading_height);
    }

    /**
     * The argument is a dimension resource id, and it is replaced by its pixel size. The status
     * bar height is added, and the display width from getDisplayMetrics is used. Example: a 240 px
     * heading with a 72 px status bar on a 1080 px wide screen gives 1080x312.
     */
    public static SmugImageSize getHeaderImageSize(int height) {
        Resources resources = SmugApplication.getStaticContext().getResources();
        int statusbar_height = resources.getDimensionPixelSize(R.dimen.statusbar_height);
        height = resources.getDimensionPixelSize(height);
        height += statusbar_height;
        final DisplayMetrics metrics = getDisplayMetrics();
        return new SmugImageSize(metrics.widthPixels, height);
    }

    // adjust for device size and scale
    public static int scaleToDPI(int pixelWidth) {
        WindowManager windowManager = (WindowManager)SmugApplication.getStaticContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int densityDPI = metrics.densityDpi;
        float scale = (float) densityDPI / DisplayMetrics.DENSITY_DEFAULT;

        return (int) (scale * pixelWidth);
    }

    //this will scale down text so that it all fits inside the allotted place
    //Note: some characters may still be cut off
    public static void shrinkTextToFit(TextView textView, String text, int maxWidth,
                                       float maxTextSize, float minTextSize) {
        final int AVAILABLE_WIDTH =
                maxWidth-(textView.getCompoundPaddingLeft()+textView.getCompoundPaddingRight());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);

        while (true) {
            String ellipsized = TextUtils.ellipsize(text, textView.getPaint(),
                    AVAILABLE_WIDTH, TextUtils.TruncateAt.END).toString();
            // ellipsize returns the text unchanged when it fits, so any difference means the text
            // would be truncated at this size.
            if (!ellipsized.equals(text)) {
                //we have truncated, step down in size and try again
                if (maxTextSize-1.0f <= minTextSize) {
                    return;
                }
                else {
                    maxTextSize -= 1.0f;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
                }
            }
            else {
                //we are good, let's get out of here
                return;
            }
        }
    }

    /**
     * Returns false for a null view, for a view with no Layout yet (not measured) and for zero
     * lines. Otherwise it returns true when the last line carries an ellipsis or when the laid-out
     * lines are more than getMaxLines.
     */
    public static boolean isTextViewEllipsized(final TextView textView) {
        boolean ellipsized = false;
        if (textView != null) {
            final Layout layout = textView.getLayout();
            if (layout != null) {
                final int lines = layout.getLineCount();
                if (lines > 0) {
                    final int maxLines = textView.getMaxLines();
                    if (layout.getEllipsisCount(lines-1) > 0 || lines > maxLines) {
                        ellipsized = true;
                    }
                }
            }
        }
        return ellipsized;
    }

    public static void applyDropShadow(final Context context, final TextView textView) {
        // Radius and offsets are read as whole pixel sizes from dimension resources, and the color
        // comes from the drop_shadow resource.
        textView.setShadowLayer(
                context.getResources().getDimensionPixelSize(R.dimen.drop_shadow_radius),
                context.getResources().getDimensionPixelSize(R.dimen.drop_shadow_dx),
                context.getResources().getDimensionPixelSize(R.dimen.drop_shadow_dy),
                context.getResources().getColor(R.color.drop_shadow));
    }

    public static String getTextForHtml(final String content) {
        try {
            // replace object replacement characters left by images with spaces
            return Html.fromHtml(content.replace("\n", "<br/>")).toString().replace('\ufffc', ' ');
        } catch (Throwable th) {
            SmugLog.log(th);
            return content;
        }
    }

    /**
     * String arguments are HTML-escaped in place, which also changes an array the caller passed
     * in, so text containing < or & shows literally instead of as markup. The resource text is
     * turned into HTML so its styling survives String.format and is parsed back into a styled
     * CharSequence. Arguments that are not Strings are formatted as they are.
     */
    public static CharSequence getText(int resource, Object... args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String) {
                args[i] = TextUtils.htmlEncode((String)args[i]);
            }
        }
        String format = Html.toHtml(new SpannedString(SmugApplication.getStaticContext().getText(resource)));
        return Html.fromHtml(String.format(format, args));
    }

    /**
     * Splits whole seconds into h:mm:ss, with the hours part only when it is non-zero. Minutes and
     * seconds are always two digits. Example: 3725 gives 1 hour, 125 seconds left, 2 minutes and 5
     * seconds, which produces "1:02:05". An input of 65 gives "01:05".
     */
    public static String getTextForDuration(final long durationInSeconds) {
        long d = durationInSeconds;
        final long hours = d / 3600;
        d -= (hours * 3600);
        final long minutes = d / 60;
        d -= (minutes * 60);
        final long seconds = d;
        final StringBuilder buffer = new StringBuilder();
        if (hours > 0) {
            buffer.append(hours);
            buffer.append(':');
        }
        if (minutes < 10) {
            buffer.append('0');
        }
        buffer.append(minutes);
        buffer.append(':');
        if (seconds < 10) {
            buffer.append('0');
        }
        buffer.append(seconds);
        return buffer.toString();
    }

    public static String getTextForSize(final long size) {
        // Uses one fractional digit.
        return getTextForSize(size, 1);
    }

    /**
     * Uses 1024-based units and the default locale's NumberFormat, with grouping and decimal
     * separator from that locale. Values above 0.8 GiB are shown in GB: 900,000,000 bytes gives
     * 0.838, shown as "0.8 GB". Values above 0.1 MiB are shown in MB: 200,000 gives 0.19, shown as
     * "0.2 MB". Anything up to 104,857 bytes is printed whole, such as "100000 bytes", with no
     * separators.
     */
    public static String getTextForSize(final long size, int decimalCount) {
        final NumberFormat formatter = NumberFormat.getInstance();
        if (size > 0.8 * 1024L*1024L*1024L) {
            formatter.setMaximumFractionDigits(decimalCount);
            return formatter.format(size / (1024.0f*1024.0f*1024.0f)) + " GB";
        } else if (size > 1024L*1024L) {
            formatter.setMaximumFractionDigits(decimalCount);
            return formatter.format(size / (1024.0f*1024.0f)) + " MB";
        } else if (size > 0.1 * 1024L*1024L) {
            formatter.setMaximumFractionDigits(decimalCount);
            return formatter.format(size / (1024.0f*1024.0f)) + " MB";
        } else {
            return String.valueOf(size) + " bytes";
        }
    }

    /**
     * The date and time formatters are created together on the first call, in the locale that is
     * current at that moment, and reused afterward. DateFormat.format takes the long as epoch
     * milliseconds. The date goes into upload_queue_date_format first and the time second.
     */
    public static String getTextForDate(final Resources resources, final long time) {
        if (sDateFormatter == null) {
            sDateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
            sTimeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
        }
        return resources.getString(R.string.upload_queue_date_format,
                sDateFormatter.format(time), sTimeFormatter.format(time));
    }

    public static String getTextForISO8601Date(final Resources resources, final String date) {
        if (sISO8601DateFormatter == null) {
            // The pattern expects a numeric zone offset after the seconds, such as +0000.
            sISO8601DateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        }
        try {
            return getTextForDate(resources, sISO8601DateFormatter.parse(date).getTime());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * These are filled lazily by getTextForDate and getTextForISO8601Date and kept for the life of
     * the process.
     */
    private static DateFormat sDateFormatter;
    private static DateFormat sTimeFormatter;
    private static SimpleDateFormat sISO8601DateFormatter;

    public static void maxBrightness(final Activity a) {
        WindowManager.LayoutParams lp = a.getWindow().getAttributes();
        // WindowManager.LayoutParams.screenBrightness runs from 0 to 1, so 1 is full brightness.
        // It only affects this window, and only after setAttributes writes it back.
        lp.screenBrightness = 1;
        a.getWindow().setAttributes(lp);
    }

    /**
     * Uses reflection to set ViewConfiguration's private static sHasPermanentMenuKey to false, so
     * action bars show an overflow button even when the device reports a hardware menu key.
     * Because the field is static, the config instance passed to setBoolean does not matter. Any
     * failure, such as the field missing, is caught and only logged.
     */
    public static void enableOverflowMenu(Context context) {
        try {
            //only use this hack if we are below Android 10
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ViewConfiguration config = ViewConfiguration.get(context);
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            }
        } catch (Throwable throwable) {
            SmugLog.log("", throwable, false);
        }
    }

    /**
     * KITKAT_ flag sets are used unless SmugConstants.AMAZON_DEVICE is true, in which case the
     * MIN_ sets with fewer flags are used. The low-profile set lays content out behind the bars
     * and dims them.
     */
    private static final int KITKAT_LIGHTSON_LOWPROFILE =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE;
    private static final int MIN_LIGHTSON_LOWPROFILE = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    /**
     * The LAYOUT_ flags keep content drawn behind the bars, and LAYOUT_STABLE keeps that layout
     * from shifting when the bars hide and show.
     */
    private static final int KITKAT_LIGHTSON =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    private static final int MIN_LIGHTSON = View.SYSTEM_UI_FLAG_VISIBLE;

    /**
     * Hides both the status and navigation bars. With IMMERSIVE_STICKY, a swipe brings the bars
     * back only briefly before they hide again, and the app is not notified.
     */
    private static final int KITKAT_LIGHTSOFF =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    private static final int MIN_LIGHTSOFF = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    public static void lightsOut(Activity a, View v) {
        lightsOut(a, v, null);
    }

    /**
     * Sets the hiding flags on v, and on the KITKAT_ path also makes the navigation bar
     * transparent. For a SmugBaseActivity on TV, the support action bar is hidden and the scrim is
     * set to GONE without animation. Elsewhere, the toolbar slides above the top edge while
     * staying opaque, and the scrim slides up by its own height while fading to 0. Any other
     * activity just hides its framework action bar.
     */
    public static void lightsOut(final Activity a, final View v, final @IdRes Integer scrimViewId) {
        if (!SmugConstants.AMAZON_DEVICE) {
            v.setSystemUiVisibility(KITKAT_LIGHTSOFF);
            lollipopTransparentNavBar(a); // L supports translucent nav.
        } else {
            v.setSystemUiVisibility(MIN_LIGHTSOFF);
        }

        if (a instanceof SmugBaseActivity) {

            View scrimView = null;
            if (scrimViewId != null) {
                scrimView = a.findViewById(scrimViewId);
            }

            if (SmugSystemUtils.isTV()) {
                if (((SmugBaseActivity)a).getSupportActionBar() != null) {
                    ((SmugBaseActivity) a).getSupportActionBar().hide();
                }
                if (scrimView != null) {
                    scrimView.setVisibility(View.GONE);
                }
            } else {
                final Toolbar toolbar = (Toolbar) a.findViewById(R.id.actionbar);
                final int duration = LIGHTS_OUT_DURATION;
                Resources r = a.getResources();

                //slide both up and fade out the scrim
                if (toolbar != null) {
                    // Moves the toolbar's absolute y to minus its height minus 20 more pixels.
                    // Example: a 168 px toolbar ends at y = -188, fully off screen.
                    animateViewWithYTransAndAlpha(r, toolbar, -(a.getResources().getDimensionPixelOffset(R.dimen.toolbar_height) + 20), duration, 1);
                }
                if (scrimView != null) {
                    // If the scrim has not been laid out, its height is 0, so it only fades in
                    // place.
                    animateViewWithYTransAndAlpha(r, scrimView, scrimView.getHeight() * -1, duration, 0f);
                }
            }
        } else {
            if (a.getActionBar() != null) {
                a.getActionBar().hide();
            }
        }
    }

    /**
     * Full lights-on with no scrim, and not low profile.
     */
    public static void lightsOn(Activity a, View v) {
        lightsOn(a, v, null, false);
    }


    public static void lollipopNavBarColor(final Activity activity,
                                           final @ColorRes int colorResource) {
        Window window = activity.getWindow();
        // The window must draw system bar backgrounds for setNavigationBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(activity.getResources().getColor(colorResource));
    }

    private static void lollipopTransparentNavBar(Activity a) {
        lollipopNavBarColor(a, android.R.color.transparent);
    }

    /**
     * Undoes lightsOut. Flags are chosen by lowProfile and the platform path, and the support
     * action bar is shown. On TV the scrim simply becomes visible. Elsewhere the toolbar and scrim
     * animate back to y 0 over the platform short animation time, and their alpha returns to 1,
     * which also restores the scrim that lightsOut faded out.
     */
    public static void lightsOn(final Activity a, final View v, final @IdRes Integer scrimViewId, final boolean lowProfile) {
        Resources r = a.getResources();
        View scrimView = null;

        if (!SmugConstants.AMAZON_DEVICE) {
            v.setSystemUiVisibility(lowProfile ? KITKAT_LIGHTSON_LOWPROFILE : KITKAT_LIGHTSON);
            lollipopTransparentNavBar(a);
        } else {
            v.setSystemUiVisibility(lowProfile ? MIN_LIGHTSON_LOWPROFILE : MIN_LIGHTSON);
        }

        if (a instanceof SmugBaseActivity) {

            if (scrimViewId != null) {
                scrimView = a.findViewById(scrimViewId);
            }

            if (((SmugBaseActivity)a).getSupportActionBar() != null) {
                ((SmugBaseActivity)a).getSupportActionBar().show();
            }

            if (SmugSystemUtils.isTV()) {
                if (scrimView != null) {
                    scrimView.setVisibility(View.VISIBLE);
                }
            } else {
                Toolbar toolbar = (Toolbar) a.findViewById(R.id.actionbar);
                if (toolbar != null) {
                    animateViewWithYTrans(r, toolbar, 0);
                }
                if (scrimView != null) {
                    animateViewWithYTrans(r, scrimView, 0);
                }
            }

        } else {
            if (a.getActionBar() != null) {
                a.getActionBar().show();
            }
        }
    }

    public static void animateViewWithYTrans(Resources r, final View v, int finalTransY) {
        animateViewWithYTrans(r, v, finalTransY, null);
    }

    /**
     * Uses the platform's config_shortAnimTime as the duration and always ends fully opaque.
     */
    public static void animateViewWithYTrans(Resources r, final View v, int finalTransY, Animator.AnimatorListener listener) {
        animateViewWithYTransAndAlpha(r, v, finalTransY, r.getInteger(
                        android.R.integer.config_shortAnimTime), 1f, listener);
    }

    public static void animateViewWithYTransAndAlpha(Resources r, final View v, int finalTransY, int duration, float toAlpha) {
        animateViewWithYTransAndAlpha(r, v, finalTransY, duration, toAlpha, null);
    }

    public static void animateViewWithYTransAndAlpha(Resources r, final View v, Integer finalTransY, int duration, float toAlpha, Animator.AnimatorListener listener) {
        // The view is made visible before animating so a GONE or INVISIBLE view can be seen
        // moving. The target goes to animator.y, which is the view's absolute position (top plus
        // translation), not only its translation. A null target animates alpha alone.
        v.setVisibility(View.VISIBLE);
        ViewPropertyAnimator animator = v.animate();
        // v.animate() returns the view's own animator, so these settings replace any earlier ones
        // on it before start.
        animator.setDuration(duration)
                .alpha(toAlpha)
                .setInterpolator(new AccelerateInterpolator());
        if (finalTransY != null) {
            animator.y(finalTransY);
        }
        if (listener != null) {
            animator.setListener(listener);
        }
        animator.start();
    }

    /**
     * An empty flag set counts as on. Apart from that, only an exact match with KITKAT_LIGHTSON on
     * the KITKAT_ path counts. Example: after lightsOn with lowProfile true, the flags equal
     * KITKAT_LIGHTSON_LOWPROFILE and this returns false. On the MIN_ path only the empty flag set
     * counts as on.
     */
    public static boolean isLightsOn(View v) {
        int flags = v.getSystemUiVisibility();
        if (flags == View.SYSTEM_UI_FLAG_VISIBLE) {
            return true;
        }
        if (!SmugConstants.AMAZON_DEVICE) {
            return flags == KITKAT_LIGHTSON;
        }
        return false;
    }

    /**
     * Set fullscreen mode.
     */
    public static void fullScreenOn(Activity activity) {
        Window window = activity.getWindow();
        // FLAG_FORCE_NOT_FULLSCREEN would override FLAG_FULLSCREEN, so it is cleared together with
        // translucent navigation.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        lollipopTransparentNavBar(activity);
    }

    /**
     * Clear fullscreen mode and reset the status bar.
     */
    public static void fullScreenOff(Activity activity) {
        // Clears the same window flags that fullScreenOn added. The navigation bar is set to
        // black, and then lightsOn runs on the decor view with its defaults.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        lollipopNavBarColor(activity, android.R.color.black);
        lightsOn(activity, activity.getWindow().getDecorView());
    }

    /**
     * Compares the width and height from getDisplayMetrics. A square display reports portrait.
     */
    public static int getScreenOrientation() {
        final DisplayMetrics metrics = getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        if (width > height) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Grid mode only, meaning a tablet or landscape orientation. The width minus side soft buttons
     * is divided by the scaled story width. Example: 2340 minus 126 gives 2214, divided by 320 x 3
     * = 960, giving 2. Integer division gives 0 when the width is smaller than one scaled
     * thumbnail.
     */
    public static int getStoryColumnCount() {
        if (isFolderThumbnails()) {
            final DisplayMetrics metrics = getDisplayMetrics();
            int storyWidth = scaleToDPI(STORY_THUMBNAIL_WIDTH);
            return SmugDisplayUtils.adjustWidthForSoftButtons(metrics.widthPixels) / storyWidth;
        } else {
            return 1;
        }
    }

    public static int getAlbumColumnCount() {
        return getAlbumColumnCount(false);
    }

    /**
     * When isInMultiWindow is true, the soft-button width is not subtracted. Without grid mode the
     * result is always 1.
     */
    public static int getAlbumColumnCount(boolean isInMultiWindow) {
        if (isFolderThumbnails()) {
            final DisplayMetrics metrics = getDisplayMetrics();
            int columnWidth = scaleToDPI(FOLDER_THUMBNAIL_WIDTH);
            return SmugDisplayUtils.adjustWidthForSoftButtons(metrics.widthPixels, isInMultiWindow) / columnWidth;
        } else {
            return 1;
        }
    }

    /**
     * Divides the adjusted width by the column count from the single-window overload. Padding
     * between columns is not subtracted.
     */
    public static int getAlbumColumnWidth() {
        final DisplayMetrics metrics = getDisplayMetrics();
        return SmugDisplayUtils.adjustWidthForSoftButtons(metrics.widthPixels) / getAlbumColumnCount();
    }

    /**
     * Landscape tablets reuse getThumbnailColumnCount, landscape phones and portrait tablets get
     * 5, and portrait phones get 3. A square display takes the portrait branches.
     */
    public static int getChooserImageColumnCount() {
        final DisplayMetrics metrics = getDisplayMetrics();
        int columnCount;
        if (metrics.widthPixels > metrics.heightPixels) {
            if (SmugSystemUtils.isTablet()) {
                columnCount = getThumbnailColumnCount();
            } else {
                columnCount = 5;
            }
        } else if (SmugSystemUtils.isTablet()) {
            columnCount = 5;
        } else {
            columnCount = 3;
        }
        return columnCount;
    }

    /**
     * Same layout as getChooserImageColumnCount with narrower counts: landscape tablets use
     * getThumbnailColumnCount, landscape phones and portrait tablets get 3, and portrait phones
     * get 2.
     */
    public static int getChooserAlbumColumnCount() {
        final DisplayMetrics metrics = getDisplayMetrics();
        int columnCount;
        if (metrics.widthPixels > metrics.heightPixels) {
            if (SmugSystemUtils.isTablet()) {
                columnCount = getThumbnailColumnCount();
            } else {
                columnCount = 3;
            }
        } else if (SmugSystemUtils.isTablet()) {
            columnCount = 3;
        } else {
            columnCount = 2;
        }
        return columnCount;
    }

    /**
     * Chooses a column count from an ideal, maximum and minimum column width (larger on tablets),
     * each scaled by density, with a fixed unscaled 3 px gap. If spreading the leftover width
     * makes columns wider than the maximum, it retries with the minimum width and keeps whichever
     * count gives narrower columns. Example: a 1080 px phone at scale 3 gives 3 columns, as traced
     * below.
     */
    public static int getThumbnailColumnCount() {
        final DisplayMetrics metrics = getDisplayMetrics();
        int screenWidth = SmugDisplayUtils.adjustWidthForSoftButtons(metrics.widthPixels);
        int idealColumnWidth = 120, maxColumnWidth = 150, minColumnWidth = 100;
        if (SmugSystemUtils.isTablet()) {
            idealColumnWidth = 140;
            maxColumnWidth = 180;
            minColumnWidth = 120;
        }
        idealColumnWidth = scaleToDPI(idealColumnWidth);
        maxColumnWidth = scaleToDPI(maxColumnWidth);
        minColumnWidth = scaleToDPI(minColumnWidth);
        int horizontalPaddingBetweenThumbs = 3;
        // First guess: as many ideal columns plus a gap as fit. Example: 1080 / (360 + 3) = 2.
        int columnCount = screenWidth / (idealColumnWidth + horizontalPaddingBetweenThumbs);
        //effective size is all the padding available and the columns times the ideal
        int effectiveSize = 0;
        // A screen narrower than one ideal column still gets one column.
        if (columnCount < 1) {
            effectiveSize = horizontalPaddingBetweenThumbs;
            columnCount = 1;
        } else if (columnCount > 1) {
            effectiveSize = horizontalPaddingBetweenThumbs * columnCount;
        } else {
            effectiveSize = horizontalPaddingBetweenThumbs;
        }
        // Leftover width after the columns and their gaps. Example: 1080 % (6 + 720) = 354.
        int widthRemainder = screenWidth % (effectiveSize + (idealColumnWidth * columnCount));
        // Adds columns while the leftover could hold one more ideal column with its gap. In the
        // example, 354 is less than 363, so nothing changes.
        while (widthRemainder >= (idealColumnWidth + horizontalPaddingBetweenThumbs)) {
            columnCount++;
            widthRemainder = screenWidth % (effectiveSize + (idealColumnWidth * columnCount));
        }
        // The leftover is shared among the columns. Example: 360 + 354 / 2 = 537, which is above
        // the 450 maximum, so the minimum-width retry runs.
        int columnWidth = idealColumnWidth + (widthRemainder/columnCount);
        if (columnWidth > maxColumnWidth) {
            //try again with minWidth as default and see if it is better
            int altColumnCount = screenWidth / (minColumnWidth + horizontalPaddingBetweenThumbs);
            if (altColumnCount > 1) {
                effectiveSize = horizontalPaddingBetweenThumbs * altColumnCount;
            } else {
                effectiveSize = horizontalPaddingBetweenThumbs;
            }
            widthRemainder = screenWidth % (effectiveSize + (minColumnWidth * altColumnCount));
            while (widthRemainder >= (minColumnWidth + horizontalPaddingBetweenThumbs)) {
                altColumnCount++;
                widthRemainder = screenWidth % ((minColumnWidth * altColumnCount) + effectiveSize);
            }
            int altColumnWidth = minColumnWidth + (widthRemainder/altColumnCount);
            // The retry wins only with narrower columns. Example: 357 < 537, so 3 is returned.
            if (altColumnWidth < columnWidth) {
                columnCount = altColumnCount;
            }
        }
        return columnCount;
    }

    /**
     * Width per thumbnail column, with gaps not subtracted. Example: 1080 / 3 = 360.
     */
    public static int getThumbnailColumnWidth() {
        final DisplayMetrics metrics = getDisplayMetrics();
        return SmugDisplayUtils.adjustWidthForSoftButtons(metrics.widthPixels) / getThumbnailColumnCount();
    }

    public static Bundle getScaleUpAnimation(View v) {
        // Scales up from the whole area of v (origin 0,0 through its width and height). The bundle
        // is meant to be passed as activity start options.
        final ActivityOptions animation = ActivityOptions.makeScaleUpAnimation(
                v, 0, 0, v.getWidth(), v.getHeight());
        return animation.toBundle();
    }

    /**
     * In multi-window mode, the width is returned unchanged.
     */
    public static int adjustWidthForSoftButtons(int w, boolean isInMultiWindow) {
        if (isInMultiWindow) {
            return w;
        }
        return adjustWidthForSoftButtons(w);
    }

    /**
     * Only the side soft-button width is subtracted, so a bottom navigation bar leaves the width
     * as it is.
     */
    public static int adjustWidthForSoftButtons(int w) {
        final Point softButtonsSize = getSoftButtonsSize();
        return w - softButtonsSize.x;
    }

    /**
     * Tablets always use the grid. Phones use it only when the display is wider than it is tall.
     */
    public static boolean isFolderThumbnails() {
        return SmugSystemUtils.isTablet() || SmugDisplayUtils.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Pixel offset below both the toolbar and the status bar. initSwipeRefreshLayout uses it to
     * place the refresh spinner.
     */
    private static int getToolbarAndStatusBarIndent() {
        return SmugApplication.getStaticContext().getResources().getDimensionPixelOffset(R.dimen.toolbar_height)+
                SmugApplication.getStaticContext().getResources().getDimensionPixelOffset(R.dimen.statusbar_height);
    }
    /**
     * The rows come from the display height minus the heading height, rounded to the nearest whole
     * row. In grid mode a row is one scaled folder thumbnail tall, so cells are square; otherwise
     * it is the list row height. Columns come from getAlbumColumnCount, which is 1 outside grid
     * mode. Example: 1080 minus 240 is 840, and 840 / 720 rounds to 1 row; 2214 / 720 gives 3
     * columns, so 3 in total.
     */
    public static int getNumberOfFolderThumbnailsOnScreen() {
        final DisplayMetrics metrics = getDisplayMetrics();
        final int height = metrics.heightPixels -
                SmugApplication.getStaticContext().getResources().getDimensionPixelSize(R.dimen.heading_height);
        int rows;
        int columns;
        if (SmugDisplayUtils.isFolderThumbnails()) {
            rows = Math.round((float)height / (float)SmugDisplayUtils.scaleToDPI(SmugDisplayUtils.FOLDER_THUMBNAIL_WIDTH));
            columns = SmugDisplayUtils.getAlbumColumnCount();
        } else {
            rows = Math.round((float)height / (float)SmugApplication.getStaticContext().getResources().getDimensionPixelSize(R.dimen.list_standard_row_height));
            columns = SmugDisplayUtils.getAlbumColumnCount();
        }
        return columns * rows;
    }

    /**
     * Assumes square cells as tall as getThumbnailColumnWidth. Example: 2340 minus 240 is 2100,
     * and 2100 / 360 = 5.83 rounds to 6 rows, times 3 columns gives 18.
     */
    public static int getNumberOfImageThumbnailsOnScreen() {
        final DisplayMetrics metrics = getDisplayMetrics();
        final int height = metrics.heightPixels -
                SmugApplication.getStaticContext().getResources().getDimensionPixelSize(R.dimen.heading_height);
        final int rows = Math.round((float)height / (float)SmugDisplayUtils.getThumbnailColumnWidth());
        return SmugDisplayUtils.getThumbnailColumnCount() * rows;
    }

    public static Drawable tint(@DrawableRes int resourceId) {
        return tint(resourceId, R.color.accent_tint);
    }

    /**
     * AppCompatResources also inflates vector drawables. A null drawable is logged and null is
     * returned, so callers must handle null. mutate() keeps the color filter from reaching other
     * drawables that share the same resource state. SRC_ATOP keeps the drawable's shape and
     * replaces its color.
     */
    public static Drawable tint(@DrawableRes int resourceId, @ColorRes int colorId) {
        Drawable d = AppCompatResources.getDrawable(SmugApplication.getStaticContext(), resourceId);
        if (d == null) {
            SmugLog.log(new RuntimeException("Error- attempt to tint null drawable (drawable resource id="+resourceId+")."));
            return null;
        }
        int color = SmugApplication.getStaticContext().getResources().getColor(colorId);
        d.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return d;
    }

    public static void initSwipeRefreshLayout(final SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeColors(
                swipeRefreshLayout.getResources().getColor(R.color.smug_secondary),
                swipeRefreshLayout.getResources().getColor(R.color.smug_background));

        //offset the spinner below the toolbar and status bar
        swipeRefreshLayout.setProgressViewOffset(true, 0,
                getToolbarAndStatusBarIndent());
    }

    public static void setViewMarginForUI(final ViewGroup viewGroup) {
        setViewMarginForUI(viewGroup, true);
    }
    /**
     * Does nothing when there are no soft buttons or the tag shows it already ran. Side buttons
     * add their width to the right margin. Bottom buttons add their height to the bottom margin.
     * When isBottom is true, the view is also moved down by that height and gets the same extra
     * bottom padding. Example: a 126 px bottom bar gives bottomMargin +126, Y +126 and
     * paddingBottom +126.
     */
    public static void setViewMarginForUI(final ViewGroup viewGroup, boolean isBottom) {
        final Point softButtonsSize = getSoftButtonsSize();
        if (softButtonsSize.x > 0 || softButtonsSize.y > 0) {
            Boolean isSet = (Boolean) viewGroup.getTag(VIEW_MARGIN_SET_TAG);
            if (isSet == null || !isSet) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();
                if (softButtonsSize.x > 0) {
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                            layoutParams.rightMargin+softButtonsSize.x, layoutParams.bottomMargin);
                } else {
                    if (isBottom) {
                        viewGroup.setY(viewGroup.getY() + softButtonsSize.y);
                        viewGroup.setPadding(viewGroup.getPaddingLeft(), viewGroup.getPaddingTop(),
                                viewGroup.getPaddingRight(), viewGroup.getPaddingBottom() + softButtonsSize.y);
                    }
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                            layoutParams.rightMargin, layoutParams.bottomMargin+softButtonsSize.y);
                }
                // The tag is set only after the margins change, so the guard above blocks every
                // later call on this view group.
                viewGroup.setTag(VIEW_MARGIN_SET_TAG, true);
                viewGroup.invalidate();
            }
        }
    }

    /**
     * Returns a blank focusable view that redirects focus as soon as it gets it. Moving up,
     * backward or right scrolls the list to the top and focuses the first tab of meTopTabLayout,
     * or the action bar when there is no tab layout. Moving down, forward or left passes focus on
     * to the next view in the same direction, so the hook does not keep it.
     */
    public static View createHeaderFocusHook(final SmugBaseActivity activity,
                                              final RecyclerView recyclerView) {
        final View hookView = new View(activity) {
            @Override
            protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
                super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
                if (gainFocus) {
                    if (direction == View.FOCUS_UP ||
                            direction == View.FOCUS_BACKWARD ||
                            direction == View.FOCUS_RIGHT) {
                        recyclerView.scrollToPosition(0);
                        TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.meTopTabLayout);
                        if (tabLayout != null) {
                            tabLayout.getTabAt(0).view.requestFocus();
                        } else {
                            activity.findViewById(R.id.actionbar).requestFocus();
                        }
                    } else {
                        View nextView = focusSearch(direction);
                        if (nextView != null) {
                            nextView.requestFocus();
                        }
                    }
                }
            }
        };
        hookView.setFocusable(true);
        return hookView;
    }

    public static void assignFocusWithKeyboard(final EditText editText) {
        //simulate a short delayed tap on the field so the on-screen keyboard is shown
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 100);
    }

    /**
     * Skipped on TV so that directional focus can still reach children. Elsewhere the container
     * takes focus ahead of its descendants, so no child such as an EditText gets focus first. It
     * must be focusable in touch mode for requestFocus to succeed while the device is in touch
     * mode.
     */
    public static void hideFocusInLayout(ViewGroup layout) {
        if (!SmugSystemUtils.isTV()) {
            layout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            layout.setFocusableInTouchMode(true);
            layout.requestFocus();
        }
    }

    /**
     * Turns the current display shape into a fixed activity orientation, with a square display
     * counting as portrait.
     */
    public static int getActivityLockOrientation() {
        int screenOrientation = SmugDisplayUtils.getScreenOrientation();
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    public static boolean hasTouchScreen() {
        PackageManager pm = SmugApplication.getStaticContext().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    public static void enableWideColorGamut(Window window) {
        // Requires API O or later, a non-null window and isWideColorGamut to be true before asking
        // for the wide color mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isWideColorGamut() && window != null) {
            window.setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
        }
    }

    public static boolean isWideColorGamut() {
        // The feature flag gates the check first. Only then, and on API O or later, is the
        // screen's own wide color gamut support asked. Every other case returns false.
        if (SmugFeatureFlags.getInstance().get(SmugFeatureFlags.FEATURE_ENABLE_WIDE_GAMUT_COLOR,
                SmugFeatureFlags.FEATURE_ENABLE_WIDE_GAMUT_COLOR_DEFAULT)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return SmugApplication.getStaticContext().getResources()
                        .getConfiguration().isScreenWideColorGamut();
            }
        }
        return false;
    }

}
