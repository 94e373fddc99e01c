/*
 * Holds typed references to the views of the bottom_sheet_layout resource, so callers reach them
 * as fields instead of through repeated findViewById calls. Both inflate overloads inflate that
 * layout and pass its root to bind. A caller that already has an inflated view calls bind
 * directly. bind looks up every required child by id in a fixed sequence and hands them all to the
 * private constructor. The first absent id stops binding with a NullPointerException naming that
 * id, so a binding object exists only when every field refers to a real view. The root must be a
 * CoordinatorLayout, because bind casts it and exposes it both as the root and as mainContent.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

/**
 * Implements ViewBinding, so code written against that interface can reach the root through
 * getRoot() without knowing this layout. Every public field is final and is set once from a view
 * found under that root. The fields keep pointing at those views for the life of the object, even
 * if the tree is changed later.
 */
public final class BottomSheetLayoutBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot(). bind passes the same reference here and to
   * mainContent, so the two fields always hold one object.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Most actions in the sheet are bound as three separate views: an ImageButton, a TextView with a
   * Description suffix, and a LinearLayout with a Layout suffix, all sharing one prefix. This
   * class keeps no link between the three. Showing, hiding or wiring a whole row is left to the
   * caller, view by view.
   */
  @NonNull
  public final ImageButton addFromCamera;

  @NonNull
  public final TextView addFromCameraDescription;

  @NonNull
  public final LinearLayout addFromCameraLayout;

  @NonNull
  public final ImageButton bibTagging;

  @NonNull
  public final TextView bibTaggingDescription;

  @NonNull
  public final LinearLayout bibTaggingLayout;

  @NonNull
  public final ImageButton bookmarkButton;

  @NonNull
  public final TextView bookmarkDescription;

  @NonNull
  public final LinearLayout bookmarkLayout;

  /**
   * Bound as a SwitchCompat in addition to the bookmark button, description and layout. bind fails
   * with a ClassCastException, not the missing-view error, if the view under bookmark_switch is of
   * another class.
   */
  @NonNull
  public final SwitchCompat bookmarkSwitch;

  /**
   * A LinearLayout found below the root by the bottom_sheet id. It is a different object from the
   * CoordinatorLayout held by rootView and mainContent.
   */
  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final ImageButton collect;

  @NonNull
  public final TextView collectDescription;

  @NonNull
  public final LinearLayout collectLayout;

  @NonNull
  public final ImageButton createFolder;

  @NonNull
  public final TextView createFolderDescription;

  @NonNull
  public final LinearLayout createFolderLayout;

  @NonNull
  public final ImageButton createGallery;

  @NonNull
  public final TextView createGalleryDescription;

  @NonNull
  public final LinearLayout createGalleryLayout;

  @NonNull
  public final ImageButton delete;

  @NonNull
  public final TextView deleteDescription;

  @NonNull
  public final LinearLayout deleteLayout;

  @NonNull
  public final ImageButton deleteMulti;

  @NonNull
  public final TextView deleteMultiDescription;

  @NonNull
  public final LinearLayout deleteMultiLayout;

  /**
   * Only a TextView is bound under the edit_details prefix. This binding has no button or layout
   * field for it, so callers that need a container or click target for this text must get it some
   * other way.
   */
  @NonNull
  public final TextView editDetailsDescription;

  @NonNull
  public final TextView editPhotoDescription;

  /**
   * In the edit_photo group the button carries an Icon suffix instead of sharing the bare prefix;
   * its lookup id is edit_photo_icon. The node feature image group follows the same naming.
   */
  @NonNull
  public final ImageButton editPhotoIcon;

  @NonNull
  public final LinearLayout editPhotoLayout;

  /**
   * The edit settings group has a button and a layout but no description TextView among these
   * fields.
   */
  @NonNull
  public final ImageButton editSettings;

  @NonNull
  public final LinearLayout editSettingsLayout;

  @NonNull
  public final ImageButton editSort;

  @NonNull
  public final TextView editSortDescription;

  @NonNull
  public final LinearLayout editSortLayout;

  @NonNull
  public final ImageButton generateQrCode;

  @NonNull
  public final TextView generateQrCodeDescription;

  @NonNull
  public final LinearLayout generateQrCodeLayout;

  @NonNull
  public final ImageButton info;

  @NonNull
  public final TextView infoDescription;

  @NonNull
  public final LinearLayout infoLayout;

  /**
   * Same object as rootView. bind casts the root rather than searching for it, because
   * ViewBindings.findChildViewById only searches below the view it is given and would never return
   * the root itself.
   */
  @NonNull
  public final CoordinatorLayout mainContent;

  @NonNull
  public final ImageButton move;

  @NonNull
  public final TextView moveDescription;

  @NonNull
  public final LinearLayout moveLayout;

  @NonNull
  public final ImageButton moveNode;

  @NonNull
  public final TextView moveNodeDescription;

  @NonNull
  public final LinearLayout moveNodeLayout;

  @NonNull
  public final ImageButton multiSelectButton;

  @NonNull
  public final TextView multiSelectDescription;

  /**
   * Declared as plain View rather than a widget subclass, so any view class placed under
   * multi_select_divider satisfies bind. It belongs to the multi-select group alongside its
   * button, description and layout.
   */
  @NonNull
  public final View multiSelectDivider;

  @NonNull
  public final LinearLayout multiSelectLayout;

  @NonNull
  public final TextView nodeFeatureImageDescription;

  @NonNull
  public final ImageButton nodeFeatureImageIcon;

  @NonNull
  public final LinearLayout nodeFeatureImageLayout;

  @NonNull
  public final ImageButton offlineButton;

  @NonNull
  public final TextView offlineDescription;

  @NonNull
  public final LinearLayout offlineLayout;

  /**
   * Second SwitchCompat in the binding, bound in addition to the offline button, description and
   * layout. As with bookmarkSwitch, a view of another class under offline_switch makes bind throw
   * a ClassCastException.
   */
  @NonNull
  public final SwitchCompat offlineSwitch;

  @NonNull
  public final ImageButton openMyWebsite;

  @NonNull
  public final TextView openMyWebsiteDescription;

  @NonNull
  public final LinearLayout openMyWebsiteLayout;

  /**
   * The play slideshow group has no description field with the same prefix. Its text is bound
   * separately as slideshowDescription.
   */
  @NonNull
  public final ImageButton playSlideshow;

  @NonNull
  public final LinearLayout playSlideshowLayout;

  @NonNull
  public final ImageButton saveGalleryToDevice;

  @NonNull
  public final TextView saveGalleryToDeviceDescription;

  @NonNull
  public final LinearLayout saveGalleryToDeviceLayout;

  @NonNull
  public final ImageButton saveToDevice;

  @NonNull
  public final TextView saveToDeviceDescription;

  @NonNull
  public final LinearLayout saveToDeviceLayout;

  @NonNull
  public final ImageButton setPricelist;

  @NonNull
  public final TextView setPricelistDescription;

  @NonNull
  public final LinearLayout setPricelistLayout;

  @NonNull
  public final ImageButton shareLink;

  @NonNull
  public final TextView shareLinkDescription;

  @NonNull
  public final LinearLayout shareLinkLayout;

  @NonNull
  public final ImageButton shareMyWebsite;

  @NonNull
  public final TextView shareMyWebsiteDescription;

  @NonNull
  public final LinearLayout shareMyWebsiteLayout;

  /**
   * Does not share the play_slideshow prefix. The binding holds no link between this TextView and
   * playSlideshow or playSlideshowLayout, so callers relate them by name only.
   */
  @NonNull
  public final TextView slideshowDescription;

  @NonNull
  public final ImageButton sortFilter;

  @NonNull
  public final TextView sortFilterDescription;

  @NonNull
  public final LinearLayout sortFilterLayout;

  @NonNull
  public final ImageButton storyAction;

  @NonNull
  public final TextView storyDescription;

  @NonNull
  public final LinearLayout storyLayout;

  /**
   * A single TextView that belongs to none of the action groups.
   */
  @NonNull
  public final TextView titleTextview;

  @NonNull
  public final ImageButton uploadPhotos;

  @NonNull
  public final TextView uploadPhotosDescription;

  @NonNull
  public final LinearLayout uploadPhotosLayout;

  @NonNull
  public final ImageButton userCoverPhoto;

  @NonNull
  public final TextView userCoverPhotoDescription;

  @NonNull
  public final LinearLayout userCoverPhotoLayout;

  @NonNull
  public final ImageButton userProfileImageDevice;

  @NonNull
  public final TextView userProfileImageDeviceDescription;

  @NonNull
  public final LinearLayout userProfileImageDeviceLayout;

  @NonNull
  public final ImageButton userProfileImageGarnolin;

  @NonNull
  public final TextView userProfileImageGarnolinDescription;

  @NonNull
  public final LinearLayout userProfileImageGarnolinLayout;

  @NonNull
  public final ImageButton userProfileRemoveImage;

  @NonNull
  public final TextView userProfileRemoveImageDescription;

  @NonNull
  public final LinearLayout userProfileRemoveImageLayout;

  @NonNull
  public final ImageButton viewGalleryStats;

  @NonNull
  public final TextView viewGalleryStatsDescription;

  @NonNull
  public final LinearLayout viewGalleryStatsLayout;

  /**
   * Two separate ImageButtons exist for the visitor view, this one and viewNodeVisitorViewBadged,
   * each with its own description and layout. bind requires both, whichever one the caller
   * actually shows.
   */
  @NonNull
  public final ImageButton viewNodeVisitorView;

  @NonNull
  public final ImageButton viewNodeVisitorViewBadged;

  @NonNull
  public final TextView viewNodeVisitorViewBadgedDescription;

  @NonNull
  public final LinearLayout viewNodeVisitorViewBadgedLayout;

  @NonNull
  public final TextView viewNodeVisitorViewDescription;

  @NonNull
  public final LinearLayout viewNodeVisitorViewLayout;

  @NonNull
  public final ImageButton viewSourceGallery;

  @NonNull
  public final TextView viewSourceGalleryDescription;

  @NonNull
  public final LinearLayout viewSourceGalleryLayout;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The constructor stores references and does no lookups or checks of its own. Its parameter
   * order must match the argument list in bind exactly. Many neighbouring parameters share a type,
   * so a swapped pair would still compile but would bind the wrong views to the fields.
   */
  private BottomSheetLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton addFromCamera, @NonNull TextView addFromCameraDescription,
      @NonNull LinearLayout addFromCameraLayout, @NonNull ImageButton bibTagging,
      @NonNull TextView bibTaggingDescription, @NonNull LinearLayout bibTaggingLayout,
      @NonNull ImageButton bookmarkButton, @NonNull TextView bookmarkDescription,
      @NonNull LinearLayout bookmarkLayout, @NonNull SwitchCompat bookmarkSwitch,
      @NonNull LinearLayout bottomSheet, @NonNull ImageButton collect,
      @NonNull TextView collectDescription, @NonNull LinearLayout collectLayout,
      @NonNull ImageButton createFolder, @NonNull TextView createFolderDescription,
      @NonNull LinearLayout createFolderLayout, @NonNull ImageButton createGallery,
      @NonNull TextView createGalleryDescription, @NonNull LinearLayout createGalleryLayout,
      @NonNull ImageButton delete, @NonNull TextView deleteDescription,
      @NonNull LinearLayout deleteLayout, @NonNull ImageButton deleteMulti,
      @NonNull TextView deleteMultiDescription, @NonNull LinearLayout deleteMultiLayout,
      @NonNull TextView editDetailsDescription, @NonNull TextView editPhotoDescription,
      @NonNull ImageButton editPhotoIcon, @NonNull LinearLayout editPhotoLayout,
      @NonNull ImageButton editSettings, @NonNull LinearLayout editSettingsLayout,
      @NonNull ImageButton editSort, @NonNull TextView editSortDescription,
      @NonNull LinearLayout editSortLayout, @NonNull ImageButton generateQrCode,
      @NonNull TextView generateQrCodeDescription, @NonNull LinearLayout generateQrCodeLayout,
      @NonNull ImageButton info, @NonNull TextView infoDescription,
      @NonNull LinearLayout infoLayout, @NonNull CoordinatorLayout mainContent,
      @NonNull ImageButton move, @NonNull TextView moveDescription,
      @NonNull LinearLayout moveLayout, @NonNull ImageButton moveNode,
      @NonNull TextView moveNodeDescription, @NonNull LinearLayout moveNodeLayout,
      @NonNull ImageButton multiSelectButton, @NonNull TextView multiSelectDescription,
      @NonNull View multiSelectDivider, @NonNull LinearLayout multiSelectLayout,
      @NonNull TextView nodeFeatureImageDescription, @NonNull ImageButton nodeFeatureImageIcon,
      @NonNull LinearLayout nodeFeatureImageLayout, @NonNull ImageButton offlineButton,
      @NonNull TextView offlineDescription, @NonNull LinearLayout offlineLayout,
      @NonNull SwitchCompat offlineSwitch, @NonNull ImageButton openMyWebsite,
      @NonNull TextView openMyWebsiteDescription, @NonNull LinearLayout openMyWebsiteLayout,
      @NonNull ImageButton playSlideshow, @NonNull LinearLayout playSlideshowLayout,
      @NonNull ImageButton saveGalleryToDevice, @NonNull TextView saveGalleryToDeviceDescription,
      @NonNull LinearLayout saveGalleryToDeviceLayout, @NonNull ImageButton saveToDevice,
      @NonNull TextView saveToDeviceDescription, @NonNull LinearLayout saveToDeviceLayout,
      @NonNull ImageButton setPricelist, @NonNull TextView setPricelistDescription,
      @NonNull LinearLayout setPricelistLayout, @NonNull ImageButton shareLink,
      @NonNull TextView shareLinkDescription, @NonNull LinearLayout shareLinkLayout,
      @NonNull ImageButton shareMyWebsite, @NonNull TextView shareMyWebsiteDescription,
      @NonNull LinearLayout shareMyWebsiteLayout, @NonNull TextView slideshowDescription,
      @NonNull ImageButton sortFilter, @NonNull TextView sortFilterDescription,
      @NonNull LinearLayout sortFilterLayout, @NonNull ImageButton storyAction,
      @NonNull TextView storyDescription, @NonNull LinearLayout storyLayout,
      @NonNull TextView titleTextview, @NonNull ImageButton uploadPhotos,
      @NonNull TextView uploadPhotosDescription, @NonNull LinearLayout uploadPhotosLayout,
      @NonNull ImageButton userCoverPhoto, @NonNull TextView userCoverPhotoDescription,
      @NonNull LinearLayout userCoverPhotoLayout, @NonNull ImageButton userProfileImageDevice,
      @NonNull TextView userProfileImageDeviceDescription,
      @NonNull LinearLayout userProfileImageDeviceLayout,
      @NonNull ImageButton userProfileImageGarnolin,
      @NonNull TextView userProfileImageGarnolinDescription,
      @NonNull LinearLayout userProfileImageGarnolinLayout,
      @NonNull ImageButton userProfileRemoveImage,
      @NonNull TextView userProfileRemoveImageDescription,
      @NonNull LinearLayout userProfileRemoveImageLayout, @NonNull ImageButton viewGalleryStats,
      @NonNull TextView viewGalleryStatsDescription, @NonNull LinearLayout viewGalleryStatsLayout,
      @NonNull ImageButton viewNodeVisitorView, @NonNull ImageButton viewNodeVisitorViewBadged,
      @NonNull TextView viewNodeVisitorViewBadgedDescription,
      @NonNull LinearLayout viewNodeVisitorViewBadgedLayout,
      @NonNull TextView viewNodeVisitorViewDescription,
      @NonNull LinearLayout viewNodeVisitorViewLayout, @NonNull ImageButton viewSourceGallery,
      @NonNull TextView viewSourceGalleryDescription,
      @NonNull LinearLayout viewSourceGalleryLayout) {
    // Plain reference assignments. The fields point at the live views in the inflated tree, so
    // changes made through a field show up on screen.
    this.rootView = rootView;
    this.addFromCamera = addFromCamera;
    this.addFromCameraDescription = addFromCameraDescription;
    this.addFromCameraLayout = addFromCameraLayout;
    this.bibTagging = bibTagging;
    this.bibTaggingDescription = bibTaggingDescription;
    this.bibTaggingLayout = bibTaggingLayout;
    this.bookmarkButton = bookmarkButton;
    this.bookmarkDescription = bookmarkDescription;
    this.bookmarkLayout = bookmarkLayout;
    this.bookmarkSwitch = bookmarkSwitch;
    this.bottomSheet = bottomSheet;
    this.collect = collect;
    this.collectDescription = collectDescription;
    this.collectLayout = collectLayout;
    this.createFolder = createFolder;
    this.createFolderDescription = createFolderDescription;
    this.createFolderLayout = createFolderLayout;
    this.createGallery = createGallery;
    this.createGalleryDescription = createGalleryDescription;
    this.createGalleryLayout = createGalleryLayout;
    this.delete = delete;
    this.deleteDescription = deleteDescription;
    this.deleteLayout = deleteLayout;
    this.deleteMulti = deleteMulti;
    this.deleteMultiDescription = deleteMultiDescription;
    this.deleteMultiLayout = deleteMultiLayout;
    this.editDetailsDescription = editDetailsDescription;
    this.editPhotoDescription = editPhotoDescription;
    this.editPhotoIcon = editPhotoIcon;
    this.editPhotoLayout = editPhotoLayout;
    this.editSettings = editSettings;
    this.editSettingsLayout = editSettingsLayout;
    this.editSort = editSort;
    this.editSortDescription = editSortDescription;
    this.editSortLayout = editSortLayout;
    this.generateQrCode = generateQrCode;
    this.generateQrCodeDescription = generateQrCodeDescription;
    this.generateQrCodeLayout = generateQrCodeLayout;
    this.info = info;
    this.infoDescription = infoDescription;
    this.infoLayout = infoLayout;
    // bind passes the root here too, so after this line mainContent == rootView.
    this.mainContent = mainContent;
    this.move = move;
    this.moveDescription = moveDescription;
    this.moveLayout = moveLayout;
    this.moveNode = moveNode;
    this.moveNodeDescription = moveNodeDescription;
    this.moveNodeLayout = moveNodeLayout;
    this.multiSelectButton = multiSelectButton;
    this.multiSelectDescription = multiSelectDescription;
    this.multiSelectDivider = multiSelectDivider;
    this.multiSelectLayout = multiSelectLayout;
    this.nodeFeatureImageDescription = nodeFeatureImageDescription;
    this.nodeFeatureImageIcon = nodeFeatureImageIcon;
    this.nodeFeatureImageLayout = nodeFeatureImageLayout;
    this.offlineButton = offlineButton;
    this.offlineDescription = offlineDescription;
    this.offlineLayout = offlineLayout;
    this.offlineSwitch = offlineSwitch;
    this.openMyWebsite = openMyWebsite;
    this.openMyWebsiteDescription = openMyWebsiteDescription;
    this.openMyWebsiteLayout = openMyWebsiteLayout;
    this.playSlideshow = playSlideshow;
    this.playSlideshowLayout = playSlideshowLayout;
    this.saveGalleryToDevice = saveGalleryToDevice;
    this.saveGalleryToDeviceDescription = saveGalleryToDeviceDescription;
    this.saveGalleryToDeviceLayout = saveGalleryToDeviceLayout;
    this.saveToDevice = saveToDevice;
    this.saveToDeviceDescription = saveToDeviceDescription;
    this.saveToDeviceLayout = saveToDeviceLayout;
    this.setPricelist = setPricelist;
    this.setPricelistDescription = setPricelistDescription;
    this.setPricelistLayout = setPricelistLayout;
    this.shareLink = shareLink;
    this.shareLinkDescription = shareLinkDescription;
    this.shareLinkLayout = shareLinkLayout;
    this.shareMyWebsite = shareMyWebsite;
    this.shareMyWebsiteDescription = shareMyWebsiteDescription;
    this.shareMyWebsiteLayout = shareMyWebsiteLayout;
    this.slideshowDescription = slideshowDescription;
    this.sortFilter = sortFilter;
    this.sortFilterDescription = sortFilterDescription;
    this.sortFilterLayout = sortFilterLayout;
    this.storyAction = storyAction;
    this.storyDescription = storyDescription;
    this.storyLayout = storyLayout;
    this.titleTextview = titleTextview;
    this.uploadPhotos = uploadPhotos;
    this.uploadPhotosDescription = uploadPhotosDescription;
    this.uploadPhotosLayout = uploadPhotosLayout;
    this.userCoverPhoto = userCoverPhoto;
    this.userCoverPhotoDescription = userCoverPhotoDescription;
    this.userCoverPhotoLayout = userCoverPhotoLayout;
    this.userProfileImageDevice = userProfileImageDevice;
    this.userProfileImageDeviceDescription = userProfileImageDeviceDescription;
    this.userProfileImageDeviceLayout = userProfileImageDeviceLayout;
    this.userProfileImageGarnolin = userProfileImageGarnolin;
    this.userProfileImageGarnolinDescription = userProfileImageGarnolinDescription;
    this.userProfileImageGarnolinLayout = userProfileImageGarnolinLayout;
    this.userProfileRemoveImage = userProfileRemoveImage;
    this.userProfileRemoveImageDescription = userProfileRemoveImageDescription;
    this.userProfileRemoveImageLayout = userProfileRemoveImageLayout;
    this.viewGalleryStats = viewGalleryStats;
    this.viewGalleryStatsDescription = viewGalleryStatsDescription;
    this.viewGalleryStatsLayout = viewGalleryStatsLayout;
    this.viewNodeVisitorView = viewNodeVisitorView;
    this.viewNodeVisitorViewBadged = viewNodeVisitorViewBadged;
    this.viewNodeVisitorViewBadgedDescription = viewNodeVisitorViewBadgedDescription;
    this.viewNodeVisitorViewBadgedLayout = viewNodeVisitorViewBadgedLayout;
    this.viewNodeVisitorViewDescription = viewNodeVisitorViewDescription;
    this.viewNodeVisitorViewLayout = viewNodeVisitorViewLayout;
    this.viewSourceGallery = viewSourceGallery;
    this.viewSourceGalleryDescription = viewSourceGalleryDescription;
    this.viewSourceGalleryLayout = viewSourceGalleryLayout;
  }

  /**
   * Returns the CoordinatorLayout that bind received. After inflate, this is the freshly inflated
   * layout root, never the parent passed to inflate.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater has nothing from which to build layout params for the root, so
   * the root's own layout attributes are not turned into params. The returned root is attached to
   * nothing, and the caller must add it to a container.
   */
  @NonNull
  public static BottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with parent null and attachToParent false, so the addView branch in the
    // three-argument form is never reached from here.
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent lets LayoutInflater build layout params of the parent's type for the root.
   * attachToParent then decides whether the root is also added to that parent.
   */
  @NonNull
  public static BottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps LayoutInflater returning this layout's own root. With true it would
    // attach the view itself and return parent instead, which bind cannot use as the root of this
    // layout.
    View root = inflater.inflate(R.layout.bottom_sheet_layout, parent, false);
    // Attaching is done here, after inflation, so the return value above stays the layout root.
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional attach step and performs the same lookups whether or not root
    // was added to parent.
    return bind(root);
  }

  /**
   * Accepts any view inflated from this layout by other means, as well as the one from inflate.
   * rootView must be a CoordinatorLayout and must have every required id somewhere below it;
   * otherwise the method throws instead of returning.
   */
  @NonNull
  public static BottomSheetLayoutBinding bind(@NonNull View rootView) {
    // id always holds the id of the most recent lookup, so after a break it names the view that
    // was not found. It is declared outside the labelled block so the code after the block can
    // still read it.
    int id;
    // Any missing required view leaves this block and reports the last looked-up id.
    missingId: {
    // Lookups run in a fixed sequence, and only the first missing view is reported. For example,
    // if both add_from_camera and bookmark_switch are absent, the message names add_from_camera
    // alone, and bookmark_switch is never looked up.
    id = R.id.add_from_camera;
    // findChildViewById is generic, so the cast to ImageButton happens at this assignment. A view
    // of another class under this id throws a ClassCastException here instead of taking the
    // missing-view path.
    ImageButton addFromCamera = ViewBindings.findChildViewById(rootView, id);
    if (addFromCamera == null) {
      break missingId;
    }

    id = R.id.add_from_camera_description;
    TextView addFromCameraDescription = ViewBindings.findChildViewById(rootView, id);
    if (addFromCameraDescription == null) {
      break missingId;
    }

    id = R.id.add_from_camera_layout;
    LinearLayout addFromCameraLayout = ViewBindings.findChildViewById(rootView, id);
    if (addFromCameraLayout == null) {
      break missingId;
    }

    id = R.id.bib_tagging;
    ImageButton bibTagging = ViewBindings.findChildViewById(rootView, id);
    if (bibTagging == null) {
      break missingId;
    }

    id = R.id.bib_tagging_description;
    TextView bibTaggingDescription = ViewBindings.findChildViewById(rootView, id);
    if (bibTaggingDescription == null) {
      break missingId;
    }

    id = R.id.bib_tagging_layout;
    LinearLayout bibTaggingLayout = ViewBindings.findChildViewById(rootView, id);
    if (bibTaggingLayout == null) {
      break missingId;
    }

    id = R.id.bookmark_button;
    ImageButton bookmarkButton = ViewBindings.findChildViewById(rootView, id);
    if (bookmarkButton == null) {
      break missingId;
    }

    id = R.id.bookmark_description;
    TextView bookmarkDescription = ViewBindings.findChildViewById(rootView, id);
    if (bookmarkDescription == null) {
      break missingId;
    }

    id = R.id.bookmark_layout;
    LinearLayout bookmarkLayout = ViewBindings.findChildViewById(rootView, id);
    if (bookmarkLayout == null) {
      break missingId;
    }

    id = R.id.bookmark_switch;
    // The view must be a SwitchCompat or a subclass of it. A framework android.widget.Switch under
    // this id fails the cast, since it does not extend SwitchCompat.
    SwitchCompat bookmarkSwitch = ViewBindings.findChildViewById(rootView, id);
    if (bookmarkSwitch == null) {
      break missingId;
    }

    id = R.id.bottom_sheet;
    // Searched below the root like every other id, so bottom_sheet must be a descendant of the
    // CoordinatorLayout and not the root itself.
    LinearLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
    if (bottomSheet == null) {
      break missingId;
    }

    id = R.id.collect;
    ImageButton collect = ViewBindings.findChildViewById(rootView, id);
    if (collect == null) {
      break missingId;
    }

    id = R.id.collect_description;
    TextView collectDescription = ViewBindings.findChildViewById(rootView, id);
    if (collectDescription == null) {
      break missingId;
    }

    id = R.id.collect_layout;
    LinearLayout collectLayout = ViewBindings.findChildViewById(rootView, id);
    if (collectLayout == null) {
      break missingId;
    }

    id = R.id.create_folder;
    ImageButton createFolder = ViewBindings.findChildViewById(rootView, id);
    if (createFolder == null) {
      break missingId;
    }

    id = R.id.create_folder_description;
    TextView createFolderDescription = ViewBindings.findChildViewById(rootView, id);
    if (createFolderDescription == null) {
      break missingId;
    }

    id = R.id.create_folder_layout;
    LinearLayout createFolderLayout = ViewBindings.findChildViewById(rootView, id);
    if (createFolderLayout == null) {
      break missingId;
    }

    id = R.id.create_gallery;
    ImageButton createGallery = ViewBindings.findChildViewById(rootView, id);
    if (createGallery == null) {
      break missingId;
    }

    id = R.id.create_gallery_description;
    TextView createGalleryDescription = ViewBindings.findChildViewById(rootView, id);
    if (createGalleryDescription == null) {
      break missingId;
    }

    id = R.id.create_gallery_layout;
    LinearLayout createGalleryLayout = ViewBindings.findChildViewById(rootView, id);
    if (createGalleryLayout == null) {
      break missingId;
    }

    id = R.id.delete;
    ImageButton delete = ViewBindings.findChildViewById(rootView, id);
    if (delete == null) {
      break missingId;
    }

    id = R.id.delete_description;
    TextView deleteDescription = ViewBindings.findChildViewById(rootView, id);
    if (deleteDescription == null) {
      break missingId;
    }

    id = R.id.delete_layout;
    LinearLayout deleteLayout = ViewBindings.findChildViewById(rootView, id);
    if (deleteLayout == null) {
      break missingId;
    }

    id = R.id.delete_multi;
    ImageButton deleteMulti = ViewBindings.findChildViewById(rootView, id);
    if (deleteMulti == null) {
      break missingId;
    }

    id = R.id.delete_multi_description;
    TextView deleteMultiDescription = ViewBindings.findChildViewById(rootView, id);
    if (deleteMultiDescription == null) {
      break missingId;
    }

    id = R.id.delete_multi_layout;
    LinearLayout deleteMultiLayout = ViewBindings.findChildViewById(rootView, id);
    if (deleteMultiLayout == null) {
      break missingId;
    }

    // Only the description is required for edit_details. A layout without edit_details_description
    // fails here, even though no button with that prefix is ever bound.
    id = R.id.edit_details_description;
    TextView editDetailsDescription = ViewBindings.findChildViewById(rootView, id);
    if (editDetailsDescription == null) {
      break missingId;
    }

    id = R.id.edit_photo_description;
    TextView editPhotoDescription = ViewBindings.findChildViewById(rootView, id);
    if (editPhotoDescription == null) {
      break missingId;
    }

    id = R.id.edit_photo_icon;
    ImageButton editPhotoIcon = ViewBindings.findChildViewById(rootView, id);
    if (editPhotoIcon == null) {
      break missingId;
    }

    id = R.id.edit_photo_layout;
    LinearLayout editPhotoLayout = ViewBindings.findChildViewById(rootView, id);
    if (editPhotoLayout == null) {
      break missingId;
    }

    id = R.id.edit_settings;
    ImageButton editSettings = ViewBindings.findChildViewById(rootView, id);
    if (editSettings == null) {
      break missingId;
    }

    id = R.id.edit_settings_layout;
    LinearLayout editSettingsLayout = ViewBindings.findChildViewById(rootView, id);
    if (editSettingsLayout == null) {
      break missingId;
    }

    id = R.id.edit_sort;
    ImageButton editSort = ViewBindings.findChildViewById(rootView, id);
    if (editSort == null) {
      break missingId;
    }

    id = R.id.edit_sort_description;
    TextView editSortDescription = ViewBindings.findChildViewById(rootView, id);
    if (editSortDescription == null) {
      break missingId;
    }

    id = R.id.edit_sort_layout;
    LinearLayout editSortLayout = ViewBindings.findChildViewById(rootView, id);
    if (editSortLayout == null) {
      break missingId;
    }

    id = R.id.generate_qr_code;
    ImageButton generateQrCode = ViewBindings.findChildViewById(rootView, id);
    if (generateQrCode == null) {
      break missingId;
    }

    id = R.id.generate_qr_code_description;
    TextView generateQrCodeDescription = ViewBindings.findChildViewById(rootView, id);
    if (generateQrCodeDescription == null) {
      break missingId;
    }

    id = R.id.generate_qr_code_layout;
    LinearLayout generateQrCodeLayout = ViewBindings.findChildViewById(rootView, id);
    if (generateQrCodeLayout == null) {
      break missingId;
    }

    // The info group is the last set of lookups before the root cast. Missing views up to this
    // point are therefore reported before any check of the root's type.
    id = R.id.info;
    ImageButton info = ViewBindings.findChildViewById(rootView, id);
    if (info == null) {
      break missingId;
    }

    id = R.id.info_description;
    TextView infoDescription = ViewBindings.findChildViewById(rootView, id);
    if (infoDescription == null) {
      break missingId;
    }

    id = R.id.info_layout;
    LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
    if (infoLayout == null) {
      break missingId;
    }

    // No lookup here: the root itself becomes mainContent. The cast throws a ClassCastException if
    // the root is not a CoordinatorLayout, but only after every lookup above has succeeded. A
    // missing earlier view is still reported as a NullPointerException first.
    CoordinatorLayout mainContent = (CoordinatorLayout) rootView;

    id = R.id.move;
    ImageButton move = ViewBindings.findChildViewById(rootView, id);
    if (move == null) {
      break missingId;
    }

    id = R.id.move_description;
    TextView moveDescription = ViewBindings.findChildViewById(rootView, id);
    if (moveDescription == null) {
      break missingId;
    }

    id = R.id.move_layout;
    LinearLayout moveLayout = ViewBindings.findChildViewById(rootView, id);
    if (moveLayout == null) {
      break missingId;
    }

    id = R.id.move_node;
    ImageButton moveNode = ViewBindings.findChildViewById(rootView, id);
    if (moveNode == null) {
      break missingId;
    }

    id = R.id.move_node_description;
    TextView moveNodeDescription = ViewBindings.findChildViewById(rootView, id);
    if (moveNodeDescription == null) {
      break missingId;
    }

    id = R.id.move_node_layout;
    LinearLayout moveNodeLayout = ViewBindings.findChildViewById(rootView, id);
    if (moveNodeLayout == null) {
      break missingId;
    }

    id = R.id.multi_select_button;
    ImageButton multiSelectButton = ViewBindings.findChildViewById(rootView, id);
    if (multiSelectButton == null) {
      break missingId;
    }

    id = R.id.multi_select_description;
    TextView multiSelectDescription = ViewBindings.findChildViewById(rootView, id);
    if (multiSelectDescription == null) {
      break missingId;
    }

    id = R.id.multi_select_divider;
    // Declared as View, so this step can fail only when multi_select_divider is absent, never
    // through a type mismatch.
    View multiSelectDivider = ViewBindings.findChildViewById(rootView, id);
    if (multiSelectDivider == null) {
      break missingId;
    }

    id = R.id.multi_select_layout;
    LinearLayout multiSelectLayout = ViewBindings.findChildViewById(rootView, id);
    if (multiSelectLayout == null) {
      break missingId;
    }

    id = R.id.node_feature_image_description;
    TextView nodeFeatureImageDescription = ViewBindings.findChildViewById(rootView, id);
    if (nodeFeatureImageDescription == null) {
      break missingId;
    }

    id = R.id.node_feature_image_icon;
    ImageButton nodeFeatureImageIcon = ViewBindings.findChildViewById(rootView, id);
    if (nodeFeatureImageIcon == null) {
      break missingId;
    }

    id = R.id.node_feature_image_layout;
    LinearLayout nodeFeatureImageLayout = ViewBindings.findChildViewById(rootView, id);
    if (nodeFeatureImageLayout == null) {
      break missingId;
    }

    id = R.id.offline_button;
    ImageButton offlineButton = ViewBindings.findChildViewById(rootView, id);
    if (offlineButton == null) {
      break missingId;
    }

    id = R.id.offline_description;
    TextView offlineDescription = ViewBindings.findChildViewById(rootView, id);
    if (offlineDescription == null) {
      break missingId;
    }

    id = R.id.offline_layout;
    LinearLayout offlineLayout = ViewBindings.findChildViewById(rootView, id);
    if (offlineLayout == null) {
      break missingId;
    }

    id = R.id.offline_switch;
    // Same type rule as bookmark_switch: only a SwitchCompat or subclass is accepted under
    // offline_switch.
    SwitchCompat offlineSwitch = ViewBindings.findChildViewById(rootView, id);
    if (offlineSwitch == null) {
      break missingId;
    }

    id = R.id.open_my_website;
    ImageButton openMyWebsite = ViewBindings.findChildViewById(rootView, id);
    if (openMyWebsite == null) {
      break missingId;
    }

    id = R.id.open_my_website_description;
    TextView openMyWebsiteDescription = ViewBindings.findChildViewById(rootView, id);
    if (openMyWebsiteDescription == null) {
      break missingId;
    }

    id = R.id.open_my_website_layout;
    LinearLayout openMyWebsiteLayout = ViewBindings.findChildViewById(rootView, id);
    if (openMyWebsiteLayout == null) {
      break missingId;
    }

    id = R.id.play_slideshow;
    ImageButton playSlideshow = ViewBindings.findChildViewById(rootView, id);
    if (playSlideshow == null) {
      break missingId;
    }

    // play_slideshow_layout follows the button directly. No description lookup with this prefix
    // exists, so only these two views are checked for the play slideshow group.
    id = R.id.play_slideshow_layout;
    LinearLayout playSlideshowLayout = ViewBindings.findChildViewById(rootView, id);
    if (playSlideshowLayout == null) {
      break missingId;
    }

    id = R.id.save_gallery_to_device;
    ImageButton saveGalleryToDevice = ViewBindings.findChildViewById(rootView, id);
    if (saveGalleryToDevice == null) {
      break missingId;
    }

    id = R.id.save_gallery_to_device_description;
    TextView saveGalleryToDeviceDescription = ViewBindings.findChildViewById(rootView, id);
    if (saveGalleryToDeviceDescription == null) {
      break missingId;
    }

    id = R.id.save_gallery_to_device_layout;
    LinearLayout saveGalleryToDeviceLayout = ViewBindings.findChildViewById(rootView, id);
    if (saveGalleryToDeviceLayout == null) {
      break missingId;
    }

    id = R.id.save_to_device;
    ImageButton saveToDevice = ViewBindings.findChildViewById(rootView, id);
    if (saveToDevice == null) {
      break missingId;
    }

    id = R.id.save_to_device_description;
    TextView saveToDeviceDescription = ViewBindings.findChildViewById(rootView, id);
    if (saveToDeviceDescription == null) {
      break missingId;
    }

    id = R.id.save_to_device_layout;
    LinearLayout saveToDeviceLayout = ViewBindings.findChildViewById(rootView, id);
    if (saveToDeviceLayout == null) {
      break missingId;
    }

    id = R.id.set_pricelist;
    ImageButton setPricelist = ViewBindings.findChildViewById(rootView, id);
    if (setPricelist == null) {
      break missingId;
    }

    id = R.id.set_pricelist_description;
    TextView setPricelistDescription = ViewBindings.findChildViewById(rootView, id);
    if (setPricelistDescription == null) {
      break missingId;
    }

    id = R.id.set_pricelist_layout;
    LinearLayout setPricelistLayout = ViewBindings.findChildViewById(rootView, id);
    if (setPricelistLayout == null) {
      break missingId;
    }

    id = R.id.share_link;
    ImageButton shareLink = ViewBindings.findChildViewById(rootView, id);
    if (shareLink == null) {
      break missingId;
    }

    id = R.id.share_link_description;
    TextView shareLinkDescription = ViewBindings.findChildViewById(rootView, id);
    if (shareLinkDescription == null) {
      break missingId;
    }

    id = R.id.share_link_layout;
    LinearLayout shareLinkLayout = ViewBindings.findChildViewById(rootView, id);
    if (shareLinkLayout == null) {
      break missingId;
    }

    id = R.id.share_my_website;
    ImageButton shareMyWebsite = ViewBindings.findChildViewById(rootView, id);
    if (shareMyWebsite == null) {
      break missingId;
    }

    id = R.id.share_my_website_description;
    TextView shareMyWebsiteDescription = ViewBindings.findChildViewById(rootView, id);
    if (shareMyWebsiteDescription == null) {
      break missingId;
    }

    id = R.id.share_my_website_layout;
    LinearLayout shareMyWebsiteLayout = ViewBindings.findChildViewById(rootView, id);
    if (shareMyWebsiteLayout == null) {
      break missingId;
    }

    // Looked up under its own id and required on its own terms. Nothing here checks that it sits
    // near or inside playSlideshowLayout.
    id = R.id.slideshow_description;
    TextView slideshowDescription = ViewBindings.findChildViewById(rootView, id);
    if (slideshowDescription == null) {
      break missingId;
    }

    id = R.id.sort_filter;
    ImageButton sortFilter = ViewBindings.findChildViewById(rootView, id);
    if (sortFilter == null) {
      break missingId;
    }

    id = R.id.sort_filter_description;
    TextView sortFilterDescription = ViewBindings.findChildViewById(rootView, id);
    if (sortFilterDescription == null) {
      break missingId;
    }

    id = R.id.sort_filter_layout;
    LinearLayout sortFilterLayout = ViewBindings.findChildViewById(rootView, id);
    if (sortFilterLayout == null) {
      break missingId;
    }

    id = R.id.story_action;
    ImageButton storyAction = ViewBindings.findChildViewById(rootView, id);
    if (storyAction == null) {
      break missingId;
    }

    id = R.id.story_description;
    TextView storyDescription = ViewBindings.findChildViewById(rootView, id);
    if (storyDescription == null) {
      break missingId;
    }

    id = R.id.story_layout;
    LinearLayout storyLayout = ViewBindings.findChildViewById(rootView, id);
    if (storyLayout == null) {
      break missingId;
    }

    // Required like the action views, so a layout without a title TextView fails bind at this
    // point.
    id = R.id.title_textview;
    TextView titleTextview = ViewBindings.findChildViewById(rootView, id);
    if (titleTextview == null) {
      break missingId;
    }

    id = R.id.upload_photos;
    ImageButton uploadPhotos = ViewBindings.findChildViewById(rootView, id);
    if (uploadPhotos == null) {
      break missingId;
    }

    id = R.id.upload_photos_description;
    TextView uploadPhotosDescription = ViewBindings.findChildViewById(rootView, id);
    if (uploadPhotosDescription == null) {
      break missingId;
    }

    id = R.id.upload_photos_layout;
    LinearLayout uploadPhotosLayout = ViewBindings.findChildViewById(rootView, id);
    if (uploadPhotosLayout == null) {
      break missingId;
    }

    id = R.id.user_cover_photo;
    ImageButton userCoverPhoto = ViewBindings.findChildViewById(rootView, id);
    if (userCoverPhoto == null) {
      break missingId;
    }

    id = R.id.user_cover_photo_description;
    TextView userCoverPhotoDescription = ViewBindings.findChildViewById(rootView, id);
    if (userCoverPhotoDescription == null) {
      break missingId;
    }

    id = R.id.user_cover_photo_layout;
    LinearLayout userCoverPhotoLayout = ViewBindings.findChildViewById(rootView, id);
    if (userCoverPhotoLayout == null) {
      break missingId;
    }

    id = R.id.user_profile_image_device;
    ImageButton userProfileImageDevice = ViewBindings.findChildViewById(rootView, id);
    if (userProfileImageDevice == null) {
      break missingId;
    }

    id = R.id.user_profile_image_device_description;
    TextView userProfileImageDeviceDescription = ViewBindings.findChildViewById(rootView, id);
    if (userProfileImageDeviceDescription == null) {
      break missingId;
    }

    id = R.id.user_profile_image_device_layout;
    LinearLayout userProfileImageDeviceLayout = ViewBindings.findChildViewById(rootView, id);
    if (userProfileImageDeviceLayout == null) {
      break missingId;
    }

    // Each of the three user profile image groups (device, this one and remove) is checked in
    // full, button, description and layout, before the next group starts.
    id = R.id.user_profile_image_garnolin;
    ImageButton userProfileImageGarnolin = ViewBindings.findChildViewById(rootView, id);
    if (userProfileImageGarnolin == null) {
      break missingId;
    }

    id = R.id.user_profile_image_garnolin_description;
    TextView userProfileImageGarnolinDescription = ViewBindings.findChildViewById(rootView, id);
    if (userProfileImageGarnolinDescription == null) {
      break missingId;
    }

    id = R.id.user_profile_image_garnolin_layout;
    LinearLayout userProfileImageGarnolinLayout = ViewBindings.findChildViewById(rootView, id);
    if (userProfileImageGarnolinLayout == null) {
      break missingId;
    }

    id = R.id.user_profile_remove_image;
    ImageButton userProfileRemoveImage = ViewBindings.findChildViewById(rootView, id);
    if (userProfileRemoveImage == null) {
      break missingId;
    }

    id = R.id.user_profile_remove_image_description;
    TextView userProfileRemoveImageDescription = ViewBindings.findChildViewById(rootView, id);
    if (userProfileRemoveImageDescription == null) {
      break missingId;
    }

    id = R.id.user_profile_remove_image_layout;
    LinearLayout userProfileRemoveImageLayout = ViewBindings.findChildViewById(rootView, id);
    if (userProfileRemoveImageLayout == null) {
      break missingId;
    }

    id = R.id.view_gallery_stats;
    ImageButton viewGalleryStats = ViewBindings.findChildViewById(rootView, id);
    if (viewGalleryStats == null) {
      break missingId;
    }

    id = R.id.view_gallery_stats_description;
    TextView viewGalleryStatsDescription = ViewBindings.findChildViewById(rootView, id);
    if (viewGalleryStatsDescription == null) {
      break missingId;
    }

    id = R.id.view_gallery_stats_layout;
    LinearLayout viewGalleryStatsLayout = ViewBindings.findChildViewById(rootView, id);
    if (viewGalleryStatsLayout == null) {
      break missingId;
    }

    id = R.id.view_node_visitor_view;
    // Both visitor-view buttons are required. A layout that keeps only the badged one fails here,
    // and a layout that keeps only this one fails at the next lookup.
    ImageButton viewNodeVisitorView = ViewBindings.findChildViewById(rootView, id);
    if (viewNodeVisitorView == null) {
      break missingId;
    }

    id = R.id.view_node_visitor_view_badged;
    ImageButton viewNodeVisitorViewBadged = ViewBindings.findChildViewById(rootView, id);
    if (viewNodeVisitorViewBadged == null) {
      break missingId;
    }

    id = R.id.view_node_visitor_view_badged_description;
    TextView viewNodeVisitorViewBadgedDescription = ViewBindings.findChildViewById(rootView, id);
    if (viewNodeVisitorViewBadgedDescription == null) {
      break missingId;
    }

    id = R.id.view_node_visitor_view_badged_layout;
    LinearLayout viewNodeVisitorViewBadgedLayout = ViewBindings.findChildViewById(rootView, id);
    if (viewNodeVisitorViewBadgedLayout == null) {
      break missingId;
    }

    id = R.id.view_node_visitor_view_description;
    TextView viewNodeVisitorViewDescription = ViewBindings.findChildViewById(rootView, id);
    if (viewNodeVisitorViewDescription == null) {
      break missingId;
    }

    id = R.id.view_node_visitor_view_layout;
    LinearLayout viewNodeVisitorViewLayout = ViewBindings.findChildViewById(rootView, id);
    if (viewNodeVisitorViewLayout == null) {
      break missingId;
    }

    id = R.id.view_source_gallery;
    ImageButton viewSourceGallery = ViewBindings.findChildViewById(rootView, id);
    if (viewSourceGallery == null) {
      break missingId;
    }

    id = R.id.view_source_gallery_description;
    TextView viewSourceGalleryDescription = ViewBindings.findChildViewById(rootView, id);
    if (viewSourceGalleryDescription == null) {
      break missingId;
    }

    // Last required lookup. An id missing at the end of the sequence is reported only when every
    // earlier view exists.
    id = R.id.view_source_gallery_layout;
    LinearLayout viewSourceGalleryLayout = ViewBindings.findChildViewById(rootView, id);
    if (viewSourceGalleryLayout == null) {
      break missingId;
    }

    // Reached only when every lookup above returned non-null, so the NonNull annotations on the
    // constructor hold for all arguments. The root is cast again here, and that cast cannot fail,
    // because the same cast already succeeded for mainContent.
    return new BottomSheetLayoutBinding((CoordinatorLayout) rootView, addFromCamera,
        addFromCameraDescription, addFromCameraLayout, bibTagging, bibTaggingDescription,
        bibTaggingLayout, bookmarkButton, bookmarkDescription, bookmarkLayout, bookmarkSwitch,
        bottomSheet, collect, collectDescription, collectLayout, createFolder,
        createFolderDescription, createFolderLayout, createGallery, createGalleryDescription,
        createGalleryLayout, delete, deleteDescription, deleteLayout, deleteMulti,
        deleteMultiDescription, deleteMultiLayout, editDetailsDescription, editPhotoDescription,
        editPhotoIcon, editPhotoLayout, editSettings, editSettingsLayout, editSort,
        editSortDescription, editSortLayout, generateQrCode, generateQrCodeDescription,
        generateQrCodeLayout, info, infoDescription, infoLayout, mainContent, move,
        moveDescription, moveLayout, moveNode, moveNodeDescription, moveNodeLayout,
        multiSelectButton, multiSelectDescription, multiSelectDivider, multiSelectLayout,
        nodeFeatureImageDescription, nodeFeatureImageIcon, nodeFeatureImageLayout, offlineButton,
        offlineDescription, offlineLayout, offlineSwitch, openMyWebsite, openMyWebsiteDescription,
        openMyWebsiteLayout, playSlideshow, playSlideshowLayout, saveGalleryToDevice,
        saveGalleryToDeviceDescription, saveGalleryToDeviceLayout, saveToDevice,
        saveToDeviceDescription, saveToDeviceLayout, setPricelist, setPricelistDescription,
        setPricelistLayout, shareLink, shareLinkDescription, shareLinkLayout, shareMyWebsite,
        shareMyWebsiteDescription, shareMyWebsiteLayout, slideshowDescription, sortFilter,
        sortFilterDescription, sortFilterLayout, storyAction, storyDescription, storyLayout,
        titleTextview, uploadPhotos, uploadPhotosDescription, uploadPhotosLayout, userCoverPhoto,
        userCoverPhotoDescription, userCoverPhotoLayout, userProfileImageDevice,
        userProfileImageDeviceDescription, userProfileImageDeviceLayout, userProfileImageGarnolin,
        userProfileImageGarnolinDescription, userProfileImageGarnolinLayout, userProfileRemoveImage,
        userProfileRemoveImageDescription, userProfileRemoveImageLayout, viewGalleryStats,
        viewGalleryStatsDescription, viewGalleryStatsLayout, viewNodeVisitorView,
        viewNodeVisitorViewBadged, viewNodeVisitorViewBadgedDescription,
        viewNodeVisitorViewBadgedLayout, viewNodeVisitorViewDescription,
        viewNodeVisitorViewLayout, viewSourceGallery, viewSourceGalleryDescription,
        viewSourceGalleryLayout);
    }
    // Reached only through a break, so id names the first view that was not found. getResourceName
    // turns the numeric id into its package:type/entry form so the message is readable. For
    // example, if move_layout is absent, id holds R.id.move_layout and the message ends with that
    // entry's full name.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown even though rootView itself was not null, so callers that
    // want to catch a failed bind should expect this type. No binding object is returned on this
    // path, so a partly filled instance never escapes.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
