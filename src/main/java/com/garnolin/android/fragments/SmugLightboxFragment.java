/*
 * Runs a full-screen, paged image viewer on a ViewPager2 with captions, a timed slideshow,
 * casting, an overflow sheet of actions, and a selection mode entered when a selection map is
 * supplied. populate picks the page source (a retained adapter, slideshow albums, photo-stream
 * results, a cached image list or a load task), and setAdapter installs it, restores page and
 * lights state and starts prefetching. Page changes update caption, cast and analytics, and
 * onTaskPostExecute routes each finished background task by type. Pause and recreation state lives
 * in retained data, and the slideshow is a one-shot TimerTask replaced by a fresh task each time
 * it is reset.
 */
package com.garnolin.android.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;
import androidx.webkit.WebViewCompat;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.SmugConstants;
import com.garnolin.android.SmugProgressBarHandler;
import com.garnolin.android.activities.SmugAlbumActivity;
import com.garnolin.android.activities.SmugBaseActivity;
import com.garnolin.android.activities.SmugBaseToolbarActivity;
import com.garnolin.android.activities.SmugCastActivity;
import com.garnolin.android.activities.SmugChooserActivity;
import com.garnolin.android.activities.SmugEditDetailsActivity;
import com.garnolin.android.activities.SmugLightboxActivity;
import com.garnolin.android.activities.SmugLocalChooserActivity;
import com.garnolin.android.activities.SmugProgressActivity;
import com.garnolin.android.activities.SmugSortFilterActivity;
import com.garnolin.android.activities.SmugVideoActivity;
import com.garnolin.android.adapters.SmugLightboxViewHolder;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.analytics.SmugShareReceiver;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugImageOperations;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugBottomSheet;
import com.garnolin.android.data.SmugChooserData;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugFeatureFlags;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.storage.SmugImageUrlSize;
import com.garnolin.android.sync.SmugSyncService;
import com.garnolin.android.tasks.SmugBaseTask;
import com.garnolin.android.tasks.SmugCreateSlideshowAdapterTask;
import com.garnolin.android.tasks.SmugCreateStoryTask;
import com.garnolin.android.tasks.SmugDeleteImageTask;
import com.garnolin.android.tasks.SmugDownloadPasswordTask;
import com.garnolin.android.tasks.SmugLoadEXIFTask;
import com.garnolin.android.tasks.SmugLoadImagesTask;
import com.garnolin.android.tasks.SmugLoadNodeIntoDatabaseTask;
import com.garnolin.android.tasks.SmugMoveCollectImagesTask;
import com.garnolin.android.tasks.SmugPrefetchLightboxTask;
import com.garnolin.android.tasks.SmugSessionCookieTask;
import com.garnolin.android.tasks.SmugShareImageTask;
import com.garnolin.android.tasks.SmugStartSlideshowTask;
import com.garnolin.android.tasks.SmugUpdateResourceTask;
import com.garnolin.android.utils.SmugCryptoUtils;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSnackbarUtils;
import com.garnolin.android.utils.SmugStorageUtils;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.android.utils.SmugToastUtils;
import com.garnolin.android.widgets.viewpager.SmugViewPagerLayout;
import com.garnolin.android.widgets.viewpager.TouchImageView;
import com.garnolin.api.resource.Resource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.assets.filter.basic.FilterPackBasic;
import ly.img.android.pesdk.assets.font.basic.FontPackBasic;
import ly.img.android.pesdk.assets.frame.basic.FramePackBasic;
import ly.img.android.pesdk.assets.overlay.basic.OverlayPackBasic;
import ly.img.android.pesdk.assets.sticker.emoticons.StickerPackEmoticons;
import ly.img.android.pesdk.assets.sticker.shapes.StickerPackShapes;
import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings;
import ly.img.android.pesdk.ui.activity.PhotoEditorBuilder;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiConfigText;

/**
 * Implements five listener and node interfaces so the data mediator, the bottom sheet, and the
 * password and message dialogs call back into this fragment; it registers itself with the mediator
 * in onAttach and with the bottom sheet in showOverflowBottomSheet and onResume.
 */
public class SmugLightboxFragment
  extends SmugBaseFragment
  implements SMDataMediator.ReferenceListener, SmugBaseFragment.ResourceNodeFragment, SmugBottomSheet.SheetListener, SmugPasswordDialogFragment.Listener, SmugMessageDialogFragment.Listener
{
  /**
   * Dialog ids passed to the dialogs and checked in the dialog callbacks.
   */
  private static final int DIALOG_DELETE = 1;
  /**
   * Used by showReplaceMessage; each of the four message-dialog callbacks below checks it, and all
   * four clear mPendingPhotoEditUri for it.
   */
  private static final int DIALOG_REPLACE = 2;
  public static final String FRAGMENT_TAG = "SmugLightboxFragment";
  /**
   * The receiver registered in onAttach filters on the same literal string, so a local broadcast
   * with this action stops a running slideshow as a full stop rather than a pause, which can also
   * finish the activity.
   */
  public static final String INTENT_RECEIVER_STOP_SLIDESHOW = "com.snapwood.smugfolio.LightboxActivity.STOP_SLIDESHOW";
  private static final int LIGHTBOX_BUY_BUTTON_MARGIN_TAG = R.id.lightbox_buy_button_margin_added;
  /**
   * Retained-data key for the start index of the last prefetch task; prefetchLightbox reads it
   * with -1 meaning no prefetch has run yet and writes it before committing each new task.
   */
  private static final String LAST_PREFETCH_POSITION = FRAGMENT_TAG + "PrefetchPosition";
  public static final String PROPERTY_FULL_CAPTION = "full.caption";
  public static final String PROPERTY_IMAGE_CACHEID = "image.cacheid";
  public static final String PROPERTY_INIT_NUMBER_SELECTED = "selection.init.selected";
  public static final String PROPERTY_IS_LOCAL = "selection.islocal";
  public static final String PROPERTY_LIGHTS_ON = "lights.on";
  public static final String PROPERTY_PENDING_PHOTOEDIT_URI = "pending.photoedit.uri";
  public static final String PROPERTY_PHOTO_STREAM_CURSOR_RESULTS_CACHE_ID = "photo.stream.cursorResults.cache.id";
  public static final String PROPERTY_PHOTO_STREAM_SCOPE = "photo.stream.scope";
  public static final String PROPERTY_PHOTO_STREAM_SORT_FILTER = "photo.stream.sort.filter";
  public static final String PROPERTY_POSITION = "position";
  public static final String PROPERTY_SEARCH = "search";
  public static final String PROPERTY_SELECTION_ALBUM = "selection.album";
  public static final String PROPERTY_SELECTION_MAP = "selection.map";
  public static final String PROPERTY_SINGLE_IMAGE_SELECTION = "selection.single.image";
  public static final String PROPERTY_SLIDESHOW_ALBUMS = "slideshow.albums";
  public static final String PROPERTY_SLIDESHOW_FINISH_ON_STOP = "finish.on.stop";
  public static final String PROPERTY_SLIDESHOW_PHOTO_STREAM = "slideshow.photo.stream";
  public static final String PROPERTY_SLIDESHOW_RANDOM = "slideshow.random";
  public static final String PROPERTY_SLIDESHOW_RESUME = "slideshow.resume";
  public static final String PROPERTY_SLIDESHOW_STOPPED = "slideshow.stopped";
  public static final int RESULT_SELECTION_BACK = 0;
  public static final int RESULT_SELECTION_NEXT = 1;
  public static final String TRANSITION_VIEWPAGER = "transition.viewpager";
  /**
   * Prefix joined with getURI() to key the adapter in retained objects; setAdapter stores it and
   * populate removes it, so a recreated fragment reuses the loaded pages instead of loading them
   * again.
   */
  private static final String PERSIST_ADAPTER = FRAGMENT_TAG + "Adapter";
  private Button mBuyButton;
  private BroadcastReceiver mCartReceiver;
  /**
   * Read from the arguments in onCreateView; when true, populate starts the slideshow right after
   * building the photo-stream adapter.
   */
  private Boolean mIsSlideshowPhotoStream;
  private Button mNextButton;
  /**
   * Output URI from the photo editor while the replace-or-new dialog is pending; saved with the
   * instance state so onCreateView shows the dialog again after recreation, and cleared by every
   * outcome of that dialog.
   */
  private String mPendingPhotoEditUri;
  /**
   * Non-null selects photo-stream mode: populate builds the adapter from cached cursor results,
   * onReferencesChanged applies changes without matching the album, and the overflow sheet
   * disables move and public sharing but offers the source gallery.
   */
  private String mPhotoStreamScope;
  /**
   * Created on first use by showProgressBar and destroyed and nulled by hideProgressBar, so
   * several shows in a row share one handler and a hide without a show does nothing.
   */
  private SmugProgressBarHandler mProgressBarHandler;
  /**
   * Kept from onCreateView because setAdapter can run later, after an async load, and still needs
   * the saved page, lights and full-caption state.
   */
  private Bundle mSavedInstanceState;
  private String mSelectionAlbum;
  /**
   * Non-null switches the fragment to selection mode; it maps an album key to the URIs picked in
   * it, is saved across recreation, and is handed back to the caller in the result intent.
   */
  private HashMap<String, List<String>> mSelectionMap;
  private boolean mSingleImageSelection;
  private BroadcastReceiver mStopSlideshowReceiver;
  /**
   * When true, page changes send no displayed-image analytics and prefetchLightbox returns at
   * once.
   */
  private boolean mLocalSelect = false;
  /**
   * Page shown before the current one, -1 until the first page selection; prefetchLightbox
   * compares it with the new page to tell forward from backward movement.
   */
  private int mLastPosition = -1;
  /**
   * Read from the edit-details result bundle and saved with the instance state; onEditDetailsClose
   * applies the edit locally only while it is below 1, and startEditSettings passes it on to the
   * edit activity.
   */
  private int mDetailSaveRetryCount = 0;
  /**
   * Number of URIs already selected in mSelectionAlbum when the fragment first opened;
   * sendUploadLightboxClose subtracts it, so 3 selected at entry and 5 at close reports 2.
   */
  private int mInitialNumberSelected = 0;
  /**
   * A set, so paging back and forth counts an image once; its size goes into the search and upload
   * close analytics.
   */
  private final Set<SmugResourceReference> mViewedImages = new HashSet<>();
  private ViewPager2.OnPageChangeCallback mOnPageChangeListener = null;
  /**
   * Pending slideshow timer task; being non-null is exactly what isSlideshowRunning reports, and
   * stopSlideshow cancels and clears it.
   */
  private ProgressSlideShow mSlideshow = null;
  
  /**
   * Adds the buy button's height to a view's bottom margin while the button should show and
   * removes it otherwise, using a Boolean view tag to record whether the height is currently added
   * so repeated calls never stack. With a 16px margin and a 48px button, showing gives 64 and
   * hiding brings it back to 16. Nothing happens without a current image.
   */
  private void adjustBottomMarginForBuyButton(View view)
  {
    SmugResourceReference currentImage = getCurrentImage();
    if ((view != null) && (currentImage != null))
    {
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
      // A null tag means the height has not been added, as after the insets listener resets the
      // tag over freshly applied margins.
      Object tag = view.getTag(R.id.lightbox_buy_button_margin_added);
      if (shouldShowBuyButton()) {
        if ((tag == null) || (!((Boolean)view.getTag(R.id.lightbox_buy_button_margin_added)).booleanValue()))
        {
          int bottomMargin = layoutParams.bottomMargin;
          float buttonHeight = getResources().getDimension(R.dimen.buy_button_height);
          layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, Math.round(bottomMargin + buttonHeight));
          view.setTag(R.id.lightbox_buy_button_margin_added, Boolean.valueOf(true));
        }
      } else if ((tag != null) && (((Boolean)view.getTag(R.id.lightbox_buy_button_margin_added)).booleanValue()))
      {
        int bottomMargin = layoutParams.bottomMargin;
        float buttonHeight = getResources().getDimension(R.dimen.buy_button_height);
        // Only reached when the tag says the height was added, so this subtraction undoes exactly
        // the earlier addition.
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, Math.round(bottomMargin - buttonHeight));
        view.setTag(R.id.lightbox_buy_button_margin_added, Boolean.valueOf(false));
      }
    }
  }
  
  /**
   * Does nothing in selection mode or before the view exists, and skips the call when the current
   * image is already the active cast image or checkCastAlbum rejects the album.
   */
  public void castImage()
  {
    if (isSelectionMode()) {
      return;
    }
    if (getViewPager() != null)
    {
      SmugResourceReference currentImage = getCurrentImage();
      if ((SmugCastActivity.mActiveCastImage == null) || (!SmugCastActivity.mActiveCastImage.equals(currentImage)))
      {
        SmugResourceReference album = getAlbum();
        if (SmugCastActivity.checkCastAlbum(this, album)) {
          ((SmugLightboxActivity)getBaseActivity()).castImage(this, null, album, currentImage);
        }
      }
    }
  }
  
  /**
   * Closes the overflow bottom sheet if the activity's fragment manager currently holds one under
   * its tag.
   */
  private void dismissBottomSheet()
  {
    SmugBottomSheetDialogFragment fragment = (SmugBottomSheetDialogFragment)getActivity().getSupportFragmentManager().findFragmentByTag(SmugBottomSheetDialogFragment.TAG);
    if (fragment != null) {
      fragment.dismiss();
    }
  }
  
  /**
   * A missing search argument gives false; the result picks the search or plain lightbox screen
   * name for analytics.
   */
  private boolean isSearchLightbox()
  {
    return getArguments().getBoolean("search");
  }
  
  private void onExportAfterChecksPass()
  {
    onExportAfterChecksPass(false);
  }
  
  /**
   * Exports only the current image, into the export subdirectory derived from its page's album,
   * through the export progress activity; forEdit is true when called from startEditPhoto and
   * false from the export paths.
   */
  private void onExportAfterChecksPass(boolean forEdit)
  {
    ArrayList<SmugResourceReference> list = new ArrayList<>();
    list.add(getCurrentImage());
    SmugAnalyticsUtil.singleMediaLightBoxDownload(getCurrentImage(), getAlbum());
    SmugProgressActivity.startExportProgressActivity(getBaseActivity(), getNickName(), getDatabaseID(), list, SmugStorageUtils.getExportSubDirectory(getAlbum()), forEdit);
  }
  
  /**
   * Writes edited details into the adapter's reference for the current page, so captions read
   * afterwards show the new values without a reload; without an adapter or pager it does nothing.
   */
  private void updateCurrentItemResourceRef(String title, String caption, String keywords, double latitude, double longitude)
  {
    SmugLightboxViewHolder.Adapter adapter = getAdapter();
    ViewPager2 viewPager = getViewPager();
    if ((adapter != null) && (viewPager != null))
    {
      SmugResourceReference reference = adapter.getChildren().get(viewPager.getCurrentItem());
      if (reference != null)
      {
        reference.putString("Title", title);
        reference.putString("Caption", caption);
        reference.putString("Keywords", keywords);
        reference.putDouble("Latitude", latitude);
        reference.putDouble("Longitude", longitude);
      }
    }
  }
  
  public boolean isSelectionMode()
  {
    return this.mSelectionMap != null;
  }
  
  /**
   * Moves or collects the current image into the chosen album; choosing the album the image
   * already sits in does nothing. The outcome arrives in onTaskPostExecute, which shows a snackbar
   * with an undo.
   */
  public void onAlbumChooserResult(SmugChooserData chooserData)
  {
    if (!chooserData.mSelection.equals(getAlbum()))
    {
      Activity activity = getBaseActivity();
      if (activity != null)
      {
        if (chooserData.mAction == SmugChooserData.ACTION.MOVE) {
          showModalProgress(activity.getString(R.string.progress_move_photo));
        } else {
          showModalProgress(activity.getString(R.string.progress_collect_photo));
        }
      }
      // If building or launching the task throws, the error is logged and the modal progress is
      // dismissed so the screen is not left blocked.
      try
      {
        List<SmugResourceReference> list = new ArrayList<>();
        list.add(getCurrentImage());
        SmugMoveCollectImagesTask task = new SmugMoveCollectImagesTask(getAccount(), getAlbum(), list, chooserData.mSelection, chooserData.mAnalyticStartLocation, chooserData.mAction == SmugChooserData.ACTION.MOVE);
        launchTask(task, SmugMoveCollectImagesTask.FRAGMENT_TAG);
      }
      catch (Throwable e)
      {
        SmugLog.log(e);
        dismissModalProgress();
      }
    }
  }
  
  /**
   * Registers with the data mediator and a local stop-slideshow receiver; onDetach undoes both, so
   * the two methods must stay paired.
   */
  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    SMDataMediator.addReferenceListener(this);
    if (activity != null)
    {
      if (!isSelectionMode()) {
        SmugDisplayUtils.fullScreenOn(activity);
      }
      // A matching action performs a full stop, not a pause, so slideshow.stopped is recorded.
      this.mStopSlideshowReceiver = new BroadcastReceiver()
      {
        @Override
        public void onReceive(Context context, Intent intent)
        {
          if (intent.getAction().equals("com.snapwood.smugfolio.LightboxActivity.STOP_SLIDESHOW")) {
            SmugLightboxFragment.this.stopSlideshow(false);
          }
        }
      };
      LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.snapwood.smugfolio.LightboxActivity.STOP_SLIDESHOW");
      broadcastManager.registerReceiver(this.mStopSlideshowReceiver, filter);
    }
  }
  
  /**
   * In selection mode the activity finishes with RESULT_SELECTION_BACK and the selection map; in a
   * search lightbox only the number of images viewed is reported.
   */
  public void onBack()
  {
    if (this.mSelectionMap != null) {
      handleSelectionLightboxClose("Close", 0);
    } else if (isSearchLightbox()) {
      SmugAnalyticsUtil.searchLightboxClose(getNickName(), this.mViewedImages.size());
    }
  }
  
  /**
   * ProgressSlideShow reschedules itself only when a page shows a drawable, so after a failed
   * bitmap during a slideshow the timer is restarted to get another tick; outside a slideshow the
   * controls are shown instead.
   */
  public void onBitmapError()
  {
    if (isSlideshowRunning()) {
      resetSlideshowTimer();
    } else {
      lightsOn();
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }
  
  /**
   * Inflates the layout, restores or reads the selection settings, wires the buttons, and builds
   * the ViewPager2 in code with its page callback and insets listener. No adapter is set here;
   * setAdapter does that.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    final SmugBaseActivity baseActivity = getBaseActivity();
    final View view = inflater.inflate(R.layout.fragment_lightbox, container, false);
    this.mSavedInstanceState = savedInstanceState;
    // Saved state wins over the arguments, so selections made before a recreation survive and the
    // initial selected count is restored rather than recounted from the changed map.
    if (savedInstanceState != null)
    {
      this.mSelectionMap = ((HashMap)savedInstanceState.getSerializable("selection.map"));
      this.mSelectionAlbum = this.mSavedInstanceState.getString("selection.album");
      this.mSingleImageSelection = this.mSavedInstanceState.getBoolean("selection.single.image", false);
      this.mLocalSelect = this.mSavedInstanceState.getBoolean("selection.islocal", false);
      this.mInitialNumberSelected = this.mSavedInstanceState.getInt("selection.init.selected", 0);
      this.mPendingPhotoEditUri = this.mSavedInstanceState.getString("pending.photoedit.uri");
    }
    else
    {
      this.mSelectionMap = ((HashMap)getArguments().getSerializable("selection.map"));
      this.mSingleImageSelection = getArguments().getBoolean("selection.single.image", false);
      this.mSelectionAlbum = getArguments().getString("selection.album");
      this.mLocalSelect = getArguments().getBoolean("selection.islocal", false);
      // Counts what was already selected in this album at first opening; a missing list leaves the
      // count at 0.
      if (this.mSelectionMap != null)
      {
        List<String> selected = this.mSelectionMap.get(this.mSelectionAlbum);
        if (selected != null) {
          this.mInitialNumberSelected = selected.size();
        }
      }
    }
    // Both values come from the arguments on every creation, not from saved state.
    this.mPhotoStreamScope = getArguments().getString("photo.stream.scope");
    this.mIsSlideshowPhotoStream = Boolean.valueOf(getArguments().getBoolean("slideshow.photo.stream"));
    // The next button is looked up in the activity's layout, not this fragment's, and may be
    // absent; only when present is it wired and its label and visibility set from the current
    // selection.
    this.mNextButton = ((Button)getBaseActivity().findViewById(R.id.nextButton));
    if (this.mNextButton != null)
    {
      this.mNextButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          SmugLightboxFragment.this.onNextButton();
        }
      });
      evaluateNextButton();
    }
    this.mBuyButton = ((Button)view.findViewById(R.id.buyButton));
    // The click builds the image's buy URL, swaps in the account's custom domain when there is an
    // account, looks up the user's web URI, and opens a session-cookie task; without a WebUri it
    // logs and shows a data error instead.
    this.mBuyButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        String webUri = SmugLightboxFragment.this.getCurrentImage().getString("WebUri");
        SmugAccount account = SmugLightboxFragment.this.getAccount();
        if (account != null)
        {
          String nickName = account.getNickName();
          if (webUri != null) {
            webUri = SmugAPIHelper.replaceCustomDomain(webUri, nickName);
          }
        }
        SmugResourceReference userRef = UserDataMediator.getUserRefBlocking(SmugLightboxFragment.this.getAccount().getNickName());
        String userWebUri;
        if (userRef != null) {
          userWebUri = userRef.getString("WebUri");
        } else {
          userWebUri = null;
        }
        if (webUri != null)
        {
          SmugLightboxFragment.this.showProgressBar();
          SmugAnalyticsUtil.buyStart(SmugLightboxFragment.this.getNickName(), SmugLightboxFragment.this.getAlbum(), SmugLightboxFragment.this.getCurrentImage());
          SmugAnalyticsUtil.buyMenuClick(SmugLightboxFragment.this.getNickName(), SmugLightboxFragment.this.getAlbum(), SmugLightboxFragment.this.getCurrentImage());
          // The buy page is the image's web URI with /buy appended.
          String buyUri = webUri + "/buy";
          SmugLightboxFragment.this.launchTask(new SmugSessionCookieTask(SmugAccount.getInstance(), buyUri, userWebUri, true), SmugSessionCookieTask.FRAGMENT_TAG);
        }
        else
        {
          SmugLog.log("Error starting SmugSessionCookieTask: webUri = " + webUri + " userOriginalUrl = " + userWebUri);
          SmugLightboxFragment.this.showErrorFragment(new SmugError(R.string.error_data));
        }
      }
    });
    // Created in code with the view_pager id so getViewPager finds it through the fragment view
    // once SmugViewPagerLayout adds it.
    final ViewPager2 viewPager = new ViewPager2(SmugApplication.getStaticContext());
    viewPager.setId(R.id.view_pager);
    viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
    viewPager.setHorizontalFadingEdgeEnabled(false);
    viewPager.setVerticalFadingEdgeEnabled(false);
    viewPager.setFadingEdgeLength(0);
    // Keeps two pages on each side when SmugSystemUtils.getMaxMemory reports at least 128 and one
    // otherwise, holding fewer off-screen pages in memory on the lower setting.
    int offscreenPageLimit;
    if (SmugSystemUtils.getMaxMemory() >= 128) {
      offscreenPageLimit = 2;
    } else {
      offscreenPageLimit = 1;
    }
    viewPager.setOffscreenPageLimit(offscreenPageLimit);
    this.mOnPageChangeListener = new ViewPager2.OnPageChangeCallback()
    {
      @Override
      public void onPageScrollStateChanged(int state)
      {
        // A manual drag restarts the slideshow interval, so
        // the automatic advance does not land right after the swipe.
        if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
          SmugLightboxFragment.this.resetSlideshowTimer();
        }
      }
      
      // Forwards the raw scroll values to the layout holding the pager.
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {
        ((SmugViewPagerLayout)view.findViewById(R.id.pagerLayout)).setPagerScrollVals(position, positionOffset, positionOffsetPixels);
      }
      
      // On each selected page the menu is rebuilt; outside selection mode the title and short
      // caption are refreshed, casting follows the page, and a video reached during a slideshow
      // opens the video activity. The page is then recorded as viewed, prefetch runs, and the buy
      // button and caption margin are updated. Nothing happens without a lightbox activity that
      // has an action bar.
      @Override
      public void onPageSelected(int position)
      {
        if (position < 0) {
          return;
        }
        SmugLightboxActivity lightboxActivity = (SmugLightboxActivity)SmugLightboxFragment.this.getBaseActivity();
        if ((lightboxActivity != null) && (lightboxActivity.getSupportActionBar() != null))
        {
          lightboxActivity.invalidateOptionsMenu();
          SmugLightboxViewHolder.Adapter adapter = (SmugLightboxViewHolder.Adapter)viewPager.getAdapter();
          if (!SmugLightboxFragment.this.isSelectionMode())
          {
            SmugLightboxFragment.this.updateXOfY(viewPager, position);
            SmugLightboxFragment.this.updateShortCaption(position);
            if (SmugCastActivity.isCasting()) {
              lightboxActivity.castImage(SmugLightboxFragment.this, null, adapter.getAlbum(position), adapter.getChildren().get(position));
            }
            SmugResourceReference currentImage = SmugLightboxFragment.this.getCurrentImage();
            if ((SmugLightboxFragment.this.isSlideshowRunning()) && (currentImage != null) && (ImageDataMediator.isVideo(currentImage))) {
              SmugVideoActivity.startActivity(lightboxActivity, SmugLightboxFragment.this.getAccount(), currentImage, true);
            }
          }
          if (!SmugLightboxFragment.this.mLocalSelect) {
            SmugAnalyticsUtil.lightboxImageDisplayed(SmugLightboxFragment.this.getCurrentImage(), SmugLightboxFragment.this.getAlbum());
          }
          SmugResourceReference reference = adapter.getChildren().get(position);
          SmugLightboxFragment.this.mViewedImages.add(reference);
          // prefetchLightbox must see the old mLastPosition to tell the direction, so it runs
          // before mLastPosition is updated.
          SmugLightboxFragment.this.prefetchLightbox(adapter.getChildren(), SmugLightboxFragment.this.mLastPosition, position);
          SmugLightboxFragment.this.mLastPosition = position;
          if (SmugLightboxFragment.this.isLightsOn()) {
            // The buy button is set here only while the controls are visible; lightsOn sets it
            // otherwise.
            SmugLightboxFragment.this.mBuyButton.setVisibility(SmugLightboxFragment.this.shouldShowBuyButton(true) ? View.VISIBLE : View.GONE);
          }
          SmugLightboxFragment.this.adjustBottomMarginForBuyButton(view.findViewById(R.id.innerCaptionLayout));
        }
      }
    };
    viewPager.registerOnPageChangeCallback(this.mOnPageChangeListener);
    ViewCompat.setTransitionName(viewPager, "transition.viewpager");
    ((SmugViewPagerLayout)view.findViewById(R.id.pagerLayout)).addViewPager(viewPager);
    // The slideshow extras are copied into retained data for populate and stopSlideshow;
    // slideshow.random is written every time, false when the extra is absent.
    ArrayList<Integer> slideshowAlbums = baseActivity.getIntent().getIntegerArrayListExtra("slideshow.albums");
    if (slideshowAlbums != null) {
      getRetainedData().putIntegerArrayList("slideshow.albums", slideshowAlbums);
    }
    getRetainedData().putBoolean("slideshow.random", baseActivity.getIntent().getBooleanExtra("slideshow.random", false));
    // Selection mode keeps the system bars; otherwise the window starts full screen with the
    // controls hidden.
    if (!isSelectionMode())
    {
      SmugDisplayUtils.fullScreenOn(baseActivity);
      SmugDisplayUtils.lightsOut(baseActivity, viewPager, null);
    }
    // The top scrim starts hidden and transparent; lightsOn makes it visible again.
    View topScrim = view.findViewById(R.id.topScrim);
    topScrim.setVisibility(View.GONE);
    topScrim.setAlpha(0.0F);
    Toolbar toolbar = (Toolbar)baseActivity.findViewById(R.id.actionbar);
    // In multi-window mode the content is padded by the status bar height; otherwise, with
    // on-screen navigation buttons, the toolbar margins are adjusted.
    if (SmugDisplayUtils.isInMultiWindowMode(baseActivity)) {
      view.setPadding(0, getBaseActivity().getResources().getDimensionPixelSize(R.dimen.statusbar_height), 0, 0);
    } else if ((SmugDisplayUtils.getSoftButtonsSize().x > 0) && (toolbar != null)) {
      SmugDisplayUtils.setViewMarginForUI(toolbar);
    }
    viewPager.requestFocus();
    final View captionLayout = view.findViewById(R.id.captionLayout);
    captionLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Only reacts while the short caption is mostly visible, so a tap while it is faded out
        // does not open the full caption.
        if (captionLayout.getAlpha() > 0.5F) {
          SmugLightboxFragment.this.showFullCaption(viewPager.getCurrentItem());
        }
      }
    });
    final View innerCaptionLayout = view.findViewById(R.id.innerCaptionLayout);
    final View fullCaptionLayout = view.findViewById(R.id.fullCaptionLayout);
    fullCaptionLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        SmugLightboxFragment.this.hideFullCaption();
      }
    });
    view.findViewById(R.id.innerFullCaptionLayout).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        SmugLightboxFragment.this.hideFullCaption();
      }
    });
    final View buyLayout = view.findViewById(R.id.buyLayout);
    // The insets listener is not installed when SmugConstants.AMAZON_DEVICE is set.
    if (!SmugConstants.AMAZON_DEVICE) {
      ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener()
      {
        @Override
        public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets)
        {
          if ((SmugDisplayUtils.getSoftButtonsSize().x > 0) && (SmugLightboxFragment.this.isLightsOn()))
          {
            SmugBaseActivity activity = SmugLightboxFragment.this.getBaseActivity();
            if (activity != null)
            {
              Toolbar actionBarToolbar = (Toolbar)activity.findViewById(R.id.actionbar);
              if (actionBarToolbar != null) {
                SmugDisplayUtils.setViewMarginForUI(actionBarToolbar);
              }
            }
          }
          // Cutout margins are applied only from API 28, where display cutouts are reported.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
          {
            DisplayCutoutCompat displayCutout = insets.getDisplayCutout();
            if (displayCutout != null)
            {
              SmugDisplayUtils.applyCutoutMargins(innerCaptionLayout, displayCutout);
              SmugDisplayUtils.applyCutoutMargins(fullCaptionLayout, displayCutout);
            }
          }
          SmugDisplayUtils.applyWindowInsets(buyLayout, insets);
          SmugDisplayUtils.applyWindowInsets(innerCaptionLayout, insets);
          SmugDisplayUtils.applyWindowInsets(fullCaptionLayout, insets);
          // After the insets reset the margins, the tags are cleared so
          // adjustBottomMarginForBuyButton adds the button height again on top of the new margins
          // instead of assuming it is still there.
          innerCaptionLayout.setTag(R.id.lightbox_buy_button_margin_added, null);
          fullCaptionLayout.setTag(R.id.lightbox_buy_button_margin_added, null);
          SmugLightboxFragment.this.adjustBottomMarginForBuyButton(innerCaptionLayout);
          SmugLightboxFragment.this.adjustBottomMarginForBuyButton(fullCaptionLayout);
          return ViewCompat.onApplyWindowInsets(v, insets);
        }
      });
    }
    // A photo edit that was waiting for the replace-or-new choice before recreation gets its
    // dialog again.
    if (this.mPendingPhotoEditUri != null) {
      showReplaceMessage();
    }
    return view;
  }
  
  /**
   * Detaches the bottom sheet listener so the sheet cannot call into a destroyed view (onResume
   * reattaches it), unregisters the page callback, and clears the adapter before the view goes
   * away.
   */
  @Override
  public void onDestroyView()
  {
    SmugBaseActivity baseActivity = getBaseActivity();
    if (baseActivity != null)
    {
      SmugBottomSheetDialogFragment fragment = (SmugBottomSheetDialogFragment)baseActivity.getSupportFragmentManager().findFragmentByTag(SmugBottomSheetDialogFragment.TAG);
      if (fragment != null)
      {
        SmugBottomSheet bottomSheet = fragment.getBottomSheet();
        if (bottomSheet != null) {
          bottomSheet.setListener(null);
        }
      }
    }
    ViewPager2 viewPager = getViewPager();
    if (viewPager != null)
    {
      if (this.mOnPageChangeListener != null) {
        viewPager.unregisterOnPageChangeCallback(this.mOnPageChangeListener);
      }
      viewPager.setAdapter(null);
    }
    super.onDestroyView();
  }
  
  /**
   * Undoes onAttach: removes the mediator listener, unregisters the stop receiver, and leaves full
   * screen unless in selection mode.
   */
  @Override
  public void onDetach()
  {
    SMDataMediator.removeReferenceListener(this);
    if (getBaseActivity() != null)
    {
      if (this.mStopSlideshowReceiver != null)
      {
        LocalBroadcastManager.getInstance(getBaseActivity()).unregisterReceiver(this.mStopSlideshowReceiver);
        this.mStopSlideshowReceiver = null;
      }
      if (!isSelectionMode()) {
        SmugDisplayUtils.fullScreenOff(getBaseActivity());
      }
    }
    super.onDetach();
  }
  
  /**
   * Jumps without animation to the first page whose ImageUri equals the trimmed URI; no match
   * leaves the page unchanged.
   */
  public void onNewPhotoUploaded(String uri)
  {
    SmugLightboxViewHolder.Adapter adapter = getAdapter();
    if (adapter != null)
    {
      String trimmedUri = SmugNodeOperations.trimURI(uri);
      List<SmugResourceReference> children = adapter.getChildren();
      for (int i = 0; i < children.size(); i++) {
        if (trimmedUri.equals(children.get(i).getString("ImageUri")))
        {
          getViewPager().setCurrentItem(i, false);
          break;
        }
      }
    }
  }
  
  /**
   * Starts a check of the entered download password for the current album; the result reaches
   * onTaskPostExecute, which exports on success.
   */
  @Override
  public boolean onPasswordDialog(final int position, final String password)
  {
    showProgressBar();
    launchTask(new SmugDownloadPasswordTask(getAlbum(), password), SmugDownloadPasswordTask.FRAGMENT_TAG);
    return true;
  }
  
  @Override
  public boolean onPasswordDialogCancel()
  {
    return false;
  }
  
  /**
   * The resume flag must be written before stopSlideshow(true), which clears mSlideshow; passing
   * true keeps slideshow.stopped unset and the activity open, so onResume can restart the show.
   */
  @Override
  public void onPause()
  {
    if (isSlideshowRunning()) {
      getRetainedData().putBoolean("slideshow.resume", true);
    }
    getRetainedData().putBoolean("lights.on", isLightsOn());
    stopSlideshow(true);
    hideProgressBar();
    SmugAnalyticsUtil.ScreenName screenName;
    if (isSearchLightbox()) {
      screenName = SmugAnalyticsUtil.ScreenName.SEARCH_LIGHTBOX;
    } else {
      screenName = SmugAnalyticsUtil.ScreenName.LIGHTBOX;
    }
    SmugAnalyticsUtil.rotationChangeEvent(this, getCurrentImage(), screenName, getNickName());
    SmugBaseActivity baseActivity = getBaseActivity();
    if ((this.mCartReceiver != null) && (baseActivity != null))
    {
      LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(this.mCartReceiver);
      this.mCartReceiver = null;
    }
    super.onPause();
  }
  
  /**
   * Menu items are adjusted only when a pager with an adapter exists and the menu has a share item
   * or the fragment is in selection mode; otherwise every item is hidden.
   */
  @Override
  public void onPrepareOptionsMenu(Menu menu)
  {
    ViewPager2 viewPager = getViewPager();
    MenuItem shareItem = menu.findItem(R.id.menu_share);
    if ((viewPager != null) && (viewPager.getAdapter() != null) && ((isSelectionMode()) || (shareItem != null)))
    {
      if (isSelectionMode())
      {
        // In selection mode only the checkbox icon changes, checked when the current image's Uri
        // is in the selection map.
        List<String> selected = this.mSelectionMap.get(this.mSelectionAlbum);
        if (selected != null)
        {
          SmugResourceReference currentImage = getCurrentImage();
          MenuItem selectedItem = menu.findItem(R.id.menu_selected);
          int indicator;
          if (SmugLocalChooserActivity.isSelected(this.mSelectionMap, currentImage.getString("Uri"))) {
            indicator = R.drawable.ic_check_box_focus;
          } else {
            indicator = R.drawable.ic_check_box_normal;
          }
          ((ImageView)selectedItem.getActionView().findViewById(R.id.selectedIndicator)).setImageResource(indicator);
        }
        return;
      }
      SmugBaseActivity baseActivity = getBaseActivity();
      if ((baseActivity instanceof SmugCastActivity)) {
        ((SmugCastActivity)baseActivity).prepareCastButton(menu);
      }
      // For a visitor, or an owner viewing someone else's node, sharing follows the album's share
      // permission; processing or archived images hide it regardless.
      if ((!isAuthenticatedUser()) || (getNodeOwnerNickName() != null))
      {
        SmugResourceReference album = getAlbum();
        menu.findItem(R.id.menu_share).setVisible(AlbumDataMediator.canShare(album));
      }
      SmugResourceReference currentImage = getCurrentImage();
      if (ImageDataMediator.isProcessing(currentImage)) {
        menu.findItem(R.id.menu_share).setVisible(false);
      }
      if (ImageDataMediator.isArchived(currentImage)) {
        menu.findItem(R.id.menu_share).setVisible(false);
      }
      if (!SmugSystemUtils.isConnected()) {
        menu.findItem(R.id.menu_overflow_icon).setVisible(false);
      }
      // The slideshow menu item is always hidden here; slideshows start from the overflow sheet.
      menu.findItem(R.id.menu_slideshow).setVisible(false);
      prepareCartMenuItem(menu, SmugAnalyticsUtil.ScreenName.LIGHTBOX);
      super.onPrepareOptionsMenu(menu);
      return;
    }
    int size = menu.size();
    for (int i = 0; i < size; i++) {
      menu.getItem(i).setVisible(false);
    }
  }
  
  /**
   * Handles the overflow, selection toggle, share, share-link and slideshow items, and passes
   * everything else to the base class.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    ViewPager2 viewPager = getViewPager();
    int itemId = item.getItemId();
    if (itemId == R.id.menu_overflow_icon)
    {
      SmugAnalyticsUtil.actionBarButtonClick(getNickName(), isSearchLightbox() ? SmugAnalyticsUtil.ScreenName.SEARCH_LIGHTBOX : SmugAnalyticsUtil.ScreenName.LIGHTBOX, "More", getCurrentImage());
      showOverflowBottomSheet();
      return true;
    }
    if (itemId == R.id.menu_selected)
    {
      // Toggles the current image's Uri in this album's list. In single-image mode selecting
      // clears the list first, so picking B after A leaves just B; deselecting goes through
      // SmugLocalChooserActivity.deselect.
      if (getAdapter() != null)
      {
        String uri = getCurrentImage().getString("Uri");
        List<String> selected = this.mSelectionMap.get(this.mSelectionAlbum);
        if (SmugLocalChooserActivity.isSelected(this.mSelectionMap, uri))
        {
          SmugLocalChooserActivity.deselect(this.mSelectionMap, uri);
        }
        else
        {
          if (this.mSingleImageSelection) {
            selected.clear();
          }
          selected.add(uri);
        }
        getBaseActivity().invalidateOptionsMenu();
        evaluateNextButton();
      }
      return true;
    }
    if (itemId == R.id.menu_share)
    {
      if (getAdapter() != null)
      {
        SmugResourceReference currentImage = getCurrentImage();
        launchTask(new SmugShareImageTask(getAccount(), currentImage, SmugImageUrlSize.DISPLAY, getAlbum(), SmugAnalyticsUtil.ScreenName.LIGHTBOX), SmugShareImageTask.FRAGMENT_TAG);
      }
      sendActionBarClickEvent("Social Share");
      return true;
    }
    if (itemId == R.id.menu_share_url)
    {
      shareUrlLink();
      sendActionBarClickEvent("Share Link");
      return true;
    }
    // The current page is stored in retained data before starting.
    if (itemId == R.id.menu_slideshow)
    {
      if (viewPager != null) {
        getRetainedData().putInt("position", viewPager.getCurrentItem());
      }
      startSlideshow(true);
      if (getAdapter() != null) {
        SmugAnalyticsUtil.slideshowStart(isSearchLightbox() ? SmugAnalyticsUtil.ScreenName.SEARCH_LIGHTBOX : SmugAnalyticsUtil.ScreenName.LIGHTBOX, getCurrentImage());
      }
      sendActionBarClickEvent("Slideshow");
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * Shows the next button only when something is selected and labels it for a single pick, one
   * upload, or a formatted count, so 3 selected reads as the plural label with 3. When the button
   * changes between visible and gone while an adapter exists, every page is rebound.
   */
  private void evaluateNextButton()
  {
    Button nextButton = this.mNextButton;
    if (nextButton != null)
    {
      int visibility = nextButton.getVisibility();
      int selectionCount = SmugLocalChooserActivity.getSelectionCount(this.mSelectionMap);
      boolean refreshAdapter = false;
      if (selectionCount <= 0)
      {
        this.mNextButton.setVisibility(View.GONE);
        if ((visibility == View.VISIBLE) && (getAdapter() != null)) {
          refreshAdapter = true;
        }
      }
      else
      {
        if (this.mSingleImageSelection) {
          this.mNextButton.setText(R.string.chooser_pick_single_photo);
        } else if (selectionCount == 1) {
          this.mNextButton.setText(R.string.chooser_upload_photo);
        } else {
          this.mNextButton.setText(String.format(getResources().getString(R.string.chooser_upload_photos), selectionCount));
        }
        this.mNextButton.setVisibility(View.VISIBLE);
        if ((visibility == View.GONE) && (getAdapter() != null)) {
          refreshAdapter = true;
        }
      }
      // Posted to the button's queue so the rebinding runs after the current click or layout pass,
      // and it checks again for an adapter because the view may be gone by then.
      if (refreshAdapter) {
        this.mNextButton.post(new Runnable()
        {
          @Override
          public void run()
          {
            if (SmugLightboxFragment.this.getAdapter() != null) {
              SmugLightboxFragment.this.getAdapter().notifyDataSetChanged();
            }
          }
        });
      }
    }
  }
  
  private void onNextButton()
  {
    handleSelectionLightboxClose("Select Photos", 1);
  }
  
  /**
   * Reports the close, then finishes the activity with the given result code
   * (RESULT_SELECTION_BACK or RESULT_SELECTION_NEXT) and the selection map as an extra.
   */
  private void handleSelectionLightboxClose(String reason, int result)
  {
    sendUploadLightboxClose(reason);
    Intent intent = new Intent();
    intent.putExtra("selection.map", this.mSelectionMap);
    getBaseActivity().setResult(result, intent);
    getBaseActivity().finish();
  }
  
  /**
   * Reports the reason, the number of distinct images viewed, and the change in this album's
   * selection count since opening.
   */
  private void sendUploadLightboxClose(String reason)
  {
    if (this.mSelectionMap != null)
    {
      List<String> selected = this.mSelectionMap.get(this.mSelectionAlbum);
      SmugAnalyticsUtil.uploadLightboxClose(reason, this.mViewedImages.size(), selected.size() - this.mInitialNumberSelected);
    }
  }
  
  private void sendActionBarClickEvent(String actionBarLabel)
  {
    SmugAnalyticsUtil.actionBarButtonClick(getNickName(), isSearchLightbox() ? SmugAnalyticsUtil.ScreenName.SEARCH_LIGHTBOX : SmugAnalyticsUtil.ScreenName.LIGHTBOX, actionBarLabel, getCurrentImage());
  }
  
  /**
   * Acts only in photo-stream mode or when the change is for this page's album. The adapter is
   * changed on the main looper whatever thread calls in, and when it reports true the activity is
   * finished.
   */
  @Override
  public void onReferencesChanged(Resource.Type type, int parent, final List<SmugResourceReference> removed, final List<SmugResourceReference> modified, List<SmugResourceReference> inserted)
  {
    SmugResourceReference album = getAlbum();
    if ((this.mPhotoStreamScope != null) || ((album != null) && (parent == album.getId()) && (type.equals(Resource.Type.Album))))
    {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          SmugLightboxViewHolder.Adapter adapter = SmugLightboxFragment.this.getAdapter();
          if ((adapter != null) && (adapter.onReferencesChanged(removed, modified)))
          {
            SmugBaseActivity baseActivity = SmugLightboxFragment.this.getBaseActivity();
            if (baseActivity != null) {
              baseActivity.finish();
            }
          }
        }
      });
    }
  }
  
  /**
   * Runs the chosen overflow action and logs it; every handled item returns true and unknown items
   * return false.
   */
  @Override
  public boolean onSheetItemClick(SmugBottomSheet.ItemType itemType)
  {
    SmugAnalyticsUtil.ScreenName screenName;
    if (isSearchLightbox()) {
      screenName = SmugAnalyticsUtil.ScreenName.SEARCH_LIGHTBOX;
    } else {
      screenName = SmugAnalyticsUtil.ScreenName.LIGHTBOX;
    }
    switch (itemType)
    {
    case SHARE_LINK: 
      shareUrlLink();
      SmugAnalyticsUtil.actionBarMenuClick(screenName, "Share Link", "Lightbox", getAlbum(), getCurrentImage());
      return true;
    case PLAY_SLIDESHOW: 
    {
      ViewPager2 viewPager = getViewPager();
      if (viewPager != null) {
        getRetainedData().putInt("position", viewPager.getCurrentItem());
      }
      startSlideshow(true);
      SmugAnalyticsUtil.actionBarMenuClick(screenName, "Slideshow", "Lightbox", getAlbum(), getCurrentImage());
      return true;
    }
    case INFO: 
      showInfo();
      return true;
    case EDIT_DETAILS: 
      startEditSettings();
      SmugAnalyticsUtil.actionBarMenuClick(screenName, "Edit Details", "Lightbox", getAlbum(), getCurrentImage());
      return true;
    case EDIT_PHOTO: 
      startEditPhoto();
      SmugAnalyticsUtil.actionBarMenuClick(screenName, "Edit Photo", "Lightbox", getAlbum(), getCurrentImage());
      return true;
    case SAVE_TO_DEVICE: 
      onExport();
      SmugAnalyticsUtil.actionBarMenuClick(screenName, "Export", "Lightbox", getAlbum(), getCurrentImage());
      return true;
    case DELETE: 
      showDeletePhotoDialog();
      SmugAnalyticsUtil.actionBarMenuClick(screenName, "Delete", "Lightbox", getAlbum(), getCurrentImage());
      return true;
    case COLLECT: 
      SmugAnalyticsUtil.actionBarMenuClick(screenName, "Collect", "Lightbox", getAlbum(), getCurrentImage());
      SmugAnalyticsUtil.collectMoveStart(getAccount().getNickName(), "Photos", "Lightbox", 1, getCurrentImage(), false);
      launchMoveCollectAlbumChooser(false);
      return true;
    case MOVE: 
      SmugAnalyticsUtil.actionBarMenuClick(screenName, "Move", "Lightbox", getAlbum(), getCurrentImage());
      SmugAnalyticsUtil.collectMoveStart(getAccount().getNickName(), "Photos", "Lightbox", 1, getCurrentImage(), true);
      launchMoveCollectAlbumChooser(true);
      return true;
    // Without an album for this page, the image's ImageAlbum is loaded into the database first and
    // the album opens when that task finishes.
    case VIEW_SOURCE_GALLERY: 
    {
      SmugResourceReference album = getAlbum();
      SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.LIGHTBOX, "View Source Gallery", "Lightbox", album, getCurrentImage());
      if (album == null)
      {
        String imageAlbum = getCurrentImage().getString("ImageAlbum");
        showProgressBar();
        launchTask(new SmugLoadNodeIntoDatabaseTask(getAccount(), imageAlbum, getPosition()), SmugLoadNodeIntoDatabaseTask.FRAGMENT_TAG);
      }
      else
      {
        SmugAlbumActivity.startActivity(getBaseActivity(), album.getString("NickName"), album.getString("Title"), album.getId(), album.getString("Uri"), false);
      }
      return true;
    }
    // Creates a story from the current image alone behind a modal progress, finished in
    // onTaskPostExecute.
    case CREATE_STORY: 
    {
      SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.LIGHTBOX, "Create Story", "Lightbox", getAlbum(), getCurrentImage());
      List<SmugResourceReference> images = new ArrayList<>();
      images.add(getCurrentImage());
      showModalProgress(SmugApplication.getStaticContext().getResources().getString(R.string.progress_creating_story));
      launchTask(new SmugCreateStoryTask(getAccount(), images), SmugCreateStoryTask.FRAGMENT_TAG);
      return true;
    }
    default: 
      return false;
    }
  }
  
  /**
   * The move and collect variants differ only in the action and its label; both open the gallery
   * chooser for one photo with the current album.
   */
  protected void launchMoveCollectAlbumChooser(boolean move)
  {
    Activity activity = getBaseActivity();
    if (activity != null)
    {
      SmugChooserData data;
      if (move)
      {
        data = new SmugChooserData(SmugChooserData.TYPE.GALLERY, SmugChooserData.ACTION.MOVE, activity.getString(R.string.chooser_move_action), 1, getAlbum());
        data.mAnalyticStartLocation = "Lightbox";
        data.mAnalyticType = "Photos";
      }
      else
      {
        data = new SmugChooserData(SmugChooserData.TYPE.GALLERY, SmugChooserData.ACTION.COLLECT, activity.getString(R.string.chooser_collect_action), 1, getAlbum());
        data.mAnalyticStartLocation = "Lightbox";
        data.mAnalyticType = "Photos";
      }
      SmugChooserActivity.startChooserActivity(activity, data, "Gallery", -1, null);
    }
  }
  
  /**
   * Hides the progress bar, then either shows the task's error or handles its result by task type,
   * each handled type returning early and any other going to the base class.
   */
  @Override
  public void onTaskPostExecute(final SmugBaseTask task)
  {
    hideProgressBar();
    if (task.getError() != null)
    {
      showErrorFragment(task.getError());
      // A failed delete also hides the spinner onDialogYes showed on the current page.
      if ((task instanceof SmugDeleteImageTask))
      {
        ViewPager2 viewPager = getViewPager();
        SmugLightboxViewHolder.Adapter adapter = getAdapter();
        if ((viewPager != null) && (adapter != null))
        {
          ProgressBar progressBar = adapter.getProgressBarForResource(viewPager.getCurrentItem());
          if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
          }
        }
      }
    }
    else
    {
      final SmugBaseActivity baseActivity = getBaseActivity();
      // Loaded images become the adapter, with the album taken from the task.
      if ((task instanceof SmugLoadImagesTask))
      {
        SmugLoadImagesTask loadImagesTask = (SmugLoadImagesTask)task;
        SmugResourceReference album = loadImagesTask.getAlbum();
        setAdapter(new SmugLightboxViewHolder.Adapter(loadImagesTask.getResult(), this, getAccount(), album));
        return;
      }
      // Slideshow start is two steps: this task returns the albums, then the adapter task is built
      // from them plus the cached images, with the retained random flag.
      if ((task instanceof SmugStartSlideshowTask))
      {
        List<SmugResourceReference> albums = ((SmugStartSlideshowTask)task).getResult();
        List<SmugResourceReference> images = SmugLightboxActivity.removeImages(getArguments().getInt("image.cacheid"));
        boolean random = getRetainedData().getBoolean("slideshow.random");
        showProgressBar();
        launchTask(new SmugCreateSlideshowAdapterTask(images, this, getAccount(), albums, random), SmugCreateSlideshowAdapterTask.FRAGMENT_TAG);
        return;
      }
      if ((task instanceof SmugCreateSlideshowAdapterTask))
      {
        SmugLightboxViewHolder.Adapter adapter = ((SmugCreateSlideshowAdapterTask)task).getResult();
        // An empty slideshow shows a toast and finishes the activity instead of starting.
        if ((adapter.getCurrentList() == null) || (adapter.getCurrentList().size() == 0))
        {
          SmugToastUtils.showSmallToast(baseActivity, R.string.slideshow_empty);
          baseActivity.finish();
          return;
        }
        setAdapter(adapter);
        startSlideshow(false);
        return;
      }
      if ((task instanceof SmugShareImageTask))
      {
        ((SmugShareImageTask)task).share(baseActivity);
        return;
      }
      // After a delete the title is refreshed for the page now current and a success snackbar is
      // shown.
      if ((task instanceof SmugDeleteImageTask))
      {
        dismissModalProgress();
        ViewPager2 viewPager = getViewPager();
        if (viewPager != null) {
          updateXOfY(viewPager, viewPager.getCurrentItem());
        }
        SmugAnalyticsUtil.showSnackBar(SmugAnalyticsUtil.ScreenName.LIGHTBOX, getCurrentImage(), "Delete");
        SmugSnackbarUtils.INSTANCE.show(getViewPager(), R.string.delete_photo_success, null, false);
        return;
      }
      if ((task instanceof SmugLoadEXIFTask))
      {
        ((SmugLoadEXIFTask)task).showEXIFInfo(baseActivity);
        return;
      }
      if ((task instanceof SmugMoveCollectImagesTask))
      {
        dismissModalProgress();
        int message;
        if (((SmugMoveCollectImagesTask)task).isMove())
        {
          SmugAnalyticsUtil.showSnackBar(SmugAnalyticsUtil.ScreenName.LIGHTBOX, getAlbum(), "Photo Move");
          message = R.string.move_photo_success;
        }
        else
        {
          SmugAnalyticsUtil.showSnackBar(SmugAnalyticsUtil.ScreenName.LIGHTBOX, getAlbum(), "Collect");
          message = R.string.collect_photo_success;
        }
        // The undo reuses the finished task's undo task, with the matching progress text and
        // analytics.
        SmugSnackbarUtils.INSTANCE.show(getViewPager(), message, new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            SmugMoveCollectImagesTask moveCollectTask = (SmugMoveCollectImagesTask)task;
            if (moveCollectTask.isMove())
            {
              SmugAnalyticsUtil.snackBarUndo(SmugAnalyticsUtil.ScreenName.LIGHTBOX, SmugLightboxFragment.this.getAlbum(), "Photo Move");
              SmugLightboxFragment.this.showModalProgress(baseActivity.getString(R.string.progress_move_photo));
            }
            else
            {
              SmugAnalyticsUtil.snackBarUndo(SmugAnalyticsUtil.ScreenName.LIGHTBOX, SmugLightboxFragment.this.getAlbum(), "Collect");
              SmugLightboxFragment.this.showModalProgress(baseActivity.getString(R.string.progress_collect_photo));
            }
            SmugLightboxFragment.this.launchTask(moveCollectTask.getUndoTask(), SmugMoveCollectImagesTask.FRAGMENT_TAG);
          }
        }, false);
        return;
      }
      if ((task instanceof SmugDownloadPasswordTask))
      {
        SmugDownloadPasswordTask passwordTask = (SmugDownloadPasswordTask)task;
        // A correct password is stored encoded under a key built from the album Uri and the export
        // runs. A wrong password that came from storage is removed and onExport runs again, now
        // asking the user; a wrong typed password shows an error.
        if (passwordTask.getResult().booleanValue())
        {
          SmugPreferences.edit("album.download.password." + getAlbum().getString("Uri"), SmugCryptoUtils.encodeLocalPassword(passwordTask.getPassword()));
          onExportAfterChecksPass();
        }
        else if (SmugPreferences.getString("album.download.password." + getAlbum().getString("Uri")) != null)
        {
          SmugPreferences.remove("album.download.password." + getAlbum().getString("Uri"));
          onExport();
        }
        else
        {
          showErrorFragment(new SmugError(R.string.error_invalidpassword, 0));
        }
        return;
      }
      // A finished update, such as the edit-details undo, is turned back into the same bundle
      // shape onEditDetailsClose reads.
      if ((task instanceof SmugUpdateResourceTask))
      {
        dismissModalProgress();
        Resource resource = ((SmugUpdateResourceTask)task).resource;
        if (resource != null)
        {
          Bundle bundle = new Bundle();
          bundle.putString("Title", resource.get("Title"));
          bundle.putString("Caption", resource.get("Caption"));
          bundle.putString("Keywords", resource.get("Keywords"));
          bundle.putDouble("Latitude", resource.getDecimal("Latitude"));
          bundle.putDouble("Longitude", resource.getDecimal("Longitude"));
          onEditDetailsClose(bundle);
        }
        return;
      }
      // Opens the album that VIEW_SOURCE_GALLERY had to load first.
      if ((task instanceof SmugLoadNodeIntoDatabaseTask))
      {
        SmugResourceReference album = ((SmugLoadNodeIntoDatabaseTask)task).getResult();
        SmugAlbumActivity.startActivity(getBaseActivity(), album.getString("NickName"), album.getString("Title"), album.getId(), album.getString("Uri"), false);
        return;
      }
      if ((task instanceof SmugCreateStoryTask))
      {
        dismissModalProgress();
        ((SmugCreateStoryTask)task).handleStoryCreated(baseActivity);
        return;
      }
      super.onTaskPostExecute(task);
    }
  }
  
  public SmugLightboxViewHolder.Adapter getAdapter()
  {
    ViewPager2 viewPager = getViewPager();
    if (viewPager != null) {
      return (SmugLightboxViewHolder.Adapter)viewPager.getAdapter();
    }
    return null;
  }
  
  /**
   * The album is looked up for the current page through the adapter, and is null without a pager
   * or adapter.
   */
  public SmugResourceReference getAlbum()
  {
    ViewPager2 viewPager = getViewPager();
    SmugLightboxViewHolder.Adapter adapter = getAdapter();
    if ((viewPager != null) && (adapter != null)) {
      return adapter.getAlbum(viewPager.getCurrentItem());
    }
    return null;
  }
  
  /**
   * Returns null without a pager or when the current index is past the end of the list, as with an
   * empty adapter.
   */
  public SmugResourceReference getCurrentImage()
  {
    ViewPager2 viewPager = getViewPager();
    if (viewPager != null)
    {
      List<SmugResourceReference> children = getChildren();
      int currentItem = viewPager.getCurrentItem();
      if (children.size() > currentItem) {
        return children.get(currentItem);
      }
    }
    return null;
  }
  
  public int getPosition()
  {
    ViewPager2 viewPager = getViewPager();
    if (viewPager != null) {
      return viewPager.getCurrentItem();
    }
    return 0;
  }
  
  @Override
  public SmugResourceReference getNodeResourceRef()
  {
    return getCurrentImage();
  }
  
  /**
   * Without an adapter a new empty list is returned, so callers can check its size without a null
   * check.
   */
  @Override
  public List<SmugResourceReference> getChildren()
  {
    SmugLightboxViewHolder.Adapter adapter = getAdapter();
    if (adapter != null) {
      return adapter.getChildren();
    }
    return new ArrayList<>();
  }
  
  /**
   * The tag combines FRAGMENT_TAG with the node URI, giving each node its own tag.
   */
  @Override
  public String getTagName()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(FRAGMENT_TAG);
    builder.append(getURI());
    return builder.toString();
  }
  
  /**
   * Null until the fragment has a view, which is why most methods check it first.
   */
  public ViewPager2 getViewPager()
  {
    View view = getView();
    if (view != null) {
      return (ViewPager2)view.findViewById(R.id.view_pager);
    }
    return null;
  }
  
  /**
   * Brings the short caption back from 0.33 alpha to full while the background mask fades out and
   * the full caption slides down by the view's height and fades.
   */
  public void hideFullCaption()
  {
    View view = getView();
    if (view != null)
    {
      int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
      View captionLayout = view.findViewById(R.id.captionLayout);
      View fullCaptionLayout = view.findViewById(R.id.fullCaptionLayout);
      View backgroundMask = view.findViewById(R.id.caption_bg_mask);
      captionLayout.setVisibility(View.VISIBLE);
      captionLayout.setAlpha(0.33F);
      AccelerateInterpolator interpolator = new AccelerateInterpolator();
      ViewPropertyAnimator animator = backgroundMask.animate();
      animator.setDuration(duration).setInterpolator(interpolator).alpha(0.0F).start();
      fullCaptionLayout.animate().setDuration(duration).setInterpolator(interpolator).alpha(0.0F).translationY(view.getHeight()).start();
      captionLayout.animate().setDuration(duration).setInterpolator(interpolator).alpha(1.0F).start();
    }
  }
  
  /**
   * Counts as showing only when visible at exactly full alpha, so a caption mid-animation reports
   * false.
   */
  public boolean isFullCaptionShowing()
  {
    View view = getView();
    boolean showing = false;
    if (view != null)
    {
      View fullCaptionLayout = view.findViewById(R.id.fullCaptionLayout);
      if ((fullCaptionLayout.getVisibility() == View.VISIBLE) && (fullCaptionLayout.getAlpha() == 1.0F)) {
        showing = true;
      }
    }
    return showing;
  }
  
  /**
   * A tap on a page shows or hides the controls around the photo.
   */
  public void onAdapterItemClick()
  {
    if (isLightsOn()) {
      lightsOut();
    } else {
      lightsOn();
    }
  }

  /**
   * False whenever the fragment has no view.
   */
  public boolean isLightsOn()
  {
    ViewPager2 viewPager = getViewPager();
    return (viewPager != null) && (SmugDisplayUtils.isLightsOn(viewPager));
  }
  
  public boolean isSlideshowRunning()
  {
    return this.mSlideshow != null;
  }
  
  /**
   * Hides the buy button, the system controls and the top scrim, and fades the caption out;
   * selection mode is left alone.
   */
  public void lightsOut()
  {
    if (isSelectionMode()) {
      return;
    }
    this.mBuyButton.setVisibility(View.GONE);
    if (getView() != null)
    {
      ViewPager2 viewPager = getViewPager();
      SmugDisplayUtils.lightsOut(getBaseActivity(), viewPager, Integer.valueOf(R.id.topScrim));
      animateCaption(false);
      viewPager.requestFocus();
    }
  }
  
  /**
   * Shows the buy button when allowed, the scrim, a fading-in caption and the controls, then
   * records lights.on true in retained data; the buy button check here sends its analytics.
   */
  public void lightsOn()
  {
    if (isSelectionMode()) {
      return;
    }
    if (shouldShowBuyButton(true)) {
      this.mBuyButton.setVisibility(View.VISIBLE);
    }
    View view = getView();
    if (view != null)
    {
      ViewPager2 viewPager = getViewPager();
      view.findViewById(R.id.topScrim).setVisibility(View.VISIBLE);
      updateShortCaption(viewPager.getCurrentItem(), true);
      SmugDisplayUtils.lightsOn(getBaseActivity(), viewPager, Integer.valueOf(R.id.topScrim), false);
      updateXOfY(viewPager, viewPager.getCurrentItem());
      getRetainedData().putBoolean("lights.on", true);
    }
  }
  
  /**
   * Visibility is set only when the animation ends or is cancelled, and a finished animation also
   * recomputes the inner caption's buy-button margin.
   */
  private void animateCaption(final boolean shouldShow)
  {
    final View view = getView();
    if (view != null)
    {
      final View captionLayout = view.findViewById(R.id.captionLayout);
      float alpha = shouldShow ? 1.0F : 0.0F;
      SmugDisplayUtils.animateViewWithYTransAndAlpha(getBaseActivity().getResources(), captionLayout, null, 50, alpha, new AnimatorListenerAdapter()
      {
        @Override
        public void onAnimationCancel(Animator animation)
        {
          captionLayout.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }
        
        @Override
        public void onAnimationEnd(Animator animation)
        {
          SmugLightboxFragment.this.adjustBottomMarginForBuyButton(view.findViewById(R.id.innerCaptionLayout));
          captionLayout.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }
      });
    }
  }
  
  /**
   * Sets the action bar title to an empty string whatever page is given.
   */
  private void updateXOfY(ViewPager2 viewPager, int selection)
  {
    if (getBaseActivity() != null) {
      getBaseActivity().getSupportActionBar().setTitle("");
    }
  }
  
  /**
   * Handles only request 56, the code onExportForEdit starts the editor with, and only a finished
   * export carrying both source and result URIs; every result still reaches the base class.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if ((requestCode == 56) && (data != null))
    {
      EditorSDKResult result = new EditorSDKResult(data);
      if (result.getResultStatus() == EditorSDKResult.Status.EXPORT_DONE)
      {
        SmugAnalyticsUtil.photoEditorSdkExport(getAccount());
        Uri sourceUri = result.getSourceUri();
        Uri resultUri = result.getResultUri();
        if ((sourceUri != null) && (resultUri != null)) {
          onEditorResult(resultCode, sourceUri, resultUri);
        }
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  /**
   * Inflates the chooser menu in selection mode and the lightbox menu otherwise; a cast button is
   * added when the activity supports casting.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    if (isSelectionMode())
    {
      inflater.inflate(R.menu.fragment_lightbox_chooser_menu, menu);
      final MenuItem selectedItem = menu.findItem(R.id.menu_selected);
      // The checkbox is a custom action view, which receives the click itself, so the click is
      // forwarded to onOptionsItemSelected.
      selectedItem.getActionView().setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          SmugLightboxFragment.this.onOptionsItemSelected(selectedItem);
        }
      });
    }
    else
    {
      inflater.inflate(R.menu.fragment_lightbox_menu, menu);
      SmugBaseActivity baseActivity = getBaseActivity();
      if ((baseActivity instanceof SmugCastActivity))
      {
        SmugCastActivity castActivity = (SmugCastActivity)baseActivity;
        String nickName = getNickName();
        SmugAnalyticsUtil.ScreenName screenName;
        if (isSearchLightbox()) {
          screenName = SmugAnalyticsUtil.ScreenName.SEARCH_LIGHTBOX;
        } else {
          screenName = SmugAnalyticsUtil.ScreenName.LIGHTBOX;
        }
        castActivity.createCastButton(menu, nickName, screenName, getCurrentImage());
      }
    }
  }
  
  /**
   * Backing out of the replace dialog drops the pending edit.
   */
  @Override
  public boolean onDialogBack(int id)
  {
    if (id == DIALOG_REPLACE)
    {
      this.mPendingPhotoEditUri = null;
      return true;
    }
    return false;
  }
  
  @Override
  public boolean onDialogNegative(int id)
  {
    // This branch uploads with the current ImageUri, so the edit
    // replaces that image.
    if (id == DIALOG_REPLACE)
    {
      SmugAnalyticsUtil.completePhotoEdit(getAccount(), getCurrentImage(), "Replace");
      SmugProgressActivity.startUploadReplaceProgressActivity(getBaseActivity(), getNickName(), getAlbum(), getCurrentImage().getString("ImageUri"), Uri.parse(this.mPendingPhotoEditUri), getCurrentImage().getString("FileName"));
      this.mPendingPhotoEditUri = null;
      return true;
    }
    return false;
  }
  
  @Override
  public boolean onDialogNeutral(int id)
  {
    if (id == DIALOG_REPLACE) {
      this.mPendingPhotoEditUri = null;
    }
    return false;
  }
  
  /**
   * Uploads the edited image as a new image, with no ImageUri to replace, keeping the current file
   * name.
   */
  @Override
  public boolean onDialogPostive(int id)
  {
    if (id == DIALOG_REPLACE)
    {
      SmugAnalyticsUtil.completePhotoEdit(getAccount(), getCurrentImage(), "New");
      SmugProgressActivity.startUploadReplaceProgressActivity(getBaseActivity(), getNickName(), getAlbum(), null, Uri.parse(this.mPendingPhotoEditUri), getCurrentImage().getString("FileName"));
      this.mPendingPhotoEditUri = null;
      return true;
    }
    return false;
  }
  
  @Override
  public boolean onDialogYes(int id)
  {
    // The current page's spinner shows until the task result,
    // and the delete targets that page's album.
    if (id == DIALOG_DELETE)
    {
      ViewPager2 viewPager = getViewPager();
      if (viewPager != null)
      {
        SmugLightboxViewHolder.Adapter adapter = (SmugLightboxViewHolder.Adapter)viewPager.getAdapter();
        SmugResourceReference reference = adapter.getChildren().get(viewPager.getCurrentItem());
        ProgressBar progressBar = adapter.getProgressBarForResource(viewPager.getCurrentItem());
        if (progressBar != null) {
          progressBar.setVisibility(View.VISIBLE);
        }
        launchTask(new SmugDeleteImageTask(getAccount(), adapter.getAlbum(viewPager.getCurrentItem()), reference), SmugDeleteImageTask.FRAGMENT_TAG);
      }
      return true;
    }
    return super.onDialogYes(id);
  }
  
  /**
   * A null bundle does nothing.
   */
  public void onEditDetailsClose(Bundle bundle)
  {
    if (bundle == null) {
      return;
    }
    this.mDetailSaveRetryCount = bundle.getInt("details_retry_count", 0);
    // Only while the retry count is below 1 are the details copied into the current page, a
    // snackbar with undo shown, and the controls refreshed.
    if (this.mDetailSaveRetryCount < 1)
    {
      updateCurrentItemResourceRef(bundle.getString("Title"), bundle.getString("Caption"), bundle.getString("Keywords"), bundle.getDouble("Latitude"), bundle.getDouble("Longitude"));
      SmugAnalyticsUtil.showSnackBar(SmugAnalyticsUtil.ScreenName.LIGHTBOX, getCurrentImage(), "Edit Details");
      SmugSnackbarUtils.INSTANCE.show(getViewPager(), R.string.photo_edit_success, new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          SmugLightboxFragment.this.showModalProgress(SmugLightboxFragment.this.getString(R.string.photo_edit_progress));
          SmugAnalyticsUtil.snackBarUndo(SmugAnalyticsUtil.ScreenName.LIGHTBOX, SmugLightboxFragment.this.getCurrentImage(), "Edit Details");
          // The shared undo task is taken and the static field cleared before launching, so it is
          // used once.
          SmugUpdateResourceTask undoTask = SmugUpdateResourceTask.mLastUndoTask;
          SmugUpdateResourceTask.mLastUndoTask = null;
          SmugLightboxFragment.this.launchTask(undoTask, SmugUpdateResourceTask.FRAGMENT_TAG);
        }
      }, false);
      // Calling lightsOn again while lit redraws the caption with the new title and caption.
      if (isLightsOn()) {
        lightsOn();
      }
    }
  }
  
  /**
   * The exported source copy is deleted whatever the outcome;
   * a failed delete is only logged.
   */
  public void onEditorResult(int resultCode, Uri sourceUri, Uri outputUri)
  {
    if (resultCode == Activity.RESULT_OK)
    {
      // Only an accepted edit is kept for the replace-or-new dialog.
      this.mPendingPhotoEditUri = outputUri.toString();
      showReplaceMessage();
    }
    try
    {
      new File(sourceUri.getPath()).delete();
    }
    catch (Throwable e)
    {
      SmugLog.log(e);
    }
  }
  
  public void onExport()
  {
    if (getAdapter() != null)
    {
      // On API 28 and below, saving needs WRITE_EXTERNAL_STORAGE. The
      // request code is 1 here and 5 in startEditPhoto.
      if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
      {
        ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
      }
      else
      {
        SmugResourceReference album = getAlbum();
        // A download password is needed only when the viewer is not the authenticated user and the
        // album has one; a stored password is decoded and checked straight away, otherwise a
        // password dialog is shown on the back stack.
        if ((!isAuthenticatedUser()) && (AlbumDataMediator.hasDownloadPassword(album)))
        {
          ViewPager2 viewPager = getViewPager();
          String storedPassword = SmugPreferences.getString("album.download.password." + album.getString("Uri"));
          if (storedPassword != null)
          {
            onPasswordDialog(viewPager.getCurrentItem(), SmugCryptoUtils.decodeLocalPassword(storedPassword));
          }
          else
          {
            SmugPasswordDialogFragment fragment = new SmugPasswordDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("state.position", viewPager.getCurrentItem());
            bundle.putString("state.label", getString(R.string.password_download));
            bundle.putString("state.title", getString(R.string.password_download_title));
            bundle.putString("state.hint", null);
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getBaseActivity().getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(SmugPasswordDialogFragment.class.getName());
            fragment.show(transaction, SmugPasswordDialogFragment.class.getName());
          }
        }
        else
        {
          onExportAfterChecksPass(false);
        }
      }
    }
  }
  
  /**
   * Configures the photo editor with the basic asset packs, JPEG output at quality 98 into a
   * temporary file, and the exported file as source, then starts it for request 56, which
   * onActivityResult handles. The settings are released after the editor is started.
   */
  public void onExportForEdit(String location)
  {
    PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList(false);
    settingsList.getSettingsModel(UiConfigFilter.class).setFilterList(FilterPackBasic.getFilterPack());
    settingsList.getSettingsModel(UiConfigText.class).setFontList(FontPackBasic.getFontPack());
    settingsList.getSettingsModel(UiConfigFrame.class).setFrameList(FramePackBasic.getFramePack());
    settingsList.getSettingsModel(UiConfigOverlay.class).setOverlayList(OverlayPackBasic.getOverlayPack());
    settingsList.getSettingsModel(UiConfigSticker.class).setStickerLists(StickerPackEmoticons.getStickerCategory(), StickerPackShapes.getStickerCategory());
    settingsList.getSettingsModel(PhotoEditorSaveSettings.class).setOutputToTemp();
    settingsList.getSettingsModel(PhotoEditorSaveSettings.class).setJpegQuality(98);
    settingsList.getSettingsModel(LoadSettings.class).setSource(Uri.fromFile(new File(location)));
    new PhotoEditorBuilder(getBaseActivity()).setSettingsList(settingsList).startActivityForResult(this, 56);
    SmugAnalyticsUtil.startPhotoEdit(getAccount(), getCurrentImage());
    settingsList.release();
  }
  
  /**
   * Clears the title, hides the controls unless lights.on was recorded, and resumes a paused
   * slideshow once. The bottom sheet listener dropped in onDestroyView is reattached, and a
   * progress bar left from opening another screen is hidden.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    if ((getBaseActivity() != null) && (getBaseActivity().getSupportActionBar() != null)) {
      getBaseActivity().getSupportActionBar().setTitle("");
    }
    if (!getRetainedData().getBoolean("lights.on", false)) {
      lightsOut();
    }
    if ((getAdapter() != null) && (getRetainedData().getBoolean("slideshow.resume", false)))
    {
      getRetainedData().remove("slideshow.resume");
      SmugResourceReference currentImage = getCurrentImage();
      // A video page resumes with a zero delay and without reopening the video activity, so the
      // show moves past the video right away.
      if ((currentImage != null) && (ImageDataMediator.isVideo(currentImage))) {
        startSlideshow(false, true);
      } else {
        startSlideshow(false);
      }
    }
    SmugBaseActivity baseActivity = getBaseActivity();
    if (baseActivity != null)
    {
      SmugBottomSheetDialogFragment fragment = (SmugBottomSheetDialogFragment)baseActivity.getSupportFragmentManager().findFragmentByTag(SmugBottomSheetDialogFragment.TAG);
      if (fragment != null)
      {
        SmugBottomSheet bottomSheet = fragment.getBottomSheet();
        if (bottomSheet != null) {
          bottomSheet.setListener(this);
        }
      }
    }
    hideProgressBar();
    SmugShareReceiver.checkForShareClose();
  }
  
  /**
   * Writes nothing of its own until the pager exists.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    ViewPager2 viewPager = getViewPager();
    if (viewPager != null)
    {
      outState.putInt("position", viewPager.getCurrentItem());
      outState.putBoolean("lights.on", isLightsOn());
      outState.putBoolean("full.caption", isFullCaptionShowing());
      outState.putInt("details_retry_count", this.mDetailSaveRetryCount);
      outState.putSerializable("selection.map", this.mSelectionMap);
      outState.putString("selection.album", this.mSelectionAlbum);
      outState.putBoolean("selection.single.image", this.mSingleImageSelection);
      outState.putBoolean("selection.islocal", this.mLocalSelect);
      outState.putInt("selection.init.selected", this.mInitialNumberSelected);
      outState.putString("pending.photoedit.uri", this.mPendingPhotoEditUri);
    }
  }
  
  /**
   * Chooses the page source in order: slideshow albums not yet stopped, a retained adapter,
   * photo-stream cursor results, a cached image list in selection mode, or a load task. A fragment
   * already showing an error loads nothing.
   */
  @Override
  public void populate(boolean refresh)
  {
    final SmugBaseActivity baseActivity = getBaseActivity();
    if ((baseActivity != null) && (baseActivity.getSupportActionBar() != null)) {
      lightsOut();
    }
    ArrayList<Integer> slideshowAlbums = getRetainedData().getIntegerArrayList("slideshow.albums");
    // Once a slideshow has been stopped, a rebuild uses the retained adapter or normal loading
    // instead of starting the slideshow again.
    if ((slideshowAlbums != null) && (!getRetainedData().getBoolean("slideshow.stopped", false)))
    {
      launchTask(new SmugStartSlideshowTask(slideshowAlbums), SmugStartSlideshowTask.FRAGMENT_TAG);
    }
    else
    {
      // Removed rather than read, so the map holds no stale adapter while the view is rebuilt;
      // setAdapter stores it again.
      final SmugLightboxViewHolder.Adapter adapter = (SmugLightboxViewHolder.Adapter)getRetainedObjects().remove(PERSIST_ADAPTER + getURI());
      if (adapter == null)
      {
        if (isShowingError()) {
          return;
        }
        if (this.mPhotoStreamScope != null)
        {
          SmugImageOperations.PhotoStreamResults results = SmugLightboxActivity.removeCursorResults(getArguments().getInt("photo.stream.cursorResults.cache.id"));
          SmugSortFilterActivity.SortFilterSettings sortFilter = (SmugSortFilterActivity.SortFilterSettings)getArguments().getSerializable("photo.stream.sort.filter");
          setAdapter(new SmugLightboxViewHolder.Adapter(null, this, getAccount(), null, results, this.mPhotoStreamScope, sortFilter));
          if (this.mIsSlideshowPhotoStream.booleanValue()) {
            startSlideshow(false);
          }
        }
        else
        {
          // The cached image list is taken out by its id; in selection mode a missing list is
          // logged as fatal.
          final List providedImages = SmugLightboxActivity.removeImages(getArguments().getInt("image.cacheid"));
          if (isSelectionMode())
          {
            if (providedImages == null) {
              SmugLog.logFatal("Provided images were null for cacheid: " + getArguments().getInt("image.cacheid"));
            }
            // In selection mode the adapter is set on a later pass of the pager's queue.
            getViewPager().post(new Runnable()
            {
              @Override
              public void run()
              {
                SmugLightboxFragment fragment = SmugLightboxFragment.this;
                SmugAccount account = SmugLightboxFragment.this.getAccount();
                fragment.setAdapter(new SmugLightboxViewHolder.Adapter(providedImages, SmugLightboxFragment.this, account, null));
              }
            });
          }
          else
          {
            // Outside selection mode the cached images and the intent's start position go to a
            // load task, which may refresh.
            launchTask(new SmugLoadImagesTask(getAccount(), getDatabaseID(), refresh, providedImages, baseActivity.getIntent().getIntExtra("position", -1)), SmugLoadImagesTask.FRAGMENT_TAG);
          }
        }
      }
      else
      {
        if (isSelectionMode()) {
          getViewPager().post(new Runnable()
          {
            @Override
            public void run()
            {
              SmugLightboxFragment.this.setAdapter(adapter);
            }
          });
        } else {
          setAdapter(adapter);
        }
        if (getRetainedData().getBoolean("slideshow.resume", false))
        {
          getRetainedData().remove("slideshow.resume");
          startSlideshow(false);
        }
      }
    }
  }
  
  /**
   * Starts a background prefetch around the current page, skipping local selections and
   * slideshows. Forward moves start two pages ahead; backward moves start half the prefetch count
   * behind. A new task runs on the first call, or when the start has moved at least half the count
   * past the last start.
   */
  protected void prefetchLightbox(List<SmugResourceReference> resources, int lastPosition, int position)
  {
    if (this.mLocalSelect) {
      return;
    }
    try
    {
      if (getRetainedData().getIntegerArrayList("slideshow.albums") != null) {
        return;
      }
      int lastPrefetchPosition = getRetainedData().getInt(LAST_PREFETCH_POSITION, -1);
      int numberToPrefetch = SmugPrefetchLightboxTask.getNumberToPrefetch();
      boolean shouldPrefetch = true;
      int startPosition;
      // With a prefetch count of 10 and a last start of 5, moving forward to page 7 gives
      // min(size-1, 9) = 9, below 10, so nothing runs; moving to page 8 gives 10 in a long enough
      // list, and a new prefetch starts there.
      if (position >= lastPosition)
      {
        startPosition = Math.min(resources.size() - 1, position + 2);
        if (startPosition < numberToPrefetch / 2 + lastPrefetchPosition) {
          shouldPrefetch = false;
        }
      }
      else
      {
        // Backward, with count 10 and last start 20: page 24 gives 19, above 15, so nothing runs;
        // page 20 gives 15 and a prefetch starts there.
        startPosition = Math.max(0, position - numberToPrefetch / 2);
        if (startPosition > lastPrefetchPosition - numberToPrefetch / 2) {
          shouldPrefetch = false;
        }
      }
      if ((lastPrefetchPosition != -1) && (!shouldPrefetch)) {
        return;
      }
      // Any unfinished prefetch is cancelled so only the latest window is fetched.
      cancelPendingTask(SmugPrefetchLightboxTask.FRAGMENT_TAG);
      SmugPrefetchLightboxTask task = new SmugPrefetchLightboxTask(getAccount(), getDatabaseID(), resources, startPosition);
      SmugBaseActivity baseActivity = getBaseActivity();
      if (baseActivity != null) {
        try
        {
          // The start is recorded before the commit, and a failed commit is only logged.
          getRetainedData().putInt(LAST_PREFETCH_POSITION, startPosition);
          baseActivity.getSupportFragmentManager().beginTransaction().add(new SmugTaskFragment(FRAGMENT_TAG, task), SmugPrefetchLightboxTask.FRAGMENT_TAG).commit();
        }
        catch (Throwable e)
        {
          SmugLog.log("", e, false);
        }
      }
    }
    catch (Throwable e)
    {
      SmugLog.log("Error prefetching for lightbox", e);
    }
  }
  
  /**
   * Installs the adapter and picks the start page: the retained position if within 0 to
   * itemCount-1, else the intent's, so with 5 pages and retained position 7 the intent's position
   * is used. It then syncs casting, restores lights and full caption, records the viewed image,
   * retains the adapter, prefetches and rebuilds the menu.
   */
  private void setAdapter(SmugLightboxViewHolder.Adapter adapter)
  {
    ViewPager2 viewPager = getViewPager();
    if (viewPager != null)
    {
      SmugLightboxActivity lightboxActivity = (SmugLightboxActivity)getBaseActivity();
      adapter.setParent(this);
      viewPager.setAdapter(adapter);
      int position = getRetainedData().getInt("position", -1);
      if ((position > -1) && (position < adapter.getItemCount()))
      {
        viewPager.setCurrentItem(position, false);
      }
      else
      {
        position = lightboxActivity.getIntent().getIntExtra("position", -1);
        if ((position > -1) && (position < adapter.getItemCount())) {
          viewPager.setCurrentItem(position, false);
        }
      }
      // While casting outside selection mode, the start page is cast once its album is known.
      if ((!isSelectionMode()) && (SmugCastActivity.isCasting()))
      {
        SmugResourceReference album = adapter.getAlbum(viewPager.getCurrentItem());
        if (album != null)
        {
          SmugCastActivity.checkCastAlbum(this, album);
          lightboxActivity.castImage(this, null, album, adapter.getChildren().get(viewPager.getCurrentItem()));
        }
      }
      // Saved instance state is applied last, so its page wins over the retained and intent
      // positions.
      if (this.mSavedInstanceState != null)
      {
        int savedPosition = this.mSavedInstanceState.getInt("position", -1);
        if (savedPosition >= 0) {
          viewPager.setCurrentItem(savedPosition, false);
        }
        if (this.mSavedInstanceState.getBoolean("lights.on")) {
          lightsOn();
        } else {
          lightsOut();
        }
        if (this.mSavedInstanceState.getBoolean("full.caption")) {
          showFullCaption(savedPosition);
        }
        this.mDetailSaveRetryCount = this.mSavedInstanceState.getInt("details_retry_count", 0);
      }
      if ((adapter.getCurrentList() != null) && (viewPager.getCurrentItem() < adapter.getCurrentList().size()))
      {
        SmugResourceReference reference = adapter.getCurrentList().get(viewPager.getCurrentItem());
        this.mViewedImages.add(reference);
      }
      // Stored again under the PERSIST_ADAPTER key for the next recreation.
      getRetainedObjects().put(PERSIST_ADAPTER + getURI(), adapter);
      prefetchLightbox(adapter.getChildren(), this.mLastPosition, position);
      lightboxActivity.invalidateOptionsMenu();
    }
  }
  
  public void setViewPagerAnimation(ViewPager2 viewPager, boolean fade)
  {
    if (fade) {
      viewPager.setPageTransformer(new ViewPager2.PageTransformer()
      {
        @Override
        public void transformPage(View page, float position)
        {
          // With position 0.25, the page is shifted back by a quarter width and drawn at 0.75
          // alpha, so pages cross-fade in place instead of sliding; at 0, or at ±1 and beyond, it
          // is reset.
          if ((position != 0.0F) && (position > -1.0F) && (position < 1.0F))
          {
            page.setTranslationX(page.getWidth() * -position);
            page.setAlpha(1.0F - Math.abs(position));
            return;
          }
          page.setTranslationX(0.0F);
          page.setAlpha(1.0F);
        }
      });
    } else {
      viewPager.setPageTransformer(null);
    }
  }
  
  private void showDeletePhotoDialog()
  {
    if (getBaseActivity() != null) {
      showYesNoFragment(DIALOG_DELETE, getBaseActivity().getResources().getString(R.string.confirm_photo_delete));
    }
  }
  
  /**
   * Opens the full caption only when the short title or caption is cut off; it fills the full
   * texts, fades the mask to 0.84, slides the panel up from one view height below, and fades the
   * short caption out.
   */
  private void showFullCaption(int selection)
  {
    View view = getView();
    if (view != null)
    {
      TextView title = (TextView)view.findViewById(R.id.title);
      TextView caption = (TextView)view.findViewById(R.id.caption);
      if ((SmugDisplayUtils.isTextViewEllipsized(title)) || (SmugDisplayUtils.isTextViewEllipsized(caption)))
      {
        TextView fullTitle = (TextView)view.findViewById(R.id.fullTitle);
        TextView fullCaption = (TextView)view.findViewById(R.id.fullCaption);
        View captionLayout = view.findViewById(R.id.captionLayout);
        ViewGroup fullCaptionLayout = (ViewGroup)view.findViewById(R.id.fullCaptionLayout);
        adjustBottomMarginForBuyButton(fullCaptionLayout);
        View backgroundMask = view.findViewById(R.id.caption_bg_mask);
        SmugLightboxViewHolder.Adapter adapter = getAdapter();
        if (adapter != null)
        {
          SmugResourceReference reference = adapter.getChildren().get(selection);
          String titleText = reference.getString("Title");
          if (titleText != null) {
            fullTitle.setText(SmugDisplayUtils.getTextForHtml(titleText));
          }
          String captionText = reference.getString("Caption");
          if (captionText != null) {
            fullCaption.setText(SmugDisplayUtils.getTextForHtml(captionText));
          }
          int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
          backgroundMask.setVisibility(View.VISIBLE);
          backgroundMask.setAlpha(0.0F);
          fullCaptionLayout.setVisibility(View.VISIBLE);
          fullCaptionLayout.setTranslationY(view.getHeight());
          fullCaptionLayout.setAlpha(1.0F);
          AccelerateInterpolator interpolator = new AccelerateInterpolator();
          ViewPropertyAnimator animator = backgroundMask.animate();
          animator.setDuration(duration).setInterpolator(interpolator).alpha(0.84F).start();
          fullCaptionLayout.animate().setDuration(duration).setInterpolator(interpolator).translationY(0.0F).start();
          captionLayout.animate().setDuration(duration).setInterpolator(interpolator).alpha(0.0F).start();
          if ((SmugDisplayUtils.isTextViewEllipsized(title)) || (SmugDisplayUtils.isTextViewEllipsized(caption))) {
            SmugAnalyticsUtil.lightboxExpandImageText(getAdapter().getAlbum(getViewPager().getCurrentItem()), isSearchLightbox());
          }
        }
      }
    }
  }
  
  /**
   * Shown only when the activity is a SmugBaseToolbarActivity; elsewhere these calls do nothing.
   */
  public void showModalProgress(String message)
  {
    SmugBaseActivity baseActivity = getBaseActivity();
    if ((baseActivity instanceof SmugBaseToolbarActivity)) {
      ((SmugBaseToolbarActivity)baseActivity).showModalProgress(message);
    }
  }
  
  public void dismissModalProgress()
  {
    SmugBaseActivity baseActivity = getBaseActivity();
    if ((baseActivity instanceof SmugBaseToolbarActivity)) {
      ((SmugBaseToolbarActivity)baseActivity).dismissModalProgress();
    }
  }
  
  /**
   * Asks whether the edited image replaces the current one or is uploaded as new; the choice
   * arrives in the onDialog callbacks.
   */
  private void showReplaceMessage()
  {
    getBaseActivity().showMessageDialogFragment(DIALOG_REPLACE, null, getString(R.string.photo_edit_replacemessage), SmugMessageDialogFragment.NO_LABEL, R.string.photo_edit_replace, R.string.photo_edit_new);
  }
  
  /**
   * Uses request code 5 when asking for storage permission; once allowed, the current image is
   * exported with forEdit true.
   */
  public void startEditPhoto()
  {
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
      ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 5);
    } else {
      onExportAfterChecksPass(true);
    }
  }
  
  /**
   * A TimerTask cannot be scheduled again once cancelled, so a fresh task replaces it; the
   * interval preference is in seconds, so the default 5 gives 5000 ms. Does nothing unless a
   * slideshow runs.
   */
  public void resetSlideshowTimer()
  {
    if (isSlideshowRunning())
    {
      this.mSlideshow.cancel();
      this.mSlideshow = new ProgressSlideShow();
      int delay = Integer.valueOf(SmugPreferences.getString("slideshow.interval.string", "5")).intValue() * 1000;
      new Timer(SmugLightboxFragment.class.getName() + ".resetSlideshowTimer").schedule(this.mSlideshow, delay);
    }
  }
  
  /**
   * Hides the controls and loads EXIF data for the current image; onTaskPostExecute shows the
   * result.
   */
  private void showInfo()
  {
    if (getAdapter() != null)
    {
      showProgressBar();
      lightsOut();
      SmugResourceReference currentImage = getCurrentImage();
      SmugAccount account = getAccount();
      launchTask(new SmugLoadEXIFTask(account, currentImage), SmugLoadEXIFTask.FRAGMENT_TAG);
      SmugAnalyticsUtil.lightboxOpenInfoPanel(currentImage, isSearchLightbox());
    }
  }
  
  /**
   * Builds the overflow sheet for the current image, replacing any sheet already shown, with each
   * item enabled by the flags computed below.
   */
  private void showOverflowBottomSheet()
  {
    boolean supportsStories = SmugSystemUtils.supportsStories();
    SmugBottomSheetDialogFragment existingFragment = (SmugBottomSheetDialogFragment)getActivity().getSupportFragmentManager().findFragmentByTag(SmugBottomSheetDialogFragment.TAG);
    if (existingFragment != null) {
      existingFragment.dismiss();
    }
    SmugBottomSheetDialogFragment fragment = new SmugBottomSheetDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putString("bottom.sheet.location", "Lightbox");
    bundle.putSerializable("bottom.sheet.resource", getCurrentImage());
    fragment.setArguments(bundle);
    SmugResourceReference album = getAlbum();
    boolean authenticatedUser = isAuthenticatedUser();
    // The owner viewing their own node starts with download allowed; others follow the album's
    // allowDownloads, and a page without an album cannot download.
    boolean canDownload = authenticatedUser && getNodeOwnerNickName() == null ? true : (album != null ? AlbumDataMediator.allowDownloads(album) : false);
    boolean isPublic = album != null ? !"Private".equals(album.getString("Privacy")) : false;
    // also drives the collect and delete items once narrowed below
    boolean connected = SmugSystemUtils.isConnected();
    if (!connected) {
      canDownload = false;
    }
    SmugResourceReference currentImage = getCurrentImage();
    boolean canEditPhoto;
    // Processing images can be neither saved nor edited, videos cannot be edited, and other images
    // can be edited only when online.
    if (ImageDataMediator.isProcessing(currentImage))
    {
      canDownload = false;
      canEditPhoto = false;
    }
    else if (!ImageDataMediator.isVideo(currentImage))
    {
      canEditPhoto = connected;
    }
    else
    {
      canEditPhoto = false;
    }
    boolean canEditDetails;
    boolean canShowInfo;
    // Archived images keep only slideshow, story and source gallery enabled; clearing isPublic
    // also disables the share link.
    if (ImageDataMediator.isArchived(currentImage))
    {
      canEditDetails = false;
      isPublic = false;
      connected = false;
      canEditPhoto = false;
      canDownload = false;
      canShowInfo = false;
    }
    else
    {
      canEditDetails = connected;
      canShowInfo = canEditDetails;
    }
    // A read-only app, a visitor, or someone else's node loses editing, collect, move and delete,
    // because connected gates those items.
    if ((SmugDisplayUtils.isAppReadOnly()) || (!isAuthenticatedUser()) || (getNodeOwnerNickName() != null))
    {
      canEditDetails = false;
      connected = false;
      canEditPhoto = false;
    }
    // Photo editing also needs a non-TV device with portrait support on an API level above 23.
    if ((canEditPhoto) && ((SmugSystemUtils.isTV()) || (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SCREEN_PORTRAIT)) || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M))) {
      canEditPhoto = false;
    }
    boolean canMove;
    boolean canViewSourceGallery;
    // Photo-stream pages cannot be moved or share a link but can open their source gallery; album
    // pages can be moved when connected allows it.
    if (this.mPhotoStreamScope != null)
    {
      isPublic = false;
      canMove = false;
      canViewSourceGallery = true;
    }
    else
    {
      canMove = connected;
      canViewSourceGallery = false;
    }
    // The share link is enabled when the viewer owns the node or the album can be shared, and then
    // only if the album is public.
    boolean canShareLink = ((isAuthenticatedUser()) && (getNodeOwnerNickName() == null)) || (AlbumDataMediator.canShare(album)) ? isPublic : false;
    String title = getCurrentImage().getString("Title");
    // The sheet title falls back to the file name when the title is null or empty.
    String sheetTitle = TextUtils.isEmpty(title) ? getCurrentImage().getString("FileName") : title;
    fragment.setBottomSheet(new SmugBottomSheet().setTitle(sheetTitle).setNodeType(getCurrentImage().getType()).setListener(this).setAccountOwner((isAuthenticatedUser()) && (getNodeOwnerNickName() == null)).addItem(SmugBottomSheet.ItemType.PLAY_SLIDESHOW, true, false, false, true).addItem(SmugBottomSheet.ItemType.SHARE_LINK, canShareLink, false, false, true).addItem(SmugBottomSheet.ItemType.INFO, canShowInfo, false, false, true).addItem(SmugBottomSheet.ItemType.EDIT_DETAILS, canEditDetails, false, false, true).addItem(SmugBottomSheet.ItemType.EDIT_PHOTO, canEditPhoto, false, false, true).addItem(SmugBottomSheet.ItemType.SAVE_TO_DEVICE, canDownload, false, false, true).addItem(SmugBottomSheet.ItemType.CREATE_STORY, supportsStories, false, false, true).addItem(SmugBottomSheet.ItemType.COLLECT, connected, false, false, true).addItem(SmugBottomSheet.ItemType.MOVE, canMove, false, false, true).addItem(SmugBottomSheet.ItemType.DELETE, connected, false, false, true).addItem(SmugBottomSheet.ItemType.VIEW_SOURCE_GALLERY, canViewSourceGallery, false, false, true));
    fragment.show(getActivity().getSupportFragmentManager(), SmugBottomSheetDialogFragment.TAG);
  }
  
  private void showProgressBar()
  {
    if (this.mProgressBarHandler == null) {
      this.mProgressBarHandler = new SmugProgressBarHandler(getActivity());
    }
    this.mProgressBarHandler.show();
  }
  
  private void hideProgressBar()
  {
    SmugProgressBarHandler progressBarHandler = this.mProgressBarHandler;
    if (progressBarHandler != null)
    {
      progressBarHandler.destroyView();
      this.mProgressBarHandler = null;
    }
  }
  
  /**
   * Shares the image's web URI as plain text through a chooser whose IntentSender reports the
   * chosen target for share analytics.
   */
  private void shareUrlLink()
  {
    if (getAdapter() != null)
    {
      SmugResourceReference currentImage = getCurrentImage();
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
      intent.setType("text/plain");
      String webUri = currentImage.getString("WebUri");
      intent.putExtra(Intent.EXTRA_TEXT, webUri);
      SmugAnalyticsUtil.sharePanelStart(getAccount(), SmugAnalyticsUtil.ScreenName.LIGHTBOX, webUri, 0);
      IntentSender intentSender = SmugShareReceiver.getIntentSenderForShare(getBaseActivity(), getAccount(), getAlbum(), SmugAnalyticsUtil.ScreenName.LIGHTBOX, webUri, intent);
      Intent chooser = Intent.createChooser(intent, getBaseActivity().getResources().getString(R.string.menu_share_url), intentSender);
      getBaseActivity().startActivity(chooser);
    }
  }
  
  /**
   * Hides the controls and full caption, shows a progress bar that onResume hides on return, and
   * opens the edit activity with the retry count.
   */
  private void startEditSettings()
  {
    if (getAdapter() != null)
    {
      showProgressBar();
      lightsOut();
      hideFullCaption();
      SmugResourceReference currentImage = getCurrentImage();
      SmugAccount account = getAccount();
      SmugEditDetailsActivity.startActivity(getActivity(), account, currentImage, this.mDetailSaveRetryCount);
    }
  }
  
  private void startSlideshow(boolean actionStart)
  {
    startSlideshow(actionStart, false);
  }
  
  /**
   * Keeps the screen on, hides the controls, switches to the fade transformer and schedules the
   * first advance after the interval, or at once when immediateIncrement is set. A user-started
   * slideshow on a video page opens the video first.
   */
  private void startSlideshow(boolean actionStart, boolean immediateIncrement)
  {
    SmugBaseActivity baseActivity = getBaseActivity();
    ViewPager2 viewPager = getViewPager();
    if ((baseActivity != null) && (viewPager != null))
    {
      // stopSlideshow clears this flag again.
      baseActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      viewPager.setKeepScreenOn(true);
      if (isLightsOn()) {
        lightsOut();
      }
      setViewPagerAnimation(viewPager, true);
      this.mSlideshow = new ProgressSlideShow();
      int delay;
      if (immediateIncrement) {
        delay = 0;
      } else {
        delay = Integer.valueOf(SmugPreferences.getString("slideshow.interval.string", "5")).intValue() * 1000;
      }
      new Timer(SmugLightboxFragment.class.getName() + ".startSlideshow").schedule(this.mSlideshow, delay);
      SmugResourceReference currentImage = getCurrentImage();
      if ((actionStart) && (!immediateIncrement) && (currentImage != null) && (ImageDataMediator.isVideo(currentImage))) {
        SmugVideoActivity.startActivity(baseActivity, getAccount(), currentImage, true);
      }
    }
  }
  
  /**
   * A pause cancels the timer and restores the screen and paging without marking the slideshow
   * stopped. A full stop also records slideshow.stopped and finishes the activity when
   * finish.on.stop is set or more than one slideshow album was given, otherwise rebuilds the menu.
   */
  public void stopSlideshow(boolean pausing)
  {
    if (isSlideshowRunning())
    {
      SmugBaseActivity baseActivity = getBaseActivity();
      if ((baseActivity != null) && (!pausing)) {
        getRetainedData().putBoolean("slideshow.stopped", true);
      }
      this.mSlideshow.cancel();
      this.mSlideshow = null;
      ViewPager2 viewPager = getViewPager();
      if ((viewPager != null) && (baseActivity != null))
      {
        baseActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        viewPager.setKeepScreenOn(false);
        setViewPagerAnimation(viewPager, false);
        if (!pausing)
        {
          ArrayList<Integer> slideshowAlbums = getRetainedData().getIntegerArrayList("slideshow.albums");
          if ((getArguments().getBoolean("finish.on.stop", false)) || ((slideshowAlbums != null) && (slideshowAlbums.size() > 1))) {
            baseActivity.finish();
          } else {
            baseActivity.invalidateOptionsMenu();
          }
        }
      }
    }
  }
  
  private void updateShortCaption(int selection)
  {
    updateShortCaption(selection, false);
  }
  
  /**
   * Fills the short caption from the page's Title and Caption after HTML conversion, ignoring
   * blank values, and collapses runs of newlines, so a caption of a, three newlines, b shows as a,
   * one newline, b. The layout fades in when going to lights on, shows at full alpha while lit,
   * and stays gone otherwise or without text.
   */
  private void updateShortCaption(int selection, boolean goingToLightsOn)
  {
    View view = getView();
    if (view != null)
    {
      TextView title = (TextView)view.findViewById(R.id.title);
      TextView caption = (TextView)view.findViewById(R.id.caption);
      title.setText("");
      caption.setText("");
      SmugLightboxViewHolder.Adapter adapter = getAdapter();
      boolean hasText = false;
      if (adapter != null)
      {
        // An empty adapter returns here with both texts cleared but the layout's visibility
        // unchanged.
        if (adapter.getChildren().size() == 0) {
          return;
        }
        SmugResourceReference reference = adapter.getChildren().get(selection);
        String titleText = reference.getString("Title");
        if ((titleText != null) && (!titleText.trim().isEmpty()))
        {
          String htmlTitle = SmugDisplayUtils.getTextForHtml(titleText);
          if (!htmlTitle.trim().isEmpty())
          {
            title.setText(htmlTitle);
            hasText = true;
          }
        }
        String captionText = reference.getString("Caption");
        if ((captionText != null) && (!captionText.trim().isEmpty()))
        {
          String htmlCaption = SmugDisplayUtils.getTextForHtml(captionText);
          if (!htmlCaption.trim().isEmpty())
          {
            caption.setText(htmlCaption.replaceAll("\n+", "\n"));
            hasText = true;
          }
        }
      }
      LinearLayout captionLayout = (LinearLayout)view.findViewById(R.id.captionLayout);
      if (hasText)
      {
        if (goingToLightsOn)
        {
          captionLayout.setVisibility(View.VISIBLE);
          captionLayout.setAlpha(0.0F);
          animateCaption(true);
        }
        else if (isLightsOn())
        {
          captionLayout.setVisibility(View.VISIBLE);
          captionLayout.setAlpha(1.0F);
        }
        else
        {
          captionLayout.setVisibility(View.GONE);
        }
      }
      else
      {
        captionLayout.setVisibility(View.GONE);
      }
    }
  }
  
  private boolean shouldShowBuyButton()
  {
    return shouldShowBuyButton(false);
  }
  
  /**
   * Checks in order selection mode, touch screen, the main feature flag, an app threshold, the OS
   * threshold, the WebView package and its major version, Google Play, then CanBuy on the album or
   * image. With sendAnalytics, most refusals report their reason; a flag value that cannot be
   * parsed disables the button.
   */
  private boolean shouldShowBuyButton(boolean sendAnalytics)
  {
    if (isSelectionMode()) {
      return false;
    }
    if (!SmugDisplayUtils.hasTouchScreen()) {
      return false;
    }
    if (!SmugFeatureFlags.getInstance().get(SmugFeatureFlags.FEATURE_SHOW_BUY_BUTTON, SmugFeatureFlags.FEATURE_SHOW_BUY_BUTTON_DEFAULT))
    {
      if (sendAnalytics) {
        SmugAnalyticsUtil.addToCartBuyButtonStatus(getAccount(), getAlbum(), getCurrentImage(), false, "Main Feature Flag");
      }
      return false;
    }
    int versionThreshold;
    try
    {
      versionThreshold = Integer.parseInt(SmugFeatureFlags.getInstance().get(SmugFeatureFlags.FEATURE_BUY_BUTTON_VERSION_THRESHOLD, SmugFeatureFlags.FEATURE_BUY_BUTTON_VERSION_THRESHOLD_DEFAULT));
    }
    catch (Throwable e)
    {
      SmugLog.log("Error getting buy button threshold, disabling buy button.", e);
      return false;
    }
    // The button is off when the flag's threshold is above 781.
    if (781 < versionThreshold)
    {
      if (sendAnalytics) {
        SmugAnalyticsUtil.addToCartBuyButtonStatus(getAccount(), getAlbum(), getCurrentImage(), false, "App Version Code");
      }
      return false;
    }
    if (getActivity() == null) {
      return false;
    }
    int osVersionThreshold;
    try
    {
      osVersionThreshold = Integer.parseInt(SmugFeatureFlags.getInstance().get(SmugFeatureFlags.FEATURE_BUY_BUTTON_OS_VERSION_THRESHOLD, SmugFeatureFlags.FEATURE_BUY_BUTTON_OS_VERSION_THRESHOLD_DEFAULT));
    }
    catch (Throwable e)
    {
      SmugLog.log("Error getting buy button operating system threshold, disabling buy button.", e);
      return false;
    }
    if (Build.VERSION.SDK_INT < osVersionThreshold)
    {
      if (sendAnalytics) {
        SmugAnalyticsUtil.addToCartBuyButtonStatus(getAccount(), getAlbum(), getCurrentImage(), false, "Android Version");
      }
      return false;
    }
    PackageInfo webViewPackage = WebViewCompat.getCurrentWebViewPackage(getActivity());
    if (webViewPackage == null) {
      return false;
    }
    if ("com.android.chrome".equals(webViewPackage.packageName))
    {
      int chromeVersion;
      try
      {
        // The major version is the part of versionName before the first dot; a name without a dot
        // makes substring throw, which disables the button.
        chromeVersion = Integer.parseInt(webViewPackage.versionName.substring(0, TextUtils.indexOf(webViewPackage.versionName, ".")));
      }
      catch (Throwable e)
      {
        SmugLog.log("Error getting chrome package version, disabling buy button.", e);
        return false;
      }
      int chromeVersionThreshold;
      try
      {
        chromeVersionThreshold = Integer.parseInt(SmugFeatureFlags.getInstance().get(SmugFeatureFlags.FEATURE_BUY_BUTTON_CHROME_VERSION_THRESHOLD, SmugFeatureFlags.FEATURE_BUY_BUTTON_CHROME_VERSION_THRESHOLD_DEFAULT));
      }
      catch (Throwable e)
      {
        SmugLog.log("Error getting buy button chrome version threshold, disabling buy button.", e);
        return false;
      }
      if (chromeVersion < chromeVersionThreshold)
      {
        if (sendAnalytics) {
          SmugAnalyticsUtil.addToCartBuyButtonStatus(getAccount(), getAlbum(), getCurrentImage(), false, "WebView Version");
        }
        return false;
      }
    }
    if (!SmugSystemUtils.isGooglePlayInstalled())
    {
      if (sendAnalytics) {
        SmugAnalyticsUtil.addToCartBuyButtonStatus(getAccount(), getAlbum(), getCurrentImage(), false, "No Google Play");
      }
      return false;
    }
    SmugResourceReference album = getAlbum();
    SmugResourceReference currentImage = getCurrentImage();
    // Missing CanBuy values count as false; the button shows when either the album or the image
    // allows buying, and no album or image means no button.
    if ((album != null) && (currentImage != null))
    {
      Boolean albumCanBuy = album.getBoolean("CanBuy");
      Boolean imageCanBuy = currentImage.getBoolean("CanBuy");
      if (albumCanBuy == null)
      {
        SmugLog.log("Album CanBuy was null when determining if we should show buy button.");
        albumCanBuy = Boolean.FALSE;
      }
      if (imageCanBuy == null)
      {
        SmugLog.log("Image CanBuy was null when determining if we should show buy button.");
        imageCanBuy = Boolean.FALSE;
      }
      if ((!albumCanBuy.booleanValue()) && (!imageCanBuy.booleanValue())) {
        return false;
      }
      if (sendAnalytics) {
        SmugAnalyticsUtil.addToCartBuyButtonStatus(getAccount(), getAlbum(), getCurrentImage(), true, null);
      }
      return true;
    }
    return false;
  }
  
  /**
   * Cancels the pending tasks registered under these seven tags.
   */
  @Override
  public void cancelPendingTasks()
  {
    cancelPendingTask(SmugLoadImagesTask.FRAGMENT_TAG);
    cancelPendingTask(SmugPrefetchLightboxTask.FRAGMENT_TAG);
    cancelPendingTask(SmugShareImageTask.FRAGMENT_TAG);
    cancelPendingTask(SmugStartSlideshowTask.FRAGMENT_TAG);
    cancelPendingTask(SmugLoadEXIFTask.FRAGMENT_TAG);
    cancelPendingTask(SmugMoveCollectImagesTask.FRAGMENT_TAG);
    cancelPendingTask(SmugDownloadPasswordTask.FRAGMENT_TAG);
  }
  
  /**
   * Forwards the change to the current account, if any.
   */
  @Override
  public void onAuthUserChanged()
  {
    SmugAccount account = getAccount();
    if (account != null) {
      account.onAuthUserChanged();
    }
  }
  
  /**
   * One-shot timer task: Timer runs it on a background thread, so it moves to the UI thread,
   * advances only when the current page's image view is visible with a drawable, and then
   * schedules the next tick through resetSlideshowTimer.
   */
  private class ProgressSlideShow
    extends TimerTask
  {
    @Override
    public void run()
    {
      Activity activity = SmugLightboxFragment.this.getBaseActivity();
      if (activity != null) {
        activity.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            if (SmugLightboxFragment.this.getView() == null) {
              return;
            }
            ViewPager2 viewPager = SmugLightboxFragment.this.getViewPager();
            if (SmugLightboxFragment.this.getAdapter() != null)
            {
              TouchImageView imageView = SmugLightboxFragment.this.getAdapter().getImageViewForResource(viewPager.getCurrentItem());
              if ((imageView != null) && (imageView.getVisibility() == View.VISIBLE) && (imageView.getDrawable() != null))
              {
                SmugLightboxFragment.this.setViewPagerAnimation(viewPager, true);
                int currentItem = viewPager.getCurrentItem();
                // On the last page the adapter is set again instead of moving forward.
                if (currentItem < viewPager.getAdapter().getItemCount() - 1) {
                  viewPager.setCurrentItem(currentItem + 1, true);
                } else {
                  viewPager.setAdapter(viewPager.getAdapter());
                }
                // The next tick is scheduled only while the image view checked above still has a
                // drawable; the cache cleanup runs after each advance.
                if (imageView.getDrawable() != null) {
                  SmugLightboxFragment.this.resetSlideshowTimer();
                }
                SmugSyncService.cleanCache();
              }
            }
          }
        });
      }
    }
  }
}
