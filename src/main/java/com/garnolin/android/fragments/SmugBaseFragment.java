package com.garnolin.android.fragments;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.animation.ArgbEvaluator;
import android.animation.IntEvaluator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.activities.SmugAddFollowedUserActivity;
import com.garnolin.android.activities.SmugBaseActivity;
import com.garnolin.android.activities.SmugBaseToolbarActivity;
import com.garnolin.android.activities.SmugCartActivity;
import com.garnolin.android.activities.SmugFolderActivity;
import com.garnolin.android.activities.SmugLightboxActivity;
import com.garnolin.android.activities.SmugLocalChooserActivity;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.authenticator.SmugAuthenticatorService;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.tasks.SmugBaseTask;
import com.garnolin.android.tasks.SmugLoadAlbumTemplatesTask;
import com.garnolin.android.tasks.SmugLoadImageViewHelper;
import com.garnolin.android.tasks.SmugPrefetchThumbnailsTask;
import com.garnolin.android.tasks.SmugSessionCookieTask;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugPermissionUtils;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.android.utils.SmugThreadUtils;
import com.garnolin.android.utils.SmugUploadUtils;
import com.garnolin.api.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SmugBaseFragment extends Fragment
        implements SmugErrorDialogFragment.Listener, SmugYesNoDialogFragment.Listener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Dialog id ranges must not overlap: delete ids use 10000 to 19999, select ids 20000 to 29999,
     * and the offline prompt uses 30000, outside both.
     */
    protected static final int DIALOG_SELECT_MIN = 20000;
    protected static final int DIALOG_SELECT_MAX = 29999;
    protected static final int DIALOG_DELETE_MIN = 10000;
    protected static final int DIALOG_DELETE_MAX = 19999;
    protected static final int DIALOG_PROMPT_OFFLINE = 30000;

    /**
     * Argument keys used when launching fragments.
     */
    static final public String PROPERTY_USER_MUST_AUTHENTICATE = "user.must.login";
    static final public String PROPERTY_USER_MUST_SIGNUP = "user.must.signup";
    static final public String PROPERTY_RELOGIN = "login.relogin";
    static final public String PROPERTY_NODE_OWNER_NICKNAME = "node.owner.nickname";
    static final public String PROPERTY_NODE_OWNER_DISPLAYNAME = "node.owner.displayname";
    static final public String PROPERTY_NICKNAME = "user.nickname";
    static final public String PROPERTY_URI = "node.uri";
    static final public String PROPERTY_DB_ID = "db._id";
    static final public String PROPERTY_TITLE = "node.title";
    static final public String PROPERTY_LOGIN_NO_OPTIONS = "login.no.options";
    static final public String PROPERTY_LOGIN_CREATE_ALBUM = "login.create.album";
    static final public String PROPERTY_FROM_PROMPT_ON_ACTION = "from.prompt.on.action";
    //the type of view being shown
    static final public String PROPERTY_TYPE = "property.type";

    /** Adapters and widgets interested in monitoring when sync progress starts & stops
     * can register for notification via these callback methods */
    public interface SyncProgressListener {
        /**
         * The fragment should setup/configure itself e.g. sync notification icon to reflect sync in progress.
         */
        void connectSyncProgress();

        /**
         * The fragment should setup/configure itself e.g. sync notification icon to reflect no sync in progress.
         */
        void disconnectSyncProgress();
    }

    /** Implemented by fragments which represent a particular resource node e.g. Gallery, Album.
     * Exposes the underlying resource reference. */
    public interface ResourceNodeFragment {
        SmugResourceReference getNodeResourceRef();
    }

    private SmugAccount mAccount;

    /**
     * @return the child resources shown by this fragment
     */
    abstract public List<SmugResourceReference> getChildren();

    /**
     * Each top-level element should have a tag name, associated
     * with network task calls, for cleanup.
     *
     * @return the tag name
     */
    abstract public String getTagName();

    /**
     * Each top-level element should implement the populate step
     * that gets called when data is received.
     *
     * @param complete true when populate is called after the data is complete.
     */
    public abstract void populate(final boolean complete);

    /**
     * Each top-level element should implement cancelling all pending tasks
     */
    public abstract void cancelPendingTasks();

    /**
     * Override in subclasses and return false if the implicit focus move to the toolbar should not take place
     * @return should the toolbar receive focus by default?  True unless overridden when subclassing
     */
    public boolean shouldFocusToolbarOnResume() {
        return true;
    }

    /**
     * Handle a back button press. Only relevant for Activity and Fragments that can be back history.
     * Not relevant for transient dialogs.
     * @return true if the back press was handled in this fragment and shouldn't be handled by the host Activity
     */
    public boolean handleBackPressed() { return false; }

    /**
     * Subclasses should use this when killing an outstanding task.
     * @param tag the tag associated with the task
     */
    void cancelPendingTask(String tag) {
        // Does nothing when the fragment is detached or no task fragment carries the tag.
        final FragmentActivity fragmentActivity = getBaseActivity();

        if (fragmentActivity != null) {
            final FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            SmugTaskFragment fragment = (SmugTaskFragment) fragmentManager
                    .findFragmentByTag(tag);
            if (fragment != null) {
                // The task is cancelled without interrupting, then its holder fragment is removed.
                // State loss is allowed because this can run after the activity has saved its
                // state.
                fragment.cancel(false);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    void prefetchThumbnails(final String owner, final List<SmugResourceReference> children, final int initialIndex) {
        prefetchThumbnails(owner, children, initialIndex, true);
    }

    /**
     * Prefetch a subset of thumbnails.
     * See also SmugPrefetchThumbnailsTask for more.
     */
    void prefetchThumbnails(final String owner, final List<SmugResourceReference> children, final int initialIndex, final boolean delay) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Any earlier prefetch is cancelled first so only one prefetch task exists under
                // the shared tag.
                cancelPendingTask(SmugPrefetchThumbnailsTask.FRAGMENT_TAG);

                final List<SmugResourceReference> list = children;
                SmugPrefetchThumbnailsTask task = new SmugPrefetchThumbnailsTask(getAccount(), list,
                        initialIndex);

                FragmentActivity fragmentActivity = SmugBaseFragment.this.getBaseActivity();
                if (fragmentActivity != null) {
                    try {
                        // The plain commit throws if state has already been saved; that case is
                        // caught and only logged.
                        fragmentActivity.getSupportFragmentManager().beginTransaction().add(new SmugTaskFragment(owner, task),
                                SmugPrefetchThumbnailsTask.FRAGMENT_TAG).commit();
                    } catch(Throwable t) {
                        SmugLog.log("", t, false);
                    }
                }
            }
        };

        if (delay) {
            // new Handler() binds to the calling thread's Looper, so the delayed path must be
            // started from a thread that has one, normally the main thread.
            new Handler().postDelayed(runnable, SmugThreadUtils.DELAY_BACKGROUND_WORK);
        } else {
            runnable.run();
        }
    }

    /**
     * Tell the hosting Activity to launch a fragment into the Fragment container.
     *
     * @param fragment An instance of the fragment to start
     * @param tag      tag name to identify the fragment
     */
    protected void launchFragment(Fragment fragment, String tag) {
        // Requires an attached activity; getBaseActivity() returns null after detach.
        FragmentManager fragmentManager = getBaseActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * @return returns the current FragmentActivity (really SmugBaseActivity)
     * for the current view.
     */
    public SmugBaseActivity getBaseActivity() {
        // The cast assumes every host activity is a SmugBaseActivity.
        return (SmugBaseActivity) this.getActivity();
    }

    /**
     * Store the account for authenticated operations.
     */
    public SmugAccount getAccount() {
        return mAccount;
    }

    public void setAccount(SmugAccount account) {
        mAccount = account;
    }

    /**
     * @return gets the nickname attached to this instantiation of the fragment
     */
    public String getNickName() {
        // The argument getters below assume the fragment was given an arguments bundle.
        Bundle args = getArguments();
        return args.getString(PROPERTY_NICKNAME);
    }

    public String getNodeOwnerNickName() {
        Bundle args = getArguments();
        return args.getString(PROPERTY_NODE_OWNER_NICKNAME);
    }

    /**
     * @return true if the fragment is running against the authenticated user node
     */
    public boolean isAuthenticatedUser() {
        String nickname = getNickName();
        return SmugAccount.isAuthenticatedUser(nickname);
    }

    /**
     * @return true if the fragment is running against the followed user node
     */
    public boolean isFollowedUser() {
        String nickname = getNickName();
        return SmugAccount.isFollowedUser(nickname);
    }

    /**
     * @return true if the fragment should not perform the operation
     * without authenticating the user.
     */
    public boolean shouldUserAuthenticate() {
        Bundle args = getArguments();
        return args.getBoolean(PROPERTY_USER_MUST_AUTHENTICATE, false);
    }

    /**
     * @return true if the fragment should not perform the operation
     * without the user signing up.
     */
    public boolean shouldUserSignup() {
        Bundle args = getArguments();
        return args.getBoolean(PROPERTY_USER_MUST_SIGNUP, false);
    }

    /**
     * @return the URI associated with this fragment
     */
    public String getURI() {
        Bundle args = getArguments();
        return args.getString(PROPERTY_URI);
    }

    /**
     * @return the database _id for this fragment, or -1 if not set
     */
    public int getDatabaseID() {
        Bundle args = getArguments();
        // -1 is returned when no database id was passed.
        return args.getInt(PROPERTY_DB_ID, -1);
    }

    /**
     * @return the title associated with this fragment
     */
    public String getTitle() {
        Bundle args = getArguments();
        return args.getString(PROPERTY_TITLE);
    }

    /**
     * Retrieves a persistent object bundle based on the tagged key.
     *
     * @return a bundle that is retained while the fragment is alive
     */
    public Bundle getRetainedData() {
        // Retained data is keyed by getTagName, so fragments sharing a tag share the same bundle.
        // Null is returned while detached.
        SmugBaseActivity base = getBaseActivity();
        if (base == null) {
            return null;
        }

        return base.getRetainedData(getTagName());
    }

    public Map<String, Object> getRetainedObjects() {
        SmugBaseActivity base = getBaseActivity();
        return base == null ? null : base.getRetainedObjects(getTagName());
    }

    /**
     * Lifecycle overrides
     */
    @Override
    public void onPause() {
        // Pending image loads are cancelled before the fragment pauses so they don't complete into
        // views that are no longer visible.
        SmugLoadImageViewHelper.getInstance().cancelAll();

        super.onPause();
    }

    /**
     * Lifecycle overrides
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getBaseActivity() != null && getBaseActivity().getSupportActionBar() != null
                && getTitle() != null) {
            getBaseActivity().getSupportActionBar().setTitle(getTitle());
        }

        // getView() is assumed non-null here; onResume runs after the view has been created.
        View view = getView();

        /* If this is a RecyclerView, and does not require the toolbar to receive focus, do not request focus. */
        final RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        if (recyclerView != null) {
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                // Forces the list to rebind on every resume so rows reflect data that changed
                // while paused.
                adapter.notifyDataSetChanged();

                // The toolbar takes focus only when focus currently sits on the list itself, so
                // focus on some other view is left alone.
                final boolean toolbarRequestsFocus = shouldFocusToolbarOnResume();
                if (toolbarRequestsFocus && getBaseActivity() != null && getBaseActivity().getWindow().getCurrentFocus() == recyclerView) {
                    Toolbar myToolbar = getBaseActivity().findViewById(R.id.actionbar);
                    if (myToolbar != null) {
                        myToolbar.requestFocus();
                    }
                }
            }
        }

        // The flag is set before the dialog is shown so the offline prompt appears at most once
        // while the flag stays set, even if several fragments resume while offline.
        if (!SmugSystemUtils.isConnected() && !SmugApplication.hasPromptedOfflineMode()) {
            // prompt the user to show offline version
            SmugApplication.setPromptedOfflineMode(true);
            showYesNoFragment(DIALOG_PROMPT_OFFLINE, getResources().getString(R.string.confirm_offline_mode));
        }
    }

    public Bundle buildBasicLaunchArguments() {
        // inititalize the arguments with the nickname
        Bundle args = new Bundle();
        // New launches inherit only the current nickname; other arguments are not carried over.
        args.putString(PROPERTY_NICKNAME, getNickName());
        return args;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String nickname = getNickName();

        FirebaseCrashlytics.getInstance().setUserId(nickname);

        String nodeOwnerNickname = getNodeOwnerNickName();
        SmugAccount account = SmugAccount.getInstance();
        // Three cases: browsing another owner's nodes while signed in, browsing as the signed-in
        // user, or neither. Every branch sets the account before populate is called.
        if ((nodeOwnerNickname != null) && (account != null) && (!nodeOwnerNickname.equals(nickname))) {
            // currently browsing other than current user account... use the operating account
            // chain the unmodified config to this since this is the active account
            Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(account);
            account = new SmugAccount(nodeOwnerNickname, config);
            setAccount(account);
            populate(false);
        } else if ((account != null) && (SmugAccount.isAuthenticatedUser(nickname))) {
            // the current user is good
            setAccount(account);
            // The nickname argument is overwritten with the account's actual nickname so later
            // reads of PROPERTY_NICKNAME match the signed-in user.
            getArguments().putString(PROPERTY_NICKNAME, account.getNickName());
            populate(false);
        } else {
            // this is a followed user
            account = new SmugAccount(nickname);
            setAccount(account);

            // When login is required, populate is deferred until the token callback returns;
            // otherwise the followed user is populated straight away.
            if (isAuthenticatedUser() || shouldUserAuthenticate() || shouldUserSignup()) {
                // On a recreated fragment the login flow is started again only if the
                // authenticator reports a pending result, so a rotation does not open a second
                // login screen.
                if (savedInstanceState == null || SmugAuthenticatorService.peek(getBaseActivity()) != null) {

                    // going to login, do not populate, but pass along this flag
                    // to ensure that signup screen comes up if appropriate
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(PROPERTY_USER_MUST_SIGNUP, shouldUserSignup());
                    if (getArguments().getBoolean(PROPERTY_LOGIN_NO_OPTIONS, false)) {
                        bundle.putBoolean(PROPERTY_LOGIN_NO_OPTIONS, true);
                    }
                    if (getArguments().getBoolean(PROPERTY_FROM_PROMPT_ON_ACTION, false)) {
                        bundle.putBoolean(PROPERTY_FROM_PROMPT_ON_ACTION, true);
                    }

                    SmugAuthenticatorService.getToken(getBaseActivity(), bundle, new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            // The labeled block lets a successful login break out before the
                            // shared failure path, which finishes the hosting activity. Cancel and
                            // search results return early and do not finish it.
                            authorizeUser: {
                                try {
                                    Bundle result = future.getResult();
                                    if (result != null) {
                                        // LOGIN_CANCEL and LOGIN_SEARCH are checked before the
                                        // token, because those results carry no token and would
                                        // otherwise fall through to the failure path.
                                        int code = result.getInt(SmugAuthenticatorService.LOGIN_RESULT);
                                        if (code == SmugAuthenticatorService.LOGIN_CANCEL) {
                                            if (getBaseActivity() != null) {
                                                getBaseActivity().onLoginCancel();
                                            }
                                            return;
                                        }

                                        if (code == SmugAuthenticatorService.LOGIN_SEARCH) {
                                            if (getBaseActivity() != null) {
                                                SmugAddFollowedUserActivity.startActivity(getBaseActivity(), true);
                                            }
                                            return;
                                        }

                                        String token = (String) result.get(AccountManager.KEY_AUTHTOKEN);
                                        if (token != null) {
                                            String accessToken = SmugAuthenticatorService.getAuthToken(token);
                                            String accessSecret = SmugAuthenticatorService.getAuthSecret(token);
                                            // The nickname comes from preferences written by the
                                            // authenticator, not from the arguments, and it
                                            // replaces the argument so later getNickName calls see
                                            // the logged-in user.
                                            String nickname = SmugPreferences.getString("auth.nickname");
                                            getArguments().putString(PROPERTY_NICKNAME, nickname);

                                            // Only whether the token and secret are null is
                                            // logged, never their values.
                                            SmugLog.log("Logged in " + nickname + " with token (" + (accessToken == null ? "null" : "not null") + ") and " + (accessSecret == null ? "null" : "not null") + " secret");

                                            SmugAccount account = new SmugAccount(nickname, accessToken, accessSecret);

                                            account.setGuestAccountStatus(SmugPreferences.getBoolean("auth.isguest", false));

                                            setAccount(account);

                                            // The fragment may already be detached when the
                                            // callback arrives, so the currently active activity
                                            // is used as a fallback host for the album templates
                                            // task; its modal progress is dismissed in
                                            // onTaskPostExecute.
                                            if (code == SmugAuthenticatorService.LOGIN_CREATE) {
                                                Activity activity = getBaseActivity();
                                                if (activity == null) {
                                                    activity = SmugApplication.getActiveActivity();
                                                }

                                                if (activity instanceof SmugBaseToolbarActivity) {
                                                    ((SmugBaseToolbarActivity) activity).showModalProgress("");
                                                    ((SmugBaseToolbarActivity) activity).launchTask(new SmugLoadAlbumTemplatesTask(account), SmugLoadAlbumTemplatesTask.FRAGMENT_TAG);
                                                }
                                            }
                                            // onLoginCompleted and populate run only while still
                                            // attached; a detached fragment keeps the new account
                                            // but is not populated.
                                            if (getBaseActivity() != null) {
                                                getBaseActivity().onLoginCompleted();
                                                populate(false);
                                            }
                                            break authorizeUser;
                                        } else {
                                            SmugLog.log("token null during login");
                                        }
                                    } else {
                                        SmugLog.log("bundle null during login");
                                    }

                                    // failed authorization, close the hosting activity
                                    if ( getBaseActivity() != null ){
                                        getBaseActivity().finish();
                                    }
                                } catch (Throwable ex) {
                                    SmugLog.log(ex);
                                }
                            }
                        }
                    });
                }
            } else {
                populate(false);
            }
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        final ViewGroup scrimViewGroup = getScrimViewGroupForStatusBarFix();
        if (scrimViewGroup != null) {
            final ViewTreeObserver observer = view.getViewTreeObserver();
            // Sizes are only valid after the first layout, so the resize runs inside a global
            // layout callback and then unregisters itself so it runs once.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    resizeGradientViewForStatusBar(scrimViewGroup);

                    // The observer captured at registration may no longer be alive by the time
                    // layout happens; in that case the view's current observer is used for
                    // removal.
                    ViewTreeObserver activeObserver = observer.isAlive() ? observer : view.getViewTreeObserver();
                    activeObserver.removeOnGlobalLayoutListener(this);
                }
            });
        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Resizes the view to accommodate translucent notification bar and scales the gradient colors inside the scrim. Must be done after creation per onLayout requirements. Depends upon the following being defined in dimens.xml:
     * heading_top_scrim_gradient_center_y_pct The distance from the top of the display to the center of the gradient (implemented as a pct of the original scrim view height with title bar).
     */
    protected void resizeGradientViewForStatusBar(ViewGroup scrimHolder) {
        GradientDrawable gradientDrawable = null;
        if (scrimHolder != null) {
            Drawable background = scrimHolder.getBackground();
            if ((background != null) && (background instanceof GradientDrawable)) {
                gradientDrawable = (GradientDrawable) background;
            }
        }

        if (gradientDrawable != null) {
            try {
                int heightOrig = scrimHolder.getHeight();

                Resources resources = getResources();
                int heightStatusBar = 0;
                // The platform status_bar_height dimen is looked up by name; when it is absent or
                // zero the scrim is left untouched.
                int resIdStatusBarHeight = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resIdStatusBarHeight > 0) {
                    heightStatusBar = getResources().getDimensionPixelSize(resIdStatusBarHeight);
                }
                if (heightStatusBar > 0) {
                    int heightNew = heightOrig - heightStatusBar;

                    TypedValue tmpValue = new TypedValue();
                    resources.getValue(R.dimen.heading_top_scrim_gradient_center_y_pct, tmpValue, true);

                    // Worked example with heightOrig 300px, status bar 60px and a dimen fraction
                    // of 0.5: centerTransitionY is 150, heightNew is 240, centerAtTopPx is 90, so
                    // the gradient center moves to 90 / 240 = 0.375 of the shorter view.
                    float centerTransitionY = (heightOrig * tmpValue.getFloat());
                    //center controls opacity of the gradient
                    float centerAtTopPx = centerTransitionY - heightStatusBar;
                    float gradientCenterPct = centerAtTopPx / heightNew;

                    // The share of the old top-to-center span now hidden under the status bar, 60
                    // / 150 = 0.4 in the example above. It is capped at 1.0 below so the start
                    // color never moves past the halfway color.
                    float pctSquishedStart = heightStatusBar / centerTransitionY;
                    int colorStart = resources.getColor(R.color.gradient_start);
                    int colorEnd = resources.getColor(R.color.transparent);
                    // The new top color is moved from gradient_start toward the midpoint between
                    // gradient_start and transparent by that share, so the visible top edge shows
                    // roughly the color the old gradient had at the status bar's lower edge.
                    int colorCenter = interpolateColorVal(colorStart, interpolateColorVal(colorStart, colorEnd, .5f), Math.min(pctSquishedStart, 1.0f));
                    gradientDrawable.setColors(new int[]{colorCenter, colorEnd});

                    //set center
                    gradientDrawable.setGradientCenter(0, gradientCenterPct);

                    // Shrinks the scrim by the status bar height; the colors and center above are
                    // computed against this new height, so they must be applied together.
                    scrimHolder.getLayoutParams().height = heightNew;

                    scrimHolder.invalidate();
                }
            } catch (Throwable ex) {
                //catch to avoid anything weird in sizing or remapping scrim from breaking scrims or worse.
                SmugLog.log("Problem adjusting scrim for opaque status bar", ex);
            }
        }
    }

    /**
     * Blends two ARGB colors with the alpha channel computed on its own by IntEvaluator and the
     * RGB channels by ArgbEvaluator with alpha masked to zero. For example, alpha 0xFF toward
     * alpha 0x00 at pos 0.5 gives 255 + 0.5 * (0 - 255) = 127.5, truncated to 127, and the result
     * is reassembled as (127 << 24) with the blended RGB.
     */
    private int interpolateColorVal(int color1, int color2, float pos) {
        //interpolate the alpha channel separately from the RGB channels
        ArgbEvaluator evaluator = new ArgbEvaluator();
        int alpha = (color1 >> 24 & 0xFF);
        int alphaMax = (color2 >> 24 & 0xFF);

        alpha = new IntEvaluator().evaluate(pos, alpha, alphaMax);
        // Both inputs are masked to 0x00FFFFFF so ArgbEvaluator only ever sees zero alpha, and its
        // result is masked again before OR-ing in the separately computed alpha byte.
        return ((alpha << 24) & 0xFF000000) | (((int) evaluator.evaluate((pos), (color1 & 0x00FFFFFF), (color2 & 0x00FFFFFF))) & 0x00FFFFFF);
    }


    /****
     * Populate and progress callback details. These set of callbacks keep track of various completion
     * states and perform actions appropriately.
     */

    /**
     * Called when a task associated with this fragment has finished.
     * <p/>
     * Errors from session cookie and album template tasks trigger the SmugErrorDialog.
     *
     * @param pending The task
     */
    public void onTaskPostExecute(SmugBaseTask pending) {
        SmugBaseActivity activity = getBaseActivity();
        // Progress is dismissed first so it is cleared on every outcome, including errors.
        if (activity instanceof SmugBaseToolbarActivity) {
            ((SmugBaseToolbarActivity) activity).dismissModalProgress();
        }

        // Errors are shown only for session cookie and album template tasks; a successful cookie
        // task opens the cart with its URLs. Other tasks only clear the modal progress.
        if (((pending instanceof SmugSessionCookieTask) || (pending instanceof SmugLoadAlbumTemplatesTask)) && (pending.getError() != null)) {
            showErrorFragment(pending.getError());
        } else if (pending instanceof SmugSessionCookieTask) {
            final SmugSessionCookieTask task = (SmugSessionCookieTask) pending;
            SmugCartActivity.startActivityForResult(this.getActivity(), task.getUrl(), task.getUserOriginalUrl());
        }
    }

    /**
     * Called when a task associated with this fragment can be cancelled
     * and for some reason it was cancelled.
     *
     * @param task The task
     */
    public void onTaskCancelled(SmugBaseTask task) {
    }

    /**
     * Called before the task executes
     *
     * @param task The task
     */
    public void onTaskPreExecute(SmugBaseTask task) {
    }


    /**
     * Error operations
     */

    public void showErrorFragment(SmugError error) {
        FragmentActivity fragmentActivity = getBaseActivity();
        // A message id of -2 suppresses the error dialog entirely.
        if (fragmentActivity != null && error.getMessageId() != -2) {
            try {
                SmugErrorDialogFragment errorFragment = new SmugErrorDialogFragment();
                errorFragment.setCancelable(false);
                Bundle args = new Bundle();
                args.putSerializable("state.error", error);
                errorFragment.setArguments(args);
                FragmentTransaction trans = fragmentActivity.getSupportFragmentManager().beginTransaction();
                trans.addToBackStack(SmugErrorDialogFragment.class.getName());
                errorFragment.show(trans, SmugErrorDialogFragment.class.getName());
                // The retained flag lets isShowingError report the dialog across configuration
                // changes; onErrorDismiss clears it.
                getRetainedData().putBoolean(SmugErrorDialogFragment.class.getName(), true);
            } catch(Throwable t) {
                SmugLog.log("", t, false);
            }
        }
    }

    public boolean isShowingError() {
        Bundle retainedData = getRetainedData();
        return retainedData.getBoolean(SmugErrorDialogFragment.class.getName(), false);
    }

    /**
     * SYNCHRONOUS CALLBACK from SmugErrorDialogFragment.onDismiss. This method
     * is how fatal errors are handled in the UI - if the error asks to finish,
     * the current activity finishes. It is then up to the hosting
     * activity to handle any UI transitioning elegantly.
     *
     * @param error the error object passed in from a failed task
     */
    @Override
    public boolean onErrorDismiss(SmugError error) {
        Bundle retainedData = getRetainedData();
        retainedData.remove(SmugErrorDialogFragment.class.getName());

        // Action 1 asks for the hosting activity to finish; returning true reports that it did.
        if (error.getAction() == 1) {
            getBaseActivity().finish();
            return true;
        }
        return false;
    }

    /**
     * @param dialogId Confirm dialog fragment was launched...
     */
    public void showYesNoFragment(int dialogId, final String label, final DialogInterface.OnDismissListener dismissListener) {
        // The fragment is null when there is no activity or showing it threw; in that case the
        // dismiss listener cannot be attached.
        final SmugYesNoDialogFragment fragment = createYesNoFragment(dialogId, label);

        if (fragment != null) {
            fragment.setOnDismissListener(dismissListener);
        }
        // The fragment will actually called back through the confirm logic
        else {
            SmugLog.logFatal("Unable to show null yesNoDialogFragment in SmugBaseFragment!");
        }
    }

    public void showYesNoFragment(int dialogId, final String label) {
        createYesNoFragment(dialogId, label);
    }

    private SmugYesNoDialogFragment createYesNoFragment(int dialogId, final String label) {
        try {
            SmugYesNoDialogFragment yesNoDialogFragment = new SmugYesNoDialogFragment();
            Bundle args = new Bundle();
            args.putInt("state.id", dialogId);
            args.putString("state.label", label);
            yesNoDialogFragment.setArguments(args);

            if (getBaseActivity() != null && getBaseActivity().getSupportFragmentManager() != null) {
                FragmentTransaction trans = getBaseActivity().getSupportFragmentManager().beginTransaction();
                trans.addToBackStack(SmugYesNoDialogFragment.class.getName());
                yesNoDialogFragment.show(trans, SmugYesNoDialogFragment.class.getName());
                // Marks the dialog as showing in the retained bundle, alongside the same marker
                // used for error dialogs.
                getRetainedData().putBoolean(SmugYesNoDialogFragment.class.getName(), true);
                return yesNoDialogFragment;
            }
        } catch (Throwable e) {
            SmugLog.log("", e, false);
        }
        return null;
    }

    // Default implementation handles the offline mode prompt
    @Override
    public boolean onDialogYes(int dialogId) {
        // Only the offline prompt has a default action; every other id is still reported as
        // handled.
        if (dialogId == DIALOG_PROMPT_OFFLINE) {
            SmugFolderActivity.startOfflineActivity(getBaseActivity());
            SmugAnalyticsUtil.offlineShow(SmugAnalyticsUtil.ScreenName.ALERT_DIALOG);
        }
        return true;
    }

    @Override
    public boolean onDialogNo(int dialogId) {
        return false;
    }

    /**
     * Start slideshow of provided cover resources
     */
    protected void startSlideshow(List<SmugResourceReference> coverResources, boolean doShuffle, boolean finishOnStop) {
        // -1 and null mean no image cache id and no custom animations.
        startSlideshow(coverResources, doShuffle, finishOnStop, -1, null);
    }

    /**
     * Start slideshow of provided cover resources
     */
    protected void startSlideshow(List<SmugResourceReference> coverResources, boolean doShuffle, boolean finishOnStop, int imageCacheId, Bundle slideshowAnimations) {
        try {
            // Only resource ids are passed to the slideshow, which always starts at index 0.
            ArrayList<Integer> lessSkewed = new ArrayList<>(coverResources.size());
            for (SmugResourceReference ref : coverResources) {
                lessSkewed.add(ref.getId());
            }

            SmugLightboxActivity.startSlideshowActivity(getBaseActivity(), getNickName(),
                    getTitle(), getURI(), lessSkewed, 0, doShuffle, finishOnStop, imageCacheId, slideshowAnimations);
        } catch (Throwable ex) {
            SmugLog.log(ex);
        }
    }

    /**
     * Return a ViewGroup to apply padding so the content is below the status bar.
     */
    protected ViewGroup getScrimViewGroupForStatusBarFix() {
        return null;
    }


    /**
     * Indents the UI for the non translucent toolbar
     */
    public void indentForStatusBar(final View target) {
        if (target == null) {
            return;
        }

        if (getBaseActivity() != null) {
            int indentPadding = 0;

            // A RecyclerView gets zero top padding with clipping to padding on; other views are
            // pushed down by the toolbar height only when an action bar exists.
            if (target instanceof RecyclerView) {
                ((RecyclerView) target).setClipToPadding(true);
            } else {
                //default to toolbar height
                if (getBaseActivity().getSupportActionBar() != null) {
                    indentPadding += getBaseActivity().getResources().getDimensionPixelSize(R.dimen.toolbar_height);
                }
            }
            target.setPadding(0, indentPadding, 0, 0);
        }

    }

    /****
     *
     *
     * SHORTCUT HELPER METHODS
     *
     */

    /**
     * Shows the no network connection view, replacing the current "Nothing available" view.
     */
    public void showNoNetworkMessage() {
        Button nothingAvailableView = getView().findViewById(R.id.nothingAvailableButton);
        showNoNetworkMessage(nothingAvailableView);
    }

    /**
     * Shows the no network connection view, replacing the current "Nothing available" view.
     */
    public void showNoNetworkMessage(Button nothingAvailableView) {

        String textLink = SmugApplication.getStaticContext().getString(R.string.message_view_offline);
        String fullMessage = SmugApplication.getStaticContext().getString(R.string.message_no_network, textLink);
        Spannable textSpan = new SpannableString(fullMessage);
        // message_no_network must contain message_view_offline verbatim; otherwise indexOf returns
        // -1 and setSpan rejects the range.
        int startIndex = fullMessage.indexOf(textLink);
        textSpan.setSpan(new ForegroundColorSpan(SmugApplication.getStaticContext().getResources().getColor(R.color.message_action_color)), startIndex, (startIndex + textLink.length()), 0);
        nothingAvailableView.setText(textSpan);

        nothingAvailableView.setFocusable(true);
        nothingAvailableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmugFolderActivity.startOfflineActivity(getBaseActivity());
            }
        });
        nothingAvailableView.setVisibility(View.VISIBLE);
    }

    private String mUploadSourceLocation;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 3 must match the code used in onUpload. Only the first permission result is
        // checked, so on newer platforms the upload proceeds once the first requested permission
        // is granted.
        if (requestCode == 3) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                onUpload(mUploadSourceLocation);
            }
        }
    }

    public void onUpload(String sourceLocation) {
        final boolean permissionGranted = SmugPermissionUtils.INSTANCE.areMediaStoragePermissionsGranted();

        // Even with storage access granted, the request is repeated when uploads must pause for
        // the media location prompt.
        if (permissionGranted && !SmugUploadUtils.shouldPauseUploadsForMediaLocationPrompt()) {
            // permission has been previously granted, upload directly
            launchUploadAlbumChooser(sourceLocation);
        } else {
            // Actual upload to be handled by onRequestPermissionResult after successful permission grant.
            mUploadSourceLocation = sourceLocation;
            // Below Q only storage read is requested. Q up to but not including Tiramisu also asks
            // for media location, and Tiramisu and above use the per-type media permissions. The
            // prompted flag is recorded only on the branches that ask for media location.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                SmugPreferences.edit("sync.prompted.media.location.permission", true);
                // Ask for permission to access location metadata.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION}, 3);
            } else {
                SmugPreferences.edit("sync.prompted.media.location.permission", true);
                requestPermissions(new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.ACCESS_MEDIA_LOCATION,
                }, 3);
            }
        }
    }

    /**
     * initializes the cart menu item
     *
     * @param menu the menu
     */
    public void prepareCartMenuItem(Menu menu, SmugAnalyticsUtil.ScreenName screenName) {
        MenuItem cart = menu.findItem(R.id.menu_cart);
        if (cart != null) {
            // The cart icon is shown only when the stored item count is above zero; the count is
            // read when the menu is prepared, not when it is clicked.
            final int count = SmugPreferences.getInt("user.cart.item.count", 0);
            if (count > 0) {
                cart.setActionView(R.layout.menu_cart);
                cart.getActionView().setOnClickListener(view -> {
                    String userOriginalUrl = null;
                    final SmugAccount account = SmugAccount.getInstance();

                    // Without a signed-in account the URL stays null and the cookie task is still
                    // launched with a null account.
                    if (account != null) {
                        final SmugResourceReference userRef = UserDataMediator.getUserRefBlocking(account.getNickName());

                        // A missing user reference stops the cart launch and shows a data error
                        // instead.
                        if (userRef == null) {
                            SmugLog.log("User null when preparing cart menu item");
                            showErrorFragment(new SmugError(R.string.error_data, 0));
                            return;
                        }

                        userOriginalUrl = userRef.getString("WebUri");
                    }

                    SmugBaseActivity activity = getBaseActivity();
                    // The cookie task runs only on toolbar activities; its completion in
                    // onTaskPostExecute opens the cart or shows an error.
                    if (activity instanceof SmugBaseToolbarActivity) {
                        ((SmugBaseToolbarActivity) activity).showModalProgress("");

                        SmugAnalyticsUtil.addToCartViewCart(account, screenName, count);

                        launchTask(new SmugSessionCookieTask(account, SmugCartActivity.getCartUrl(), userOriginalUrl, true), SmugSessionCookieTask.FRAGMENT_TAG);
                    }
                });
                ((TextView) cart.getActionView().findViewById(R.id.cart_count)).setText(String.valueOf(count));
                cart.setVisible(true);
            } else {
                cart.setVisible(false);
            }
        }
    }

    public void launchTask(final SmugBaseTask task, final String tagName) {
        FragmentActivity fragmentActivity = getBaseActivity();
        if (fragmentActivity != null) {
            try {
                // The task holder is owned by this fragment's tag name, which identifies the
                // fragment for the task's callbacks. State loss is allowed so a launch after state
                // saving does not throw.
                fragmentActivity.getSupportFragmentManager().beginTransaction().add(new SmugTaskFragment(getTagName(), task), tagName).commitAllowingStateLoss();
            }catch(Throwable t) {
                SmugLog.log("", t, false);
            }
        }
    }

    protected void launchUploadAlbumChooser(final String sourceLocation) {
        // Passes -1 as the database id when none was set in the arguments.
        SmugLocalChooserActivity.startActivity(getBaseActivity(), getAccount(), sourceLocation, getDatabaseID(), null);
    }

    /*
     *  Helper for making sure the view is of a certain type
     */
    protected boolean isViewOfType(String viewType) {
        Bundle args = getArguments();
        final String viewTypeArgument = args.getString(PROPERTY_TYPE);

        // viewType must be non-null; a missing type argument simply yields false.
        return viewType.equals(viewTypeArgument);
    }
}
