/*
 * Runs the shared create-or-edit screen for a folder or album node. Subclasses supply the node
 * type, hints, titles and the privacy-settings launcher; this class builds the form, tracks edits
 * and saves them. onCreate wires every field, then fills mOriginalSettings either from the node
 * being edited or, in create mode, from the default album template and parent folder, and clones
 * it into mModifiedSettings. User input flows through updateSettings into mModifiedSettings,
 * displayModifiedSettings pushes that object back into the views, and updateSaveButton compares
 * the two settings objects to decide whether saving is allowed. onSaveButton validates the form
 * and starts a SmugEditCreateNodeTask, and onTaskPostExecute returns its result either as an
 * activity result or as a broadcast.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.api.SmugPricelistOperations;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugAlbumTemplate;
import com.garnolin.android.data.SmugChooserData;
import com.garnolin.android.data.SmugEditNodeSettings;
import com.garnolin.android.data.SmugEditParentSettings;
import com.garnolin.android.data.SmugGrant;
import com.garnolin.android.data.SmugKeywords;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugUserFeatures;
import com.garnolin.android.data.SmugWatermark;
import com.garnolin.android.fragments.SmugErrorDialogFragment;
import com.garnolin.android.fragments.SmugYesNoDialogFragment;
import com.garnolin.android.storage.SmugImageUrlSize;
import com.garnolin.android.storage.SmugMemoryCache;
import com.garnolin.android.tasks.SmugBaseTask;
import com.garnolin.android.tasks.SmugEditCreateNodeTask;
import com.garnolin.android.tasks.SmugLoadImageViewHelper;
import com.garnolin.android.utils.SmugDialogUtils;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.widgets.SmugKeywordTokenizer;
import com.garnolin.api.resource.Resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Abstract base for the node settings screen. It listens to the error dialog and to the yes/no
 * dialog, so the unsaved-changes prompt reports back through onDialogYes and onDialogNo.
 */
public abstract class SmugEditCreateNodeActivity extends SmugParallaxHeaderActivity
    implements SmugErrorDialogFragment.Listener, SmugYesNoDialogFragment.Listener {

    /**
     * Action set on the result intent when the caller asked for a broadcast through
     * INTENT_RECEIVER_RESULT. It is built from this class's name, so receivers can filter on it.
     */
    protected static final String RECEIVER_RESULT
        = SmugEditCreateNodeActivity.class.getName() + ".result";

    /**
     * Extra keys written by startChildActivity and read in onCreate. Grants, watermarks and
     * pricelists travel as parcelable lists. The node pricelists and the supported features travel
     * as serializable extras.
     */
    public static final String INTENT_ACCEPTED_GRANTS = "intent.accepted";
    public static final String INTENT_PENDING_GRANTS = "intent.pending";
    public static final String INTENT_WATERMARKS = "intent.watermarks";
    public static final String INTENT_PRICELISTS = "intent.pricelists";
    public static final String INTENT_NODE_CURRENT_PRICELIST = "intent.current.pricelist";
    public static final String INTENT_NODE_PARENT_PRICELIST = "intent.parent.pricelist";
    public static final String INTENT_PRESET_TEMPLATES = "intent.settings.presets";
    public static final String INTENT_FEATURES_SUPPORTED = "intent.features.supported";
    public static final String INTENT_LAUNCH_LOCATION = "intent.launch.location";

    /**
     * When INTENT_ACTION_BUTTON_TEXT is present it replaces the save button label, though
     * updateSaveButton relabels the button in edit mode. INTENT_DEFAULT_TEMPLATE_URI marks one
     * gallery style as the default in the style picker and labels. It is also the style used when
     * a node or template has no style URI.
     */
    public static final String INTENT_ACTION_BUTTON_TEXT = "intent.action.text";
    public static final String INTENT_DEFAULT_TEMPLATE_URI = "intent.default.template.uri";

    /**
     * When true, create mode starts with privacy set to "Private", whatever the parent folder's
     * privacy is.
     */
    public static final String INTENT_IS_AUTO_UPLOAD = "intent.is.auto.upload";
    /** Class name of the activity that sent the result. */
    public static final String INTENT_SENDER = "sender";

    /**
     * Parent folder values are copied into mParentSettings only on a fresh start. The folder id
     * falls back to -1 when it is absent.
     */
    public static final String INTENT_PARENT_FOLDER_ID = "folder.id";
    public static final String INTENT_PARENT_FOLDER_URL_PATH = "folder.url.path";
    public static final String INTENT_PARENT_FOLDER_PRIVACY = "folder.privacy";
    public static final String INTENT_PARENT_FOLDER_ACCESS = "folder.access";
    /**
     * In edit mode a non-null INTENT_OVERRIDE_NODE_ACCESS replaces the node's SecurityType as the
     * original access. INTENT_UPLOAD_AFTER_CREATE is copied unchanged into the result intent and
     * defaults to false.
     */
    public static final String INTENT_OVERRIDE_NODE_ACCESS = "override.node.access";
    public static final String INTENT_UPLOAD_AFTER_CREATE = "upload.after.create";
    /**
     * Pass this when the activity should use an intent to receiver a broadcast message with the
     * folder/gallery rather than using the results passed to onActivityResult()
     * */
    public static final String INTENT_RECEIVER_RESULT = "intent.receiver.result";
    /**
     * Id of the unsaved-changes prompt. The yes/no callbacks act only on this id and return false
     * for any other.
     */
    private static final int DIALOG_ID_SAVE = 0;

    /**
     * Saved-state keys. The *_DIALOG keys record which picker was open, so onCreate can reopen it
     * after recreation.
     */
    public static final String PERSIST_SETTINGS_PARENT = "settings.parent";
    public static final String PERSIST_SETTINGS_ORIGINAL = "settings.original";
    public static final String PERSIST_SETTINGS_MODIFIED = "settings.modified";
    public static final String PERSIST_SELECTED_TEMPLATE = "selected.template";
    public static final String PERSIST_SELECTED_DISPLAY_WATERMARK = "selected.display.watermark";
    public static final String PERSIST_ORIGINAL_DISPLAY_WATERMARK = "original.display.watermark";
    public static final String PERSIST_TASK_IN_PROGRESS = "task.in.progress";
    public static final String PERSIST_TASK_IN_PROGRESS_TITLE = "task.in.progress.title";
    public static final String PERSIST_LAUNCH_LOCATION = "launch.location";
    public static final String PERSIST_SORT_METHOD_DIALOG = "sort.method.dialog";
    public static final String PERSIST_SORT_DIRECTION_DIALOG = "sort.direction.dialog";
    public static final String PERSIST_PRESET_DIALOG = "preset.dialog";
    public static final String PERSIST_DISPLAY_SIZE_DIALOG = "displaysize.dialog";
    public static final String PERSIST_MAX_DOWNLOAD_SIZE_DIALOG = "maxdownloadsize.dialog";
    public static final String PERSIST_WATERMARK_DIALOG = "watermark.dialog";
    public static final String PERSIST_PROOF_DELAY_DIALOG = "proofdelay.dialog";
    public static final String PERSIST_GALLERY_STYLE_DIALOG = "gallerystyle.dialog";
    public static final String PERSIST_PRICELIST_DIALOG = "pricelist.dialog";

    /**
     * Sentinel for mShowingPricelistDialog. Any other value is the index currently checked in the
     * open pricelist dialog.
     */
    private static final int NOT_SHOWING_PRICELIST_DIALOG = -1;

    /**
     * Pairs each API sort value with a label resource. The six non-folder entries are what the
     * sort picker offers; the *_FOLDER entries carry the folder API values.
     */
    public enum SORT_METHOD {
        POSITION_FOLDER("SortIndex", R.string.edit_create_sort_method_position),
        NAME_FOLDER("Name", R.string.edit_create_sort_method_name),
        DATE_CREATED_FOLDER("DateAdded", R.string.edit_create_sort_method_date_created),
        DATE_MODIFIED_FOLDER("DateModified", R.string.edit_create_sort_method_date_modified),
        POSITION("Position", R.string.edit_create_sort_method_position),
        CAPTION("Caption", R.string.edit_create_sort_method_caption),
        FILENAME("Filename", R.string.edit_create_sort_method_filename),
        DATE_UPLOADED("Date Uploaded", R.string.edit_create_sort_method_date_uploaded),
        DATE_MODIFIED("Date Modified", R.string.edit_create_sort_method_date_modified),
        DATE_TAKEN("Date Taken", R.string.edit_create_sort_method_date_taken);

        public String mApi;
        public int mLabel;

        SORT_METHOD(String api, int label) {
            mApi = api;
            mLabel = label;
        }

        @Override
        public String toString() {
            // Resolves the label through the application's static context, so no activity is
            // needed. The pickers pass enum lists straight to the dialog, which shows this text.
            return SmugApplication.getStaticContext().getString(mLabel);
        }

        /**
         * Matches are exact and case-sensitive, and calling equals on the constant makes a null
         * argument safe. Anything unmatched, including null and "Position" itself, yields
         * POSITION. For example "SortIndex" gives POSITION_FOLDER and "Date Taken" gives
         * DATE_TAKEN.
         */
        public static SORT_METHOD fromApiValue(String api) {
            if (CAPTION.mApi.equals(api)) {
                return CAPTION;
            }

            if (FILENAME.mApi.equals(api)) {
                return FILENAME;
            }

            if (DATE_UPLOADED.mApi.equals(api)) {
                return DATE_UPLOADED;
            }

            if (DATE_MODIFIED.mApi.equals(api)) {
                return DATE_MODIFIED;
            }

            if (DATE_TAKEN.mApi.equals(api)) {
                return DATE_TAKEN;
            }

            if (POSITION_FOLDER.mApi.equals(api)) {
                return POSITION_FOLDER;
            }

            if (NAME_FOLDER.mApi.equals(api)) {
                return NAME_FOLDER;
            }

            if (DATE_CREATED_FOLDER.mApi.equals(api)) {
                return DATE_CREATED_FOLDER;
            }

            if (DATE_MODIFIED_FOLDER.mApi.equals(api)) {
                return DATE_MODIFIED_FOLDER;
            }

            return POSITION;
        }
    }

    /**
     * Ascending and descending sort order with their labels.
     */
    public enum SORT_DIRECTION {
        ASCENDING("Ascending", R.string.edit_create_sort_direction_ascending),
        DESCENDING("Descending", R.string.edit_create_sort_direction_descending);
        public String mApi;
        public int mLabel;

        SORT_DIRECTION(String api, int label) {
            mApi = api;
            mLabel = label;
        }

        @Override
        public String toString() {
            return SmugApplication.getStaticContext().getString(mLabel);
        }

        /**
         * Only the exact string "Descending" maps to DESCENDING; null and any other value give
         * ASCENDING.
         */
        public static SORT_DIRECTION fromApiValue(String api) {
            if (DESCENDING.mApi.equals(api)) {
                return DESCENDING;
            }

            return ASCENDING;
        }
    }

    /**
     * Size choices shared by two pickers: the display size picker and the maximum download size
     * picker. mApi is the value stored in the settings and mLabel is what the pickers show.
     */
    public enum DISPLAY_SIZE {
        ORIGINAL("Original", R.string.edit_create_display_size_o),
        _5K("5K", R.string.edit_create_display_size_5k),
        _4K("4K", R.string.edit_create_display_size_4k),
        X5("X5Large", R.string.edit_create_display_size_x5),
        X4("X4Large", R.string.edit_create_display_size_x4),
        X3("X3Large", R.string.edit_create_display_size_x3),
        X2("X2Large", R.string.edit_create_display_size_x2),
        XL("XLarge", R.string.edit_create_display_size_xl),
        LARGE("Large", R.string.edit_create_display_size_l),
        MEDIUM("Medium", R.string.edit_create_display_size_m);

        public String mApi;
        public int mLabel;

        DISPLAY_SIZE(String api, int label) {
            mApi = api;
            mLabel = label;
        }

        @Override
        public String toString() {
            return SmugApplication.getStaticContext().getString(mLabel);
        }

        /**
         * Null or unmatched input trips SmugLog.assertTrue(false) and then returns MEDIUM.
         * displayModifiedSettings relies on this method to label both the display size and the
         * maximum download size.
         */
        public static DISPLAY_SIZE fromApiValue(String api) {
            if (ORIGINAL.mApi.equals(api)) {
                return ORIGINAL;
            }

            if (_5K.mApi.equals(api)) {
                return _5K;
            }

            if (_4K.mApi.equals(api)) {
                return _4K;
            }

            if (X5.mApi.equals(api)) {
                return X5;
            }

            if (X4.mApi.equals(api)) {
                return X4;
            }

            if (X3.mApi.equals(api)) {
                return X3;
            }

            if (X2.mApi.equals(api)) {
                return X2;
            }

            if (XL.mApi.equals(api)) {
                return XL;
            }

            if (LARGE.mApi.equals(api)) {
                return LARGE;
            }

            if (MEDIUM.mApi.equals(api)) {
                return MEDIUM;
            }

            SmugLog.assertTrue(false);
            return MEDIUM;
        }
    }

    /**
     * mApi is a count of days, with 0 meaning off, so the settings hold a plain int.
     */
    public enum PROOF_DELAY {
        OFF(0, R.string.edit_create_proof_delay_off),
        DAYS_1(1, R.string.edit_create_proof_delay_1),
        DAYS_2(2, R.string.edit_create_proof_delay_2),
        DAYS_3(3, R.string.edit_create_proof_delay_3),
        DAYS_4(4, R.string.edit_create_proof_delay_4),
        DAYS_5(5, R.string.edit_create_proof_delay_5),
        DAYS_6(6, R.string.edit_create_proof_delay_6),
        DAYS_7(7, R.string.edit_create_proof_delay_7);

        public int mApi;
        public int mLabel;

        PROOF_DELAY(int api, int label) {
            mApi = api;
            mLabel = label;
        }

        @Override
        public String toString() {
            return SmugApplication.getStaticContext().getString(mLabel);
        }

        /**
         * Maps 0 to 7 onto the matching entry; for example 3 gives DAYS_3. Any other number trips
         * the assert and returns OFF.
         */
        public static PROOF_DELAY fromApiValue(int api) {
            if (OFF.mApi == api) {
                return OFF;
            }

            if (DAYS_1.mApi == api) {
                return DAYS_1;
            }

            if (DAYS_2.mApi == api) {
                return DAYS_2;
            }

            if (DAYS_3.mApi == api) {
                return DAYS_3;
            }

            if (DAYS_4.mApi == api) {
                return DAYS_4;
            }

            if (DAYS_5.mApi == api) {
                return DAYS_5;
            }

            if (DAYS_6.mApi == api) {
                return DAYS_6;
            }

            if (DAYS_7.mApi == api) {
                return DAYS_7;
            }

            SmugLog.assertTrue(false);
            return OFF;
        }
    }

    /**
     * Each style has a plain entry and a *_DEFAULT entry sharing the same template URI; only the
     * label differs. mSupportsCoverImage decides whether displayModifiedSettings shows the cover
     * image toggle.
     */
    public enum GALLERY_STYLE {
        GARNOLIN("/api/v2/template/3", R.string.edit_create_gallery_style_garnolin, false),
        GARNOLIN_DEFAULT("/api/v2/template/3", R.string.edit_create_gallery_style_garnolin_default, false),
        THUMBNAILS("/api/v2/template/17", R.string.edit_create_gallery_style_thumbnails, true),
        THUMBNAILS_DEFAULT("/api/v2/template/17", R.string.edit_create_gallery_style_thumbnails_default, true),
        COLLAGE_LANDSCAPE("/api/v2/template/18", R.string.edit_create_gallery_style_collage_landscape, true),
        COLLAGE_LANDSCAPE_DEFAULT("/api/v2/template/18", R.string.edit_create_gallery_style_collage_landscape_default, true),
        COLLAGE_PORTRAIT("/api/v2/template/19", R.string.edit_create_gallery_style_collage_portrait, true),
        COLLAGE_PORTRAIT_DEFAULT("/api/v2/template/19", R.string.edit_create_gallery_style_collage_portrait_default, true),
        JOURNAL("/api/v2/template/16", R.string.edit_create_gallery_style_journal, false),
        JOURNAL_DEFAULT("/api/v2/template/16", R.string.edit_create_gallery_style_journal_default, false),
        SLIDESHOW("/api/v2/template/8", R.string.edit_create_gallery_style_slideshow, false),
        SLIDESHOW_DEFAULT("/api/v2/template/8", R.string.edit_create_gallery_style_slideshow_default, false);

        public final String mUri;
        public final int mLabel;
        public final boolean mSupportsCoverImage;
        /**
         * Used when no default template URI is passed in, and as the result for an unknown style
         * URI.
         */
        public static final GALLERY_STYLE FALLBACK_DEFAULT_STYLE = COLLAGE_LANDSCAPE;

        GALLERY_STYLE(final String uri, final int label, final boolean supportsCoverImage) {
            mUri = uri;
            mLabel = label;
            mSupportsCoverImage = supportsCoverImage;
        }

        @Override
        public String toString() {
            return SmugApplication.getStaticContext().getString(mLabel);
        }

        /**
         * Returns only plain entries, because for each URI the plain constant is checked and
         * returned first. For example "/api/v2/template/18" gives COLLAGE_LANDSCAPE, never its
         * _DEFAULT twin. An unknown URI trips the assert and returns FALLBACK_DEFAULT_STYLE.
         */
        public static GALLERY_STYLE fromApiValue(final String uri) {
            if (GARNOLIN.mUri.equals(uri)) {
                return GARNOLIN;
            }

            if (THUMBNAILS.mUri.equals(uri)) {
                return THUMBNAILS;
            }

            if (COLLAGE_LANDSCAPE.mUri.equals(uri)) {
                return COLLAGE_LANDSCAPE;
            }

            if (COLLAGE_PORTRAIT.mUri.equals(uri)) {
                return COLLAGE_PORTRAIT;
            }

            if (JOURNAL.mUri.equals(uri)) {
                return JOURNAL;
            }

            if (SLIDESHOW.mUri.equals(uri)) {
                return SLIDESHOW;
            }

            SmugLog.assertTrue(false);
            return FALLBACK_DEFAULT_STYLE;
        }
    }

    /**
     * One row of the watermark picker. A row is the "none" entry (mNoWatermark), the "default"
     * entry (mIsDefaultWatermark with a null URI) or a named watermark with its URI. The class is
     * Serializable so the selected and original choices can go into the saved-state bundle.
     */
    public static class DisplayWatermark implements Serializable {
        public String mName;
        public String mUri;
        public boolean mNoWatermark;
        public boolean mIsDefaultWatermark;

        public DisplayWatermark(final String name, final String uri, final boolean noWatermark, final boolean isDefaultWatermark) {
            mName = name;
            mUri = uri;
            mNoWatermark = noWatermark;
            mIsDefaultWatermark = isDefaultWatermark;
        }

        @Override
        public String toString() {
            return mName;
        }

        /**
         * Compares all four fields, so an instance restored from the bundle still equals its
         * matching list entry. The watermark dialog relies on this to preselect the row, and
         * isWatermarkChanged relies on it to compare.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof DisplayWatermark)) {
                return false;
            }

            DisplayWatermark watermark = (DisplayWatermark)obj;

            return Objects.equals(mName, watermark.mName) &&
                    Objects.equals(mUri, watermark.mUri) &&
                    (mNoWatermark == watermark.mNoWatermark) &&
                    (mIsDefaultWatermark == watermark.mIsDefaultWatermark);
        }
    }

    /**
     * Preset templates from the intent. This stays null when the extra is missing or reading it
     * throws.
     */
    private ArrayList<SmugAlbumTemplate> mAlbumTemplates;
    /**
     * Form views bound in onCreate. Each switch row pairs a SwitchCompat with a text field that
     * flips the switch when tapped and drops focus right away.
     */
    private TextInputLayout mNameLayout;
    private EditText mName;
    private TextInputLayout mPrivacySettingsLayout;
    private EditText mPrivacySettings;
    private TextInputLayout mPricelistLayout;
    private EditText mPricelistText;
    private TextInputLayout mDescriptionLayout;
    private EditText mDescription;
    private TextInputLayout mKeywordsLayout;
    private MultiAutoCompleteTextView mKeywords;
    private Button mSaveButton;
    private SwitchCompat mHideOwnerToggle;
    private RelativeLayout mHideOwnerLayout;
    private EditText mHideOwnerText;
    private TextInputLayout mDisplaySizeLayout;
    private EditText mDisplaySize;
    private SwitchCompat mRightClickToggle;
    private RelativeLayout mRightClickLayout;
    private EditText mRightClickText;
    private EditText mWatermarkText;
    private TextInputLayout mWatermarkLayout;
    private SwitchCompat mDownloadButtonsToggle;
    private RelativeLayout mDownloadButtonsLayout;
    private EditText mDownloadButtonsText;
    private SwitchCompat mRequireDownloadPasswordToggle;
    private RelativeLayout mRequireDownloadPasswordLayout;
    private EditText mRequireDownloadPasswordText;
    private TextInputLayout mDownloadPasswordLayout;
    private EditText mDownloadPassword;
    private TextInputLayout mMaxDownloadSizeLayout;
    private EditText mMaxDownloadSize;
    private SwitchCompat mShoppingCartToggle;
    private RelativeLayout mShoppingCartLayout;
    private EditText mShoppingCartText;
    private TextInputLayout mProofDelayLayout;
    private EditText mProofDelay;
    private TextInputLayout mGalleryStyleLayout;
    private EditText mGalleryStyle;
    private TextInputLayout mCoverImageTextInputLayout;
    private RelativeLayout mCoverImageLayout;
    private RelativeLayout mCoverImageToggleLayout;
    private SwitchCompat mCoverImageToggle;
    private EditText mCoverImageToggleText;
    private RelativeLayout mFeatureImageLayout;
    private TextInputLayout mSortMethodLayout;
    private EditText mSortMethod;
    private TextInputLayout mSortDirectionLayout;
    private EditText mSortDirection;
    private TextInputLayout mPresetLayout;
    private EditText mPreset;
    private ImageView mFeatureImage;
    private ImageView mCoverImage;

    /**
     * mOriginalSettings is the baseline that every is*Changed check compares against.
     * mModifiedSettings is the working copy that the form edits and the save task receives.
     */
    private SmugEditParentSettings mParentSettings;
    private SmugEditNodeSettings mOriginalSettings;
    private SmugEditNodeSettings mModifiedSettings;
    /**
     * Preset currently applied. It is set only for albums with more than one template, and its URI
     * is passed to the save task when non-null.
     */
    private SmugAlbumTemplate mSelectedTemplate;
    /**
     * First template flagged isDefault, or null. In create mode it seeds privacy and album
     * settings.
     */
    private SmugAlbumTemplate mDefaultAlbumTemplate;
    private String mLaunchLocation;

    /**
     * Node being edited; null means create mode, which is how isEditMode decides.
     */
    private SmugResourceReference mNode;
    private ArrayList<SmugWatermark> mWatermarks;
    private ArrayList<DisplayWatermark> mDisplayWatermarks;
    private ArrayList<SmugPricelistOperations.Pricelist> mPricelists;
    private SmugPricelistOperations.NodePricelist mNodeCurrentPricelist;
    private SmugPricelistOperations.NodePricelist mNodeParentPricelist;
    /**
     * Items for the pricelist picker. The first item is an "inherited" entry with an empty URI;
     * the account's pricelists follow.
     */
    private ArrayList<SmugPricelistOperations.Pricelist> mDisplayPricelists;
    /**
     * True while displayModifiedSettings writes into the views. setText and setChecked fire the
     * same listeners as user input, and updateSettings then skips copying views back, so a
     * half-updated form cannot overwrite the settings.
     */
    private boolean mInternalSettingChanges = false;

    /**
     * mSelectedDisplayWatermark is copied into mApplyWatermark and mWatermarkUri only when saving.
     * Until then, changes are detected by comparing it with mOriginalDisplayWatermark.
     */
    private DisplayWatermark mSelectedDisplayWatermark;
    private DisplayWatermark mOriginalDisplayWatermark;

    /**
     * Each flag is set just before its picker is shown and cleared by that picker's dismiss
     * listener. onSaveInstanceState saves the flags so the open picker can be restored.
     */
    private boolean mShowingSortMethodDialog = false;
    private boolean mShowingSortDirectionDialog = false;
    private boolean mShowingPresetDialog = false;
    private boolean mShowingDisplaySizeDialog = false;
    private boolean mShowingMaxDownloadSizeDialog = false;
    private boolean mShowingWatermarkDialog = false;
    private boolean mShowingProofDelayDialog = false;
    private boolean mShowingGalleryStyleDialog = false;
    /**
     * Holds the checked index rather than a flag, so a pending, unconfirmed pricelist choice
     * survives recreation.
     */
    private int mShowingPricelistDialog = NOT_SHOWING_PRICELIST_DIALOG;

    protected abstract Resource.Type getNodeType();
    protected abstract String getEditTitle();
    protected abstract String getNodeName(SmugResourceReference resRef);
    protected abstract String getNameHint();
    protected abstract String getPrivacySettingsHint();
    protected abstract String getDescriptionHint();
    protected abstract String getKeywordsHint();
    protected abstract String getInvalidNodeNameErrorMessage();
    /**
     * Subclass opens the privacy screen. onActivityResult treats request code 50 as the reply and
     * reads modified settings from it.
     */
    protected abstract void launchPrivacySettings(final SmugEditParentSettings parentSettings, final SmugEditNodeSettings originalSettings,
                                                  final SmugEditNodeSettings modifiedSettings);
    /**
     * Sent back as INTENT_SENDER in the edit-mode result.
     */
    protected abstract String getClassName();

    /**
     * Packs every extra the screen reads and launches it. The node itself is not written here:
     * onCreate finds it through INTENT_ALBUM or INTENT_FOLDER, which the caller must already have
     * set. The list arguments are cast to ArrayList, so passing another List type throws
     * ClassCastException. The caller must also set INTENT_RECEIVER_RESULT beforehand if it wants a
     * broadcast.
     */
    protected static void startChildActivity(
            final Intent intent,
            final Activity parentActivity,
            final SmugAccount account,
            final SmugResourceReference node,
            final SmugEditNodeSettings.FeaturesSupported featuresSupported,
            final int parentFolderId,
            final String parentFolderUrlPath,
            final String parentFolderPrivacy,
            final String parentFolderAccess,
            final String overrideNodeAccess,
            final List<SmugGrant> pendingGrantList,
            final List<SmugGrant> acceptedGrantList,
            final List<SmugWatermark> watermarks,
            final String launchLocation,
            final String actionText,
            final String defaultTemplateUri,
            final boolean isAutoUpload,
            final List<SmugPricelistOperations.Pricelist> pricelists,
            final SmugPricelistOperations.NodePricelist currentPricelist,
            final SmugPricelistOperations.NodePricelist parentPricelist) {
        intent.putExtra(SmugEditCreateNodeActivity.INTENT_ACCOUNT, account);
        intent.putExtra(SmugEditCreateNodeActivity.INTENT_PARENT_FOLDER_ID, parentFolderId);
        intent.putExtra(SmugEditCreateNodeActivity.INTENT_PARENT_FOLDER_URL_PATH, parentFolderUrlPath);
        intent.putExtra(SmugEditCreateNodeActivity.INTENT_PARENT_FOLDER_PRIVACY, parentFolderPrivacy);
        intent.putExtra(SmugEditCreateNodeActivity.INTENT_PARENT_FOLDER_ACCESS, parentFolderAccess);
        intent.putExtra(SmugEditCreateNodeActivity.INTENT_OVERRIDE_NODE_ACCESS, overrideNodeAccess);
        intent.putExtra(SmugEditCreateNodeActivity.INTENT_FEATURES_SUPPORTED, featuresSupported);
        intent.putParcelableArrayListExtra(SmugEditCreateNodeActivity.INTENT_PENDING_GRANTS, (ArrayList<SmugGrant>)pendingGrantList);
        intent.putParcelableArrayListExtra(SmugEditCreateNodeActivity.INTENT_ACCEPTED_GRANTS,
                                           (ArrayList<SmugGrant>) acceptedGrantList);
        intent.putExtra(SmugEditCreateNodeActivity.INTENT_LAUNCH_LOCATION, launchLocation);
        intent.putExtra(SmugEditCreateNodeActivity.INTENT_ACTION_BUTTON_TEXT, actionText);
        intent.putParcelableArrayListExtra(SmugEditCreateNodeActivity.INTENT_WATERMARKS, (ArrayList<SmugWatermark>)watermarks);
        intent.putParcelableArrayListExtra(SmugEditCreateNodeActivity.INTENT_PRICELISTS, (ArrayList<SmugPricelistOperations.Pricelist>)pricelists);
        intent.putExtra(SmugEditCreateNodeActivity.INTENT_NODE_CURRENT_PRICELIST, currentPricelist);
        intent.putExtra(SmugEditCreateNodeActivity.INTENT_NODE_PARENT_PRICELIST, parentPricelist);
        intent.putExtra(SmugEditCreateNodeActivity.INTENT_DEFAULT_TEMPLATE_URI, defaultTemplateUri);
        intent.putExtra(SmugEditCreateNodeActivity.INTENT_IS_AUTO_UPLOAD, isAutoUpload);

        // When a broadcast is requested, no activity result is needed, so the screen starts
        // without a request code. Otherwise the caller gets the result under request code 42.
        if (intent.getBooleanExtra(INTENT_RECEIVER_RESULT, false)) {
            parentActivity.startActivity(intent);
        } else {
            parentActivity.startActivityForResult(intent, 42);
        }

        // Slide up only when creating a new node.
        if (node == null) {
            parentActivity.overridePendingTransition(R.anim.slide_in_up, 0);
        }
    }

    /**
     * Saves the settings objects, the watermark choices and every picker flag. It also saves
     * whether the progress overlay is visible and its title, so a save still in flight shows its
     * overlay again after rotation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persist our data model across rotations.
        outState.putSerializable(PERSIST_SETTINGS_PARENT, mParentSettings);
        outState.putSerializable(PERSIST_SETTINGS_ORIGINAL, mOriginalSettings);
        outState.putSerializable(PERSIST_SETTINGS_MODIFIED, mModifiedSettings);
        outState.putSerializable(PERSIST_SELECTED_TEMPLATE, mSelectedTemplate);
        outState.putSerializable(PERSIST_SELECTED_DISPLAY_WATERMARK, mSelectedDisplayWatermark);
        outState.putSerializable(PERSIST_ORIGINAL_DISPLAY_WATERMARK, mOriginalDisplayWatermark);
        // Assumes the progress layout and its progress_title child exist in the content view.
        View view = findViewById(R.id.progressLayout);
        outState.putBoolean(PERSIST_TASK_IN_PROGRESS, view.getVisibility() == View.VISIBLE);
        TextView progressTitleView = (TextView)view.findViewById(R.id.progress_title);
        outState.putString(PERSIST_TASK_IN_PROGRESS_TITLE, progressTitleView.getText().toString());
        outState.putString(PERSIST_LAUNCH_LOCATION, mLaunchLocation);
        outState.putBoolean(PERSIST_SORT_METHOD_DIALOG, mShowingSortMethodDialog);
        outState.putBoolean(PERSIST_SORT_DIRECTION_DIALOG, mShowingSortDirectionDialog);
        outState.putBoolean(PERSIST_PRESET_DIALOG, mShowingPresetDialog);
        outState.putBoolean(PERSIST_DISPLAY_SIZE_DIALOG, mShowingDisplaySizeDialog);
        outState.putBoolean(PERSIST_MAX_DOWNLOAD_SIZE_DIALOG, mShowingMaxDownloadSizeDialog);
        outState.putBoolean(PERSIST_WATERMARK_DIALOG, mShowingWatermarkDialog);
        outState.putBoolean(PERSIST_PROOF_DELAY_DIALOG, mShowingProofDelayDialog);
        outState.putBoolean(PERSIST_GALLERY_STYLE_DIALOG, mShowingGalleryStyleDialog);
        outState.putInt(PERSIST_PRICELIST_DIALOG, mShowingPricelistDialog);
    }

    /**
     * Prompts only in edit mode with the save button enabled and no save in progress. Create mode,
     * or an edit with no changes, leaves immediately.
     */
    @Override
    public void onBackPressed() {
        FrameLayout progressLayout = (FrameLayout)findViewById(R.id.progressLayout);
        if (isAnyUnsavedChanges() && progressLayout != null && progressLayout.getVisibility() != View.VISIBLE) {
            showYesNoDialog(DIALOG_ID_SAVE, getResources().getString(R.string.edit_create_node_save_confirm));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Binds every form field, derives the original settings from the node or from defaults, and
     * restores or builds the working copy. It ends by pushing the working copy into the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure while reading or casting the templates is logged and swallowed.
        // mAlbumTemplates then stays null, which hides the preset row and means there is no
        // default template.
        if (getIntent().hasExtra(INTENT_PRESET_TEMPLATES)) {
            try {
                //noinspection unchecked
                mAlbumTemplates = (ArrayList<SmugAlbumTemplate>)getIntent().getSerializableExtra(INTENT_PRESET_TEMPLATES);
                mDefaultAlbumTemplate = getDefaultAlbumTemplate();
            } catch (Throwable e) {
                SmugLog.log(e);
            }
        }

        // The form goes in at child index 0 and the save button fragment at index 1 of the
        // coordinator layout.
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        LayoutInflater inflater = LayoutInflater.from(this);

        // This fragment contains the main part of the activity layout.
        View view = inflater.inflate(R.layout.fragment_edit_create_node, coordinatorLayout, false);
        coordinatorLayout.addView(view, 0);

        // This fragment contains the save button.
        view = inflater.inflate(R.layout.fragment_edit_create_node_button, coordinatorLayout, false);
        coordinatorLayout.addView(view, 1);

        final Intent intent = getIntent();
        // The album extra wins when both are present. With neither, mNode is null and the screen
        // runs in create mode.
        mNode = intent.hasExtra(INTENT_ALBUM)
                ? (SmugResourceReference)getIntent().getSerializableExtra(INTENT_ALBUM)
                : (SmugResourceReference)getIntent().getSerializableExtra(INTENT_FOLDER);
        mSaveButton = (Button)findViewById(R.id.createSaveButton);

        String actionText = getIntent().getStringExtra(INTENT_ACTION_BUTTON_TEXT);
        if (actionText != null) {
            mSaveButton.setText(actionText);
        }

        // The feature image row is shown only in edit mode, since choosing an image needs an
        // existing node.
        if (isEditMode()) {
            setTitle(getEditTitle());
            mFeatureImageLayout = (RelativeLayout)findViewById(R.id.node_feature_image_layout);
            mFeatureImageLayout.setVisibility(View.VISIBLE);
        }

        mPresetLayout = (TextInputLayout)findViewById(R.id.node_preset_layout);
        //noinspection ConstantConditions
        if (getNodeType() == Resource.Type.Album && mAlbumTemplates != null && mAlbumTemplates.size() > 1) {
            mPresetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPresetsDialog();
                }
            });

            mSelectedTemplate = mDefaultAlbumTemplate;
            mPresetLayout.setVisibility(View.VISIBLE);
        }

        mNameLayout = (TextInputLayout)findViewById(R.id.node_name_layout);
        mNameLayout.setHint(getNameHint());

        mPrivacySettingsLayout = (TextInputLayout)findViewById(R.id.node_privacy_settings_layout);
        mPrivacySettingsLayout.setHint(getPrivacySettingsHint());
        mPrivacySettingsLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchPrivacySettings();
                }
            });

        // The layout and its text field both open the pricelist picker, so a tap on either part of
        // the row works.
        mPricelistLayout = (TextInputLayout)findViewById(R.id.node_pricelist_layout);
        mPricelistText = (EditText)findViewById(R.id.node_pricelist_text);
        mPricelistLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { showPricelistDialog(); }
                });
        mPricelistText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { showPricelistDialog(); }
                });

        mDescriptionLayout = (TextInputLayout)findViewById(R.id.node_description_layout);
        mDescriptionLayout.setHint(getDescriptionHint());

        mKeywordsLayout = (TextInputLayout)findViewById(R.id.node_keywords_layout);
        mKeywordsLayout.setHint(getKeywordsHint());

        // Collapse the app bar on focus.
        final View.OnFocusChangeListener appBarCollapseListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    final AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.app_bar_layout);
                    appBarLayout.setExpanded(false);
                }
            }
        };

        // Scroll above save button on focus
        final View.OnFocusChangeListener scrollAboveSaveListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    final AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.app_bar_layout);
                    appBarLayout.setExpanded(false);
                    deferScrollAboveSaveButton();
                }
            }
        };

        mPreset = (EditText)findViewById(R.id.node_preset);
        mPreset.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPresetsDialog();
                    }
                });

        mName = (EditText)findViewById(R.id.node_name);
        // Every edit of the name recomputes the working settings and the save button state.
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSettings();
            }
        });
        mName.setOnFocusChangeListener(appBarCollapseListener);

        mPrivacySettings = (EditText)findViewById(R.id.node_privacy_settings);
        mPrivacySettings.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchPrivacySettings();
                }
            });
        // Dropping focus at once makes the privacy field act like a button, so the keyboard never
        // opens for it.
        mPrivacySettings.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    mPrivacySettings.clearFocus();
                }
            }
        });

        mDescription = (EditText)findViewById(R.id.node_description);
        mDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSettings();
            }
        });
        mDescription.setOnFocusChangeListener(scrollAboveSaveListener);

        mKeywords = (MultiAutoCompleteTextView)findViewById(R.id.node_keywords);
        // Suggests keywords from the SmugKeywords store after one typed character. The tokenizer
        // lets several keywords share the field.
        mKeywords.setAdapter(new ArrayAdapter<String>(SmugApplication.getStaticContext(),
                                                      R.layout.keyword,
                                                      SmugKeywords.getInstance().get()));
        mKeywords.setTokenizer(new SmugKeywordTokenizer(true));
        mKeywords.setThreshold(1);
        mKeywords.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSettings();
            }
        });
        mKeywords.setOnFocusChangeListener(scrollAboveSaveListener);

        mHideOwnerLayout = (RelativeLayout)findViewById(R.id.node_hide_owner_layout);
        mHideOwnerToggle = (SwitchCompat) findViewById(R.id.node_hide_owner_toggle);
        mHideOwnerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateSettings();
            }
        });
        mHideOwnerText = (EditText)findViewById(R.id.node_hide_owner_text);
        // Tapping the label flips the switch, and the switch listener runs updateSettings as well.
        mHideOwnerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHideOwnerToggle.setChecked(!mHideOwnerToggle.isChecked());
                updateSettings();
            }
        });
        mHideOwnerText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    mHideOwnerText.clearFocus();
                }
            }
        });

        mDisplaySizeLayout = (TextInputLayout)findViewById(R.id.node_display_size_layout);
        mDisplaySizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisplaySizeDialog();
            }
        });
        mDisplaySize = (EditText)findViewById(R.id.node_display_size);
        mDisplaySize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisplaySizeDialog();
            }
        });

        mRightClickLayout = (RelativeLayout)findViewById(R.id.node_right_click_layout);
        mRightClickToggle = (SwitchCompat) findViewById(R.id.node_right_click_toggle);
        mRightClickToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateSettings();
            }
        });
        mRightClickText = (EditText)findViewById(R.id.node_right_click_text);
        mRightClickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRightClickToggle.setChecked(!mRightClickToggle.isChecked());
                updateSettings();
            }
        });
        mRightClickText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    mRightClickText.clearFocus();
                }
            }
        });

        mWatermarkLayout = (TextInputLayout)findViewById(R.id.watermark_layout);
        mWatermarkLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showWatermarkDialog();
                    }
                });
        mWatermarkText = (EditText)findViewById(R.id.watermark_text);
        mWatermarkText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showWatermarkDialog();
                    }
                });

        mDownloadButtonsLayout = (RelativeLayout)findViewById(R.id.node_download_buttons_layout);
        mDownloadButtonsToggle = (SwitchCompat) findViewById(R.id.node_download_buttons_toggle);
        // Turning downloads on reveals the password toggle and the maximum size row; turning them
        // off hides both, together with the password field.
        mDownloadButtonsToggle
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            showDownloadPasswordToggle();
                            showMaxDownloadSize();
                        } else {
                            hideDownloadPasswordToggle();
                            hideMaxDownloadSize();
                        }

                        updateSettings();
                    }
                });
        mDownloadButtonsText = (EditText)findViewById(R.id.node_download_buttons_text);
        mDownloadButtonsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDownloadButtonsToggle.setChecked(!mDownloadButtonsToggle.isChecked());
                updateSettings();
            }
        });
        mDownloadButtonsText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    mDownloadButtonsText.clearFocus();
                }
            }
        });

        mRequireDownloadPasswordLayout
                = (RelativeLayout)findViewById(R.id.node_download_buttons_require_password_layout);
        mRequireDownloadPasswordToggle
                = (SwitchCompat)findViewById(R.id.node_download_buttons_require_password_toggle);
        // Turning the password requirement on shows the password entry field; turning it off hides
        // it.
        mRequireDownloadPasswordToggle
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            showDownloadPassword();
                        } else {
                            hideDownloadPassword();
                        }

                        updateSettings();
                    }
                });
        mRequireDownloadPasswordText
                = (EditText)findViewById(R.id.node_download_buttons_require_password_text);
        mRequireDownloadPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRequireDownloadPasswordToggle
                        .setChecked(!mRequireDownloadPasswordToggle.isChecked());
                updateSettings();
            }
        });
        mRequireDownloadPasswordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    mRequireDownloadPasswordText.clearFocus();
                }
            }
        });

        mDownloadPasswordLayout
                = (TextInputLayout)findViewById(R.id.node_download_buttons_enter_password_layout);
        mDownloadPassword = (EditText)findViewById(R.id.node_download_buttons_enter_password);
        // For an album that already has a download password, the field shows the mask string
        // instead of a password.
        if (isEditMode()
                && getNodeType() == Resource.Type.Album
                && mNode.getBoolean("HasDownloadPassword")) {
            mDownloadPassword.setText(getResources().getString(R.string.password_mask));
        }

        // One-element arrays let the anonymous listeners change these flags from inside.
        // passwordChanged records that non-mask text was typed. clearedPasswordMask records that
        // focusing removed the mask.
        final boolean[] passwordChanged = {false};
        final boolean[] clearedPasswordMask = {false};
        final String passwordMask = getResources().getString(R.string.password_mask);
        mDownloadPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    if (!s.toString().equals(passwordMask)) {
                        passwordChanged[0] = true;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSettings();
            }
        });
        mDownloadPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (view.hasFocus()) {
                    deferScrollAboveSaveButton();
                }
            }
        });
        // Gaining focus removes the mask so the user types a fresh password. Losing focus with
        // nothing new typed and an empty field puts the mask back, so
        // isDownloadButtonsOrPasswordChanged again sees an unchanged password. For example,
        // tapping into a masked field and then out again restores the mask.
        mDownloadPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    final AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.app_bar_layout);
                    appBarLayout.setExpanded(false);
                    if (mDownloadPassword.getText().toString().equals(passwordMask)) {
                        clearedPasswordMask[0] = true;
                        mDownloadPassword.setText("");
                    }
                    deferScrollAboveSaveButton();
                } else if (clearedPasswordMask[0] && !passwordChanged[0] && mDownloadPassword.getText().length() == 0) {
                    mDownloadPassword.setText(R.string.password_mask);
                }
            }
        });

        mMaxDownloadSizeLayout
                = (TextInputLayout)findViewById(R.id.node_download_buttons_max_download_size_layout);
        mMaxDownloadSize = (EditText)findViewById(R.id.node_download_buttons_max_download_size);
        mMaxDownloadSize.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMaxDownloadSizeDialog();
                    }
                });

        // Proof delay only applies while the shopping cart is on, so its row follows this switch.
        mShoppingCartLayout = (RelativeLayout)findViewById(R.id.node_shopping_cart_layout);
        mShoppingCartToggle = (SwitchCompat) findViewById(R.id.node_shopping_cart_toggle);
        mShoppingCartToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    showProofDelay();
                } else {
                    hideProofDelay();
                }

                updateSettings();
            }
        });
        mShoppingCartText = (EditText)findViewById(R.id.node_shopping_cart_text);
        mShoppingCartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mShoppingCartToggle.setChecked(!mShoppingCartToggle.isChecked());
                updateSettings();
            }
        });
        mShoppingCartText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    mShoppingCartText.clearFocus();
                }
            }
        });

        mProofDelayLayout = (TextInputLayout)findViewById(R.id.node_proof_delay_layout);
        mProofDelayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProofDelayDialog();
            }
        });
        mProofDelay = (EditText)findViewById(R.id.node_proof_delay);
        mProofDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProofDelayDialog();
            }
        });

        mGalleryStyleLayout = (TextInputLayout)findViewById(R.id.node_gallery_style_layout);
        mGalleryStyleLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showGalleryStyleDialog();
                    }
                });
        mGalleryStyle = (EditText)findViewById(R.id.node_gallery_style);
        mGalleryStyle.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showGalleryStyleDialog();
                    }
                });
        mCoverImageTextInputLayout = (TextInputLayout)findViewById(R.id.node_cover_image_text_input_layout);
        mCoverImageLayout = (RelativeLayout)findViewById(R.id.node_cover_image_layout);
        mCoverImageToggleLayout = (RelativeLayout)findViewById(R.id.node_cover_image_toggle_layout);
        mCoverImageToggle = (SwitchCompat)findViewById(R.id.node_cover_image_toggle);
        // Also redraws the form at once, which shows or hides the cover image row to match the
        // switch.
        mCoverImageToggle.setOnCheckedChangeListener((compoundButton, b) -> {
            updateSettings();
            displayModifiedSettings();
        });
        mCoverImageToggleText = (EditText)findViewById(R.id.node_cover_image_toggle_text);
        mCoverImageToggleText.setOnClickListener(v -> {
            mCoverImageToggle.setChecked(!mCoverImageToggle.isChecked());
            updateSettings();
        });

        mCoverImageToggleText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mCoverImageToggleText.clearFocus();
            }
        });

        // Albums show every album-only row, and the cover image row only when editing. Folders
        // hide all of them.
        if (getNodeType() == Resource.Type.Album) {
            showHideOwner();
            showDisplaySize();
            showRightClick();
            showWatermarks();
            showDownloadButtons();
            showShoppingCart();
            showGalleryStyle();
            showCoverImageToggle();
            if (isEditMode()) {
                showCoverImage();
            }
        } else {
            hideHideOwner();
            hideDisplaySize();
            hideRightClick();
            hideWatermarks();
            hideDownloadButtons();
            hideShoppingCart();
            hideGalleryStyle();
            hideCoverImageToggle();
            hideCoverImage();
        }

        // If multiple pricelists are not supported, completely hide the picker layout
        if (!SmugUserFeatures.Companion.multiplePricelistsEnabled()) {
            hidePricelist();
        }

        mCoverImage = (ImageView)findViewById(R.id.node_cover_image);
        mFeatureImage = (ImageView)findViewById(R.id.node_feature_image);

        mSortMethodLayout = (TextInputLayout)findViewById(R.id.node_sort_method_layout);
        mSortMethodLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSortMethodDialog();
                    }
                });
        mSortMethod = (EditText)findViewById(R.id.node_sort_method);
        mSortMethod.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSortMethodDialog();
                    }
                });
        mSortDirectionLayout = (TextInputLayout)findViewById(R.id.node_sort_direction_layout);
        mSortDirectionLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSortDirectionDialog();
                    }
                });
        mSortDirection = (EditText)findViewById(R.id.node_sort_direction);
        mSortDirection.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSortDirectionDialog();
                    }
                });

        // Folders have no sort settings, and displayModifiedSettings only manages the sort rows
        // for albums.
        if (getNodeType() == Resource.Type.Folder) {
            mSortMethodLayout.setVisibility(View.GONE);
            mSortDirectionLayout.setVisibility(View.GONE);
        }

        // setUpDisplayWatermarks returns null when the watermarks extra is missing, and the
        // watermark helpers then return null too.
        mWatermarks = intent.getParcelableArrayListExtra(INTENT_WATERMARKS);
        mDisplayWatermarks = setUpDisplayWatermarks();

        // The node pricelists must be loaded before the picker list is built, because the first
        // "inherited" entry is labelled from them.
        mPricelists = intent.getParcelableArrayListExtra(INTENT_PRICELISTS);
        mNodeCurrentPricelist = (SmugPricelistOperations.NodePricelist)intent.getSerializableExtra(INTENT_NODE_CURRENT_PRICELIST);
        mNodeParentPricelist = (SmugPricelistOperations.NodePricelist)intent.getSerializableExtra(INTENT_NODE_PARENT_PRICELIST);
        mDisplayPricelists = setUpDisplayPricelistList();

        // Fresh start: builds the settings from the intent. The other branch restores them from
        // the bundle.
        if (savedInstanceState == null) {

            // Clear focus in the layout so the keyboard doesn't appear.
            SmugDisplayUtils.hideFocusInLayout((ViewGroup)findViewById(R.id.edit_create_node_layout));

            mLaunchLocation = intent.getStringExtra(INTENT_LAUNCH_LOCATION);
            mParentSettings = new SmugEditParentSettings();
            mParentSettings.mParentFolderId
                = intent.getIntExtra(INTENT_PARENT_FOLDER_ID, -1);
            mParentSettings.mParentFolderPath
                = intent.getStringExtra(INTENT_PARENT_FOLDER_URL_PATH);
            mParentSettings.mParentFolderPrivacy
                = intent.getStringExtra(INTENT_PARENT_FOLDER_PRIVACY);
            mParentSettings.mParentFolderAccess
                = intent.getStringExtra(INTENT_PARENT_FOLDER_ACCESS);

            // Edit mode reads the original values from the node's fields, keyed by their API
            // names.
            if (isEditMode()) {
                mOriginalSettings = new SmugEditNodeSettings();
                mOriginalSettings.mNode = mNode;
                mOriginalSettings.mName = getNodeName(mNode);
                mOriginalSettings.mKeywords = mNode.getString("Keywords");
                mOriginalSettings.mDescription = mNode.getString("Description");
                mOriginalSettings.mFeatureImage = mNode.getString("HighlightImage");
                mOriginalSettings.mAccess = mNode.getString("SecurityType");

                if (intent.hasExtra(INTENT_OVERRIDE_NODE_ACCESS)) {
                    String overrideAccess = intent.getStringExtra(INTENT_OVERRIDE_NODE_ACCESS);
                    if (overrideAccess != null) {
                        mOriginalSettings.mAccess = overrideAccess;
                    }
                }
                mOriginalSettings.mPrivacy = mNode.getString("Privacy");
                // A node with no privacy value is treated as "Private".
                if (mOriginalSettings.mPrivacy == null) {
                    mOriginalSettings.mPrivacy = "Private";
                }
                mOriginalSettings.mPassword = mNode.getString("Password");
                mOriginalSettings.mPasswordHint = mNode.getString("PasswordHint");
                mOriginalSettings.mFeaturesSupported
                    = (SmugEditNodeSettings.FeaturesSupported)intent.getSerializableExtra(INTENT_FEATURES_SUPPORTED);
                mOriginalSettings.mAcceptedGrants
                    = intent.getParcelableArrayListExtra(INTENT_ACCEPTED_GRANTS);
                mOriginalSettings.mPendingGrants
                    = intent.getParcelableArrayListExtra(INTENT_PENDING_GRANTS);
                // An empty URI here matches the "inherited" picker entry, which also has an empty
                // URI.
                mOriginalSettings.mPricelistUri = getInitialPricelistUri();

                if (getNodeType() == Resource.Type.Album) {
                    mOriginalSettings.mHideOwner = mNode.getBoolean("HideOwner");
                    mOriginalSettings.mDisplaySize = mNode.getString("LargestSize");
                    mOriginalSettings.mMaxDownloadSize = mNode.getString("MaxPhotoDownloadSize");
                    mOriginalSettings.mRightClick = mNode.getBoolean("Protected");
                    mOriginalSettings.mApplyWatermark = mNode.getBoolean("Watermark");
                    mOriginalSettings.mWatermarkUri = mNode.getString("WatermarkUri");
                    mOriginalSettings.mDownloadButtons = mNode.getBoolean("AllowDownloads");
                    mOriginalSettings.mRequireDownloadPassword = mNode.getBoolean("HasDownloadPassword");
                    // With a download password set, the original holds the mask string, matching
                    // what the field shows. A save then counts the password as changed only if the
                    // mask is replaced.
                    if (mOriginalSettings.mRequireDownloadPassword) {
                        mOriginalSettings.mDownloadPassword = getString(R.string.password_mask);
                    } else {
                        mOriginalSettings.mDownloadPassword = "";
                    }
                    mOriginalSettings.mShoppingCart = mNode.getBoolean("Printable");
                    mOriginalSettings.mProofDelay = mNode.getInt("ProofDays");
                    mOriginalSettings.mSortMethod = mNode.getString("SortMethod");
                    mOriginalSettings.mSortDirection = mNode.getString("SortDirection");
                    mOriginalSettings.mGalleryStyleUri = mNode.getString("TemplateUri");
                    // An album without a TemplateUri takes the default style URI, or the fallback
                    // style when none was passed in.
                    if (mOriginalSettings.mGalleryStyleUri == null) {
                        mOriginalSettings.mGalleryStyleUri = getDefaultGalleryStyleUri();
                    }
                    mOriginalSettings.mCoverImage = mNode.getString("CoverImageUri");
                    mOriginalSettings.mShowCoverImage = mNode.getBoolean("ShowCoverImage");
                }

                loadCoverThumbnail(mOriginalSettings.mCoverImage);
                loadFeatureThumbnail(mOriginalSettings.mFeatureImage, null);
            } else { // create mode
                mOriginalSettings = new SmugEditNodeSettings();
                mOriginalSettings.mFeaturesSupported
                    = (SmugEditNodeSettings.FeaturesSupported)intent.getSerializableExtra(INTENT_FEATURES_SUPPORTED);
                // Privacy in create mode is decided in this order: a private parent or an
                // auto-upload gives "Private"; then an album with a default template takes the
                // template's privacy; then the parent's privacy; otherwise "Private". For example,
                // a folder created under a "Public" parent starts as "Public".
                if ("Private".equals(mParentSettings.mParentFolderPrivacy)
                    || getIntent().getBooleanExtra(INTENT_IS_AUTO_UPLOAD, false)) {
                    mOriginalSettings.mPrivacy = "Private";
                } else if (getNodeType() == Resource.Type.Album && mDefaultAlbumTemplate != null) {
                    mOriginalSettings.mPrivacy = mDefaultAlbumTemplate.getPrivacy();
                } else if (mParentSettings.mParentFolderPrivacy != null) {
                    mOriginalSettings.mPrivacy = mParentSettings.mParentFolderPrivacy;
                } else {
                    mOriginalSettings.mPrivacy = "Private";
                }

                if (getNodeType() == Resource.Type.Album) {
                    if (mDefaultAlbumTemplate != null) {
                        mOriginalSettings.mHideOwner = mDefaultAlbumTemplate.getHideOwner();
                        mOriginalSettings.mDisplaySize = mDefaultAlbumTemplate.getDisplaySize();
                        mOriginalSettings.mDownloadButtons = mDefaultAlbumTemplate.getAllowDownloads();
                        mOriginalSettings.mMaxDownloadSize = mDefaultAlbumTemplate.getMaxDownloadSize();
                        mOriginalSettings.mRightClick = mDefaultAlbumTemplate.getRightClick();
                        mOriginalSettings.mApplyWatermark = mDefaultAlbumTemplate.getApplyWatermark();
                        mOriginalSettings.mWatermarkUri = mDefaultAlbumTemplate.getWatermarkUri();
                        mOriginalSettings.mShoppingCart = mDefaultAlbumTemplate.getShoppingCart();
                        mOriginalSettings.mProofDelay = mDefaultAlbumTemplate.getProofDelay();
                        mOriginalSettings.mSortMethod = mDefaultAlbumTemplate.getSortMethod();
                        mOriginalSettings.mSortDirection = mDefaultAlbumTemplate.getSortDirection();
                        mOriginalSettings.mGalleryStyleUri = mDefaultAlbumTemplate.getGalleryStyleUri();
                        if (mOriginalSettings.mGalleryStyleUri == null) {
                            mOriginalSettings.mGalleryStyleUri = getDefaultGalleryStyleUri();
                        }
                        mOriginalSettings.mShowCoverImage = mDefaultAlbumTemplate.getShowCoverImage();
                    } else { // if templates not available
                        // Without templates, an album starts with a 5K display size, Date Taken
                        // sort in ascending order, no proof delay, no shopping cart and the cover
                        // image shown.
                        mOriginalSettings.mHideOwner = false;
                        mOriginalSettings.mDisplaySize = DISPLAY_SIZE._5K.mApi;
                        mOriginalSettings.mRightClick = false;
                        mOriginalSettings.mApplyWatermark = false;
                        mOriginalSettings.mShoppingCart = false;
                        mOriginalSettings.mProofDelay = PROOF_DELAY.OFF.mApi;
                        mOriginalSettings.mSortMethod = SORT_METHOD.DATE_TAKEN.mApi;
                        mOriginalSettings.mSortDirection = SORT_DIRECTION.ASCENDING.mApi;
                        mOriginalSettings.mGalleryStyleUri = getDefaultGalleryStyleUri();
                        mOriginalSettings.mShowCoverImage = true;
                    }
                }
            }

            // Both start from the same lookup, so isWatermarkChanged is false until the user picks
            // another row.
            mOriginalDisplayWatermark
                = getDisplayWatermark(mOriginalSettings.mWatermarkUri, mOriginalSettings.mApplyWatermark);
            mSelectedDisplayWatermark
                = getDisplayWatermark(mOriginalSettings.mWatermarkUri, mOriginalSettings.mApplyWatermark);
            try {
                // The working copy starts equal to the original, so no field counts as changed and
                // the save button starts disabled.
                mModifiedSettings = (SmugEditNodeSettings)mOriginalSettings.clone();
            } catch (CloneNotSupportedException e) {
                SmugLog.logFatal(e);
            }

            // Toggling fires the switch listener. That reveals the password toggle and maximum
            // size rows and copies the current view values into mModifiedSettings.
            if (!isEditMode() && getNodeType() == Resource.Type.Album
                && mDefaultAlbumTemplate != null && mDefaultAlbumTemplate.getAllowDownloads()) {
                mDownloadButtonsToggle.toggle();
            }
        } else {
            mParentSettings
                = (SmugEditParentSettings)savedInstanceState.getSerializable(PERSIST_SETTINGS_PARENT);
            mOriginalSettings
                = (SmugEditNodeSettings)savedInstanceState.getSerializable(PERSIST_SETTINGS_ORIGINAL);
            mModifiedSettings
                = (SmugEditNodeSettings)savedInstanceState.getSerializable(PERSIST_SETTINGS_MODIFIED);
            mSelectedTemplate
                = (SmugAlbumTemplate)savedInstanceState.getSerializable(PERSIST_SELECTED_TEMPLATE);
            mSelectedDisplayWatermark
                = (DisplayWatermark)savedInstanceState.getSerializable(PERSIST_SELECTED_DISPLAY_WATERMARK);
            mOriginalDisplayWatermark
                = (DisplayWatermark)savedInstanceState.getSerializable(PERSIST_ORIGINAL_DISPLAY_WATERMARK);
            mLaunchLocation = savedInstanceState.getString(PERSIST_LAUNCH_LOCATION);
            // A save was running when the state was saved, so the overlay and its title are shown
            // again.
            if (savedInstanceState.getBoolean(PERSIST_TASK_IN_PROGRESS, false)) {
                view = findViewById(R.id.progressLayout);
                view.setVisibility(View.VISIBLE);
                String progressTitle = savedInstanceState.getString(PERSIST_TASK_IN_PROGRESS_TITLE);
                if (progressTitle != null) {
                    TextView progressTitleView = (TextView)view.findViewById(R.id.progress_title);
                    progressTitleView.setText(progressTitle);
                    progressTitleView.setVisibility(View.VISIBLE);
                }
            }
            // In edit mode the feature thumbnail uses the chosen image's node URI when one was
            // picked, and otherwise the node's original image.
            if (isEditMode()) {
                loadCoverThumbnail(mModifiedSettings.mCoverImage);
                if (mModifiedSettings.mFeatureAlbumImage != null
                    && !mModifiedSettings.mFeatureAlbumImage.isEmpty()) {
                    loadFeatureThumbnail(
                        mModifiedSettings.mFeatureImage,
                        mModifiedSettings.mFeatureAlbumImage);
                } else {
                    loadFeatureThumbnail(
                        mOriginalSettings.mFeatureImage,
                        null);
                }
            }

            // At most one picker is reopened. The pricelist index is restored before the call, so
            // showPricelistDialog keeps the pending choice instead of recomputing it.
            if (savedInstanceState.getBoolean(PERSIST_SORT_METHOD_DIALOG, false)) {
                showSortMethodDialog();
            } else if (savedInstanceState.getBoolean(PERSIST_SORT_DIRECTION_DIALOG, false)) {
                showSortDirectionDialog();
            } else if (savedInstanceState.getBoolean(PERSIST_PRESET_DIALOG, false)) {
                showPresetsDialog();
            } else if (savedInstanceState.getBoolean(PERSIST_DISPLAY_SIZE_DIALOG, false)) {
                showDisplaySizeDialog();
            } else if (savedInstanceState.getBoolean(PERSIST_MAX_DOWNLOAD_SIZE_DIALOG, false)) {
                showMaxDownloadSizeDialog();
            } else if (savedInstanceState.getBoolean(PERSIST_WATERMARK_DIALOG, false)) {
                showWatermarkDialog();
            } else if (savedInstanceState.getBoolean(PERSIST_PROOF_DELAY_DIALOG, false)) {
                showProofDelayDialog();
            } else if (savedInstanceState.getBoolean(PERSIST_GALLERY_STYLE_DIALOG, false)) {
                showGalleryStyleDialog();
            } else if (savedInstanceState.getInt(PERSIST_PRICELIST_DIALOG) != NOT_SHOWING_PRICELIST_DIALOG) {
                mShowingPricelistDialog = savedInstanceState.getInt(PERSIST_PRICELIST_DIALOG);
                showPricelistDialog();
            }
        }

        // Pushes the settings into the views and clears focus, so the keyboard does not open on
        // arrival.
        displayModifiedSettings();
        removeAllFocus();
    }

    /**
     * Writes mModifiedSettings into every view under mInternalSettingChanges. The finally block
     * resets the flag even if a lookup throws, so later user input is still recorded.
     */
    private void displayModifiedSettings() {
        try {
            mInternalSettingChanges = true;
            mName.setText(mModifiedSettings.mName);
            mKeywords.setText(mModifiedSettings.mKeywords);
            mDescription.setText(mModifiedSettings.mDescription);
            String privacy = null;
            String access = mModifiedSettings.mAccess;
            // Inherited access is shown as the parent folder's access.
            if (mModifiedSettings.isInheritedAccess(mParentSettings)) {
                access = mParentSettings.mParentFolderAccess;
            }
            // Maps privacy and access to one label; any privacy other than "Private" or "Unlisted"
            // is treated as public. For example, "Unlisted" with "Password" access gives the
            // unlisted-passworded label. mPrivacy must be non-null here.
            if (mModifiedSettings.mPrivacy.equals("Private")) {
                privacy = getResources().getString(R.string.edit_privacy_setting_private);
            } else if (mModifiedSettings.mPrivacy.equals("Unlisted")) {
                if ("Password".equals(access)) {
                    privacy = getResources().getString(R.string.edit_privacy_setting_unlisted_passworded);
                } else if ("GrantAccess".equals(access)) {
                    privacy = getResources().getString(R.string.edit_privacy_setting_unlisted_shared);
                } else {
                    privacy = getResources().getString(R.string.edit_privacy_setting_unlisted);
                }
            } else {
                if ("Password".equals(access)) {
                    privacy = getResources().getString(R.string.edit_privacy_setting_public_passworded);
                } else if ("GrantAccess".equals(access)) {
                    privacy = getResources().getString(R.string.edit_privacy_setting_public_shared);
                } else {
                    privacy = getResources().getString(R.string.edit_privacy_setting_public);
                }
            }
            mPrivacySettings.setText(privacy);
            // Shows the label of the picker entry whose URI matches. With no match, the field
            // keeps its current text.
            if(SmugUserFeatures.Companion.multiplePricelistsEnabled() && mModifiedSettings.mPricelistUri != null && mDisplayPricelists != null) {
                for (SmugPricelistOperations.Pricelist pricelist : mDisplayPricelists) {
                    if (mModifiedSettings.mPricelistUri.equals(pricelist.getPricelistUri())) {
                        mPricelistText.setText(pricelist.toString());
                        break;
                    }
                }
            }

            // Each album row is shown only when the account supports that feature; unsupported
            // rows are hidden.
            if (getNodeType() == Resource.Type.Album) {
                if (mModifiedSettings.mFeaturesSupported.mRightClick) {
                    showRightClick();
                    mRightClickToggle.setChecked(mModifiedSettings.mRightClick);
                } else {
                    hideRightClick();
                }
                if (mModifiedSettings.mFeaturesSupported.mWatermarks) {
                    showWatermarks();
                    if (mSelectedDisplayWatermark != null) {
                        mWatermarkText.setText(mSelectedDisplayWatermark.mName);
                    }
                } else {
                    hideWatermarks();
                }
                if (mModifiedSettings.mFeaturesSupported.mShoppingCart) {
                    showShoppingCart();
                    mShoppingCartToggle.setChecked(mModifiedSettings.mShoppingCart);
                    if (mModifiedSettings.mShoppingCart) {
                        mProofDelay.setText(
                                PROOF_DELAY.fromApiValue(mModifiedSettings.mProofDelay).mLabel);
                        showProofDelay();
                    } else {
                        hideProofDelay();
                    }
                } else {
                    hideShoppingCart();
                }

                mHideOwnerToggle.setChecked(mModifiedSettings.mHideOwner);
                mDisplaySize.setText(
                        DISPLAY_SIZE.fromApiValue(mModifiedSettings.mDisplaySize).mLabel);
                mMaxDownloadSize.setText(
                        DISPLAY_SIZE.fromApiValue(mModifiedSettings.mMaxDownloadSize).mLabel);
                mDownloadButtonsToggle.setChecked(mModifiedSettings.mDownloadButtons);
                mRequireDownloadPasswordToggle
                        .setChecked(mModifiedSettings.mRequireDownloadPassword);
                // An empty stored password is not written, so the field keeps its current text,
                // such as the mask.
                if (mModifiedSettings.mDownloadPassword != null
                        && !mModifiedSettings.mDownloadPassword.equals("")) {
                    mDownloadPassword.setText(mModifiedSettings.mDownloadPassword);
                }
                mSortMethod.setText(
                        SORT_METHOD.fromApiValue(mModifiedSettings.mSortMethod).mLabel);
                // Only the literal "Position" hides the direction row. Any other value, including
                // folder values that fromApiValue labels as position, still shows it.
                if ("Position".equals(mModifiedSettings.mSortMethod)) {
                    hideSortDirection();
                } else {
                    mSortDirection.setText(
                            SORT_DIRECTION.fromApiValue(mModifiedSettings.mSortDirection).mLabel);
                    showSortDirection();
                }
                // The style whose URI equals the default template URI gets the default-style
                // wording around its label.
                GALLERY_STYLE style = GALLERY_STYLE.fromApiValue(mModifiedSettings.mGalleryStyleUri);
                String styleLabel = style.toString();
                if (style.mUri.equals(getIntent().getStringExtra(INTENT_DEFAULT_TEMPLATE_URI))) {
                    styleLabel = SmugApplication.getStaticContext().getString(R.string.gallery_style_default, styleLabel);
                }
                mGalleryStyle.setText(styleLabel);
                // The cover image row needs a style that supports cover images, the toggle on and
                // edit mode. Otherwise only the toggle, or nothing, is shown.
                if (style.mSupportsCoverImage) {
                    showCoverImageToggle();
                    if (mModifiedSettings.mShowCoverImage && isEditMode()) {
                        showCoverImage();
                    } else {
                        hideCoverImage();
                    }
                } else {
                    hideCoverImageToggle();
                    hideCoverImage();
                }
                mCoverImageToggle.setChecked(mModifiedSettings.mShowCoverImage);
                updatePresetName();
            }
        } finally {
            mInternalSettingChanges = false;
        }
    }

    /**
     * Edit mode is defined only by whether a node came in with the intent.
     */
    private boolean isEditMode() {
        return mNode != null;
    }

    /**
     * Clears the error set by onSaveButton's password-hint check before opening the privacy
     * screen.
     */
    private void launchPrivacySettings() {
        mPrivacySettingsLayout.setError(null);
        launchPrivacySettings(mParentSettings, mOriginalSettings, mModifiedSettings);
    }

    /**
     * Handles two replies: the privacy screen's modified settings and the image chooser's
     * selection.
     */
    @Override
    protected void onActivityResult(
        final int requestCode,
        final int resultCode,
        final Intent data) {

        // A null settings extra, or a result other than RESULT_OK, leaves the current edits
        // untouched.
        if (requestCode == 50) {
            if (resultCode == Activity.RESULT_OK) {
                final SmugEditNodeSettings modifiedSettings
                   = (SmugEditNodeSettings)data.getSerializableExtra(SmugEditPrivacySettingsActivity.INTENT_SETTINGS_MODIFIED);
                if (modifiedSettings != null) {
                    mModifiedSettings = modifiedSettings;
                    displayModifiedSettings();
                    updateSaveButton();
                    updatePresetName();
                }
            }
        } else if (requestCode == SmugChooserActivity.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                SmugChooserData selections
                        = (SmugChooserData)data.getSerializableExtra(SmugChooserActivity.INTENT_CHOOSER_DATA);
                SmugResourceReference node = selections.mSelection;
                if (selections.mImageSelectType == SmugChooserData.IMAGE_SELECT_TYPE.GALLERY_FEATURE_PHOTO ||
                        selections.mImageSelectType == SmugChooserData.IMAGE_SELECT_TYPE.FOLDER_FEATURE_PHOTO) {
                    mModifiedSettings.mFeatureImage
                            = node.getString("ImageUri");
                    mModifiedSettings.mFeatureAlbumImage
                            = node.getString("Uri");
                    loadFeatureThumbnail(mModifiedSettings.mFeatureImage, mModifiedSettings.mFeatureAlbumImage);
                } else if (selections.mImageSelectType == SmugChooserData.IMAGE_SELECT_TYPE.GALLERY_COVER_PHOTO){
                    mModifiedSettings.mCoverImage
                            = node.getString("ImageUri");
                    loadCoverThumbnail(mModifiedSettings.mCoverImage);
                }
                updateSaveButton();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Counts grants that are not cancelled; a null or empty list gives 0. sendEditAnalyticsEvents
     * subtracts this from the list size to get revocations, so 5 pending grants with 2 cancelled
     * give 3 here and 2 revoked.
     */
    private int getGrantsCount(List<SmugGrant> grantList) {
        int count = 0;
        if (grantList != null && grantList.size() > 0) {
            for (SmugGrant grant : grantList) {
                if (!grant.isCancelledGrant()) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * These comparisons call equals on the modified value directly, so those fields must be
     * non-null.
     */
    protected boolean isNameChanged() {
        return !mModifiedSettings.mName.equals(mOriginalSettings.mName);
    }

    private boolean isDescriptionChanged() {
        return !mModifiedSettings.mDescription.equals(mOriginalSettings.mDescription);
    }

    private boolean isKeywordsChanged() {
        return !mModifiedSettings.mKeywords.equals(mOriginalSettings.mKeywords);
    }

    /**
     * In the null-tolerant checks a null modified value counts as changed only when the original
     * is non-null, so null against null is unchanged.
     */
    private boolean isCoverImageChanged() {
        if (mModifiedSettings.mCoverImage == null) {
            return mOriginalSettings.mCoverImage == null? false: true;
        }

        return !mModifiedSettings.mCoverImage.equals(mOriginalSettings.mCoverImage);
    }

    private boolean isFeatureImageChanged() {
        if (mModifiedSettings.mFeatureImage == null) {
            return mOriginalSettings.mFeatureImage == null? false: true;
        }

        return !mModifiedSettings.mFeatureImage.equals(mOriginalSettings.mFeatureImage);
    }

    private boolean isPrivacyChanged() {
        return !mModifiedSettings.mPrivacy.equals(mOriginalSettings.mPrivacy);
    }

    private boolean isAccessChanged() {
        return !mModifiedSettings.mAccess.equals(mOriginalSettings.mAccess);
    }

    private boolean isPasswordChanged() {
        if (mModifiedSettings.mPassword == null) {
            return mOriginalSettings.mPassword == null? false: true;
        }

        return !mModifiedSettings.mPassword.equals(mOriginalSettings.mPassword);
    }

    private boolean isPasswordHintChanged() {
        return !mModifiedSettings.mPasswordHint.equals(mOriginalSettings.mPasswordHint);
    }

    /**
     * Any new or cancelled grant makes the list changed; a null list counts as unchanged.
     */
    public static boolean isGrantListChanged(ArrayList<SmugGrant> grants) {
        if (grants != null) {
            for (SmugGrant grant : grants) {
                if (grant.isCancelledGrant() || grant.isNew()) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isHideOwnerChanged() {
        return mModifiedSettings.mHideOwner != mOriginalSettings.mHideOwner;
    }

    private boolean isDisplaySizeChanged() {
        if (mModifiedSettings.mDisplaySize == null) {
            return mOriginalSettings.mDisplaySize == null? false: true;
        }

        return !mModifiedSettings.mDisplaySize.equals(mOriginalSettings.mDisplaySize);
    }

    private boolean isMaxDownloadSizeChanged() {
        if (mModifiedSettings.mMaxDownloadSize == null) {
            return mOriginalSettings.mMaxDownloadSize == null? false: true;
        }

        return !mModifiedSettings.mMaxDownloadSize.equals(mOriginalSettings.mMaxDownloadSize);
    }

    private boolean isRightClickChanged() {
        return mModifiedSettings.mRightClick != mOriginalSettings.mRightClick;
    }

    /**
     * Uses DisplayWatermark.equals, so a restored selection equal to the original still counts as
     * unchanged.
     */
    private boolean isWatermarkChanged() {
        return !Objects.equals(mOriginalDisplayWatermark, mSelectedDisplayWatermark);
    }

    /**
     * A change in the downloads switch counts as a change. With downloads on both before and
     * after, a change in the password requirement counts. With both requiring a password, any text
     * other than the mask counts. For example, "abc" is a change and the mask is not. Password
     * edits are ignored while downloads are off.
     */
    private boolean isDownloadButtonsOrPasswordChanged() {
        if (mModifiedSettings.mDownloadButtons != mOriginalSettings.mDownloadButtons) {
            return true;
        } else if (mModifiedSettings.mDownloadButtons) {
            if (mModifiedSettings.mRequireDownloadPassword
                != mOriginalSettings.mRequireDownloadPassword) {
                return true;
            } else if (mModifiedSettings.mRequireDownloadPassword) {
                return !mModifiedSettings.mDownloadPassword.equals(getString(R.string.password_mask));
            }
        }

        return false;
    }

    /**
     * Plain switch comparison, used only to decide the "Toggle Download Buttons" event.
     */
    private boolean isDownloadButtonsChanged() {
        return mModifiedSettings.mDownloadButtons != mOriginalSettings.mDownloadButtons;
    }

    /**
     * The proof delay counts only while the cart is on in both versions, since its row is hidden
     * otherwise.
     */
    private boolean isShoppingCartChanged() {
        if (mModifiedSettings.mShoppingCart != mOriginalSettings.mShoppingCart) {
            return true;
        } else if (mModifiedSettings.mShoppingCart) {
            return mModifiedSettings.mProofDelay != mOriginalSettings.mProofDelay;
        }

        return false;
    }

    /**
     * Ignores the cart state; sendEditAnalyticsEvents uses it to choose between the cart event and
     * the proof-delay event.
     */
    private boolean isProofDelayChanged() {
        return mModifiedSettings.mProofDelay != mOriginalSettings.mProofDelay;
    }

    private boolean isGalleryStyleChanged() {
        if (mModifiedSettings.mGalleryStyleUri == null) {
            return mOriginalSettings.mGalleryStyleUri == null? false: true;
        }

        return !mModifiedSettings.mGalleryStyleUri.equals(mOriginalSettings.mGalleryStyleUri);
    }

    private boolean isShowCoverImageChanged(){
        return mModifiedSettings.mShowCoverImage != mOriginalSettings.mShowCoverImage;
    }

    private boolean isSortMethodChanged() {
        if (mModifiedSettings.mSortMethod == null) {
            return mOriginalSettings.mSortMethod == null? false: true;
        }

        return !mModifiedSettings.mSortMethod.equals(mOriginalSettings.mSortMethod);
    }

    private boolean isSortDirectionChanged() {
        if (mModifiedSettings.mSortDirection == null) {
            return mOriginalSettings.mSortDirection == null? false: true;
        }

        return !mModifiedSettings.mSortDirection.equals(mOriginalSettings.mSortDirection);
    }

    private boolean isPricelistChanged() {
        if (mModifiedSettings.mPricelistUri == null) {
            return mOriginalSettings.mPricelistUri == null? false: true;
        }

        return !mModifiedSettings.mPricelistUri.equals(mOriginalSettings.mPricelistUri);
    }

    /**
     * Copies the text fields and switches into the working settings unless a programmatic redraw
     * is running. Values chosen in pickers are written by the picker callbacks, not here. The save
     * button and preset label are refreshed either way.
     */
    private void updateSettings() {
        if (!mInternalSettingChanges) {
            mModifiedSettings.mName = mName.getText().toString();
            mModifiedSettings.mDescription = mDescription.getText().toString();
            mModifiedSettings.mKeywords = mKeywords.getText().toString();
            mModifiedSettings.mHideOwner = mHideOwnerToggle.isChecked();
            mModifiedSettings.mRightClick = mRightClickToggle.isChecked();
            mModifiedSettings.mDownloadButtons = mDownloadButtonsToggle.isChecked();
            mModifiedSettings.mRequireDownloadPassword
                    = mRequireDownloadPasswordToggle.isChecked();
            mModifiedSettings.mDownloadPassword = mDownloadPassword.getText().toString();
            mModifiedSettings.mShoppingCart = mShoppingCartToggle.isChecked();
            mModifiedSettings.mShowCoverImage = mCoverImageToggle.isChecked();
        }
        updateSaveButton();
        updatePresetName();
    }

    private void updatePresetName() {
        if (mSelectedTemplate == null) {
            return;
        }
        mPreset.setText(getPresetName(mSelectedTemplate));
    }

    /**
     * The selected template is marked as modified once the working settings differ from it.
     * Otherwise the default template gets the default wording and any other template shows its
     * plain name. mSelectedTemplate must be non-null.
     */
    private String getPresetName(SmugAlbumTemplate template) {
        if (mSelectedTemplate.equals(template) && template.areSettingsModified(mModifiedSettings)) {
            return getString(R.string.edit_gallery_preset_modified, template.getName());
        } else if (template.isDefault()) {
            return getString(R.string.edit_gallery_preset_default, template.getName());
        } else {
            return template.getName();
        }
    }

    /**
     * Edit mode always relabels the button, replacing any custom action text. Saving needs a
     * non-blank name plus at least one change. Password and hint changes count only with
     * "Password" access, and grant changes only with "GrantAccess" access. For example, clearing
     * an edited node's name disables saving whatever else changed.
     */
    private void updateSaveButton() {
        if(isEditMode()) {
            mSaveButton.setText(getResources().getString(R.string.save));
        }
        if (mModifiedSettings.mName.trim().length() > 0
            && (isNameChanged()
            || isDescriptionChanged()
            || isKeywordsChanged()
            || isFeatureImageChanged()
            || isPrivacyChanged()
            || isAccessChanged()
            || isHideOwnerChanged()
            || isDisplaySizeChanged()
            || isRightClickChanged()
            || isWatermarkChanged()
            || isDownloadButtonsOrPasswordChanged()
            || isMaxDownloadSizeChanged()
            || isShoppingCartChanged()
            || isSortMethodChanged()
            || isSortDirectionChanged()
            || isGalleryStyleChanged()
            || isShowCoverImageChanged()
            || isCoverImageChanged()
            || isPricelistChanged()
            ||
            ("Password".equals(mModifiedSettings.mAccess)
            && (isPasswordChanged()
            || isPasswordHintChanged()))
            ||
            ("GrantAccess".equals(mModifiedSettings.mAccess)
            && (isGrantListChanged(mModifiedSettings.mPendingGrants)
            || isGrantListChanged(mModifiedSettings.mAcceptedGrants))))) {
            enableSaveButton();
        } else {
            disableSaveButton();
        }
    }

    private void enableSaveButton() {
        mSaveButton.setEnabled(true);
        mSaveButton.setBackgroundColor(getResources().getColor(R.color.button_active_background));
    }

    private void disableSaveButton() {
        mSaveButton.setEnabled(false);
        mSaveButton.setBackgroundColor(getResources().getColor(R.color.button_inactive_background));
    }

    /**
     * Arguments travel under "state.id" and "state.label". Adding the transaction to the back
     * stack lets back dismiss the prompt.
     */
    private void showYesNoDialog(final int id, final String message) {
        final SmugYesNoDialogFragment dialog = new SmugYesNoDialogFragment();
        final Bundle extras = new Bundle();
        extras.putInt("state.id", id);
        extras.putString("state.label", message);
        dialog.setArguments(extras);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack(SmugYesNoDialogFragment.class.getName());
        dialog.show(transaction, SmugYesNoDialogFragment.class.getName());
    }

    /**
     * The enabled save button doubles as the unsaved-changes signal, so create mode never prompts.
     */
    private boolean isAnyUnsavedChanges() {
        return isEditMode() && mSaveButton.isEnabled();
    }

    /**
     * "Yes" saves through the same path as tapping the button, including its validation.
     */
    @Override
    public boolean onDialogYes(final int id) {
        if(id == DIALOG_ID_SAVE) {
            onSaveButton(mSaveButton);
            return true;
        }
        return false;
    }

    /**
     * "No" records a Cancel close, labelled Gallery when an album extra is present and Folder
     * otherwise, then leaves without saving.
     */
    @Override
    public boolean onDialogNo(final int id) {
        if(id == DIALOG_ID_SAVE) {
            String eventType;
            if (getIntent().hasExtra(INTENT_ALBUM)) {
                eventType = "Gallery";
            } else {
                eventType = "Folder";
            }
            SmugAnalyticsUtil.nodeSettingsTrackClose("Cancel", mNode, eventType);
            finish();
            return true;
        }
        return false;
    }

    /**
     * The toolbar's home arrow goes through onBackPressed, so it shows the same unsaved-changes
     * prompt.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On error the overlay is hidden so the form can be edited again, and the failure is reported.
     * On success the result carries the account and the saved node, then the screen finishes. With
     * neither an error nor a result, nothing changes.
     */
    @Override
    public void onTaskPostExecute(SmugBaseTask task) {
        if (task instanceof SmugEditCreateNodeTask) {
            final SmugEditCreateNodeTask nodeTask = (SmugEditCreateNodeTask) task;
            if (task.getError() != null) {
                View view = findViewById(R.id.progressLayout);
                view.setVisibility(View.GONE);
                showErrorFragment(task.getError());

                boolean hasDescription = mModifiedSettings.mDescription != null && mModifiedSettings.mDescription.trim().length() > 0;
                boolean hasKeywords = mModifiedSettings.mKeywords != null && mModifiedSettings.mKeywords.trim().length() > 0;
                sendCreateNodeErrorAnalytics(task.getError().getMessage(), hasDescription, hasKeywords, mModifiedSettings.mPrivacy, mModifiedSettings.mAccess);
            } else if (nodeTask.getResult() != null) {
                Intent data = new Intent();
                final SmugAccount account = (SmugAccount)getIntent().getSerializableExtra(INTENT_ACCOUNT);
                data.putExtra(SmugBaseActivity.INTENT_ACCOUNT, account);

                // The saved node goes under the folder or album key, matching the keys this screen
                // itself reads.
                if (getNodeType() == Resource.Type.Folder) {
                    data.putExtra
                        (INTENT_FOLDER, nodeTask.getResult());
                } else {
                    data.putExtra
                        (INTENT_ALBUM, nodeTask.getResult());
                }
                data.putExtra(INTENT_UPLOAD_AFTER_CREATE, getIntent().getBooleanExtra(INTENT_UPLOAD_AFTER_CREATE, false));

                if(isEditMode()) {
                    data.putExtra(INTENT_SENDER, getClassName());
                }
                // A broadcast is sent instead of a result when the caller asked for one when
                // starting the screen.
                if (getIntent() != null) {
                    if (getIntent().getBooleanExtra(INTENT_RECEIVER_RESULT, false)){
                        data.setAction(RECEIVER_RESULT);
                        sendBroadcast(data);
                    }else {
                        setResult(Activity.RESULT_OK, data);
                    }
                } else {
                    setResult(Activity.RESULT_OK, data);
                }

                if(!isEditMode()) {
                    SmugAnalyticsUtil.uploadCreateNewNode(nodeTask.getResult(), mLaunchLocation);
                }
                finish();
            }
        }
    }

    /**
     * Reports failures only for creation; failed edits send no event here.
     */
    protected void sendCreateNodeErrorAnalytics(String message, boolean hasDescription, boolean hasKeywords, String privacy, String access) {
        String eventType;
        if (getIntent().hasExtra(INTENT_ALBUM)) {
            eventType = "Gallery";
        } else {
            eventType = "Folder";
        }
        if (!isEditMode()) {
            SmugAnalyticsUtil.uploadCreateNewNodeError(eventType, message, hasDescription, hasKeywords, privacy, access);
        }
    }

    /**
     * Validates in a fixed order (name, download password, then password against hint), and each
     * failure returns before the overlay appears. setError with a message re-enables the error
     * display after setErrorEnabled(false).
     */
    public void onSaveButton(final View view) {
        hideKeyboard();

        final SmugAccount account
            = (SmugAccount)getIntent().getSerializableExtra(INTENT_ACCOUNT);
        TextInputLayout nameLayout = (TextInputLayout)findViewById(R.id.node_name_layout);
        nameLayout.setError(null);
        if (mName.getText().toString().trim().isEmpty()) {
            nameLayout.setErrorEnabled(false);
            nameLayout.setError(getInvalidNodeNameErrorMessage());
            return;
        }

        mDownloadPasswordLayout.setError(null);
        if (mModifiedSettings.mDownloadButtons
                && mModifiedSettings.mRequireDownloadPassword
                && mModifiedSettings.mDownloadPassword.trim().isEmpty()) {
            mDownloadPasswordLayout.setErrorEnabled(false);
            mDownloadPasswordLayout.setError(getString(R.string.error_download_password_required));
            return;
        }

        // Rejects a non-empty password equal to its hint and scrolls the privacy row into view.
        if (mModifiedSettings.mPassword != null &&
                !mModifiedSettings.mPassword.equals("") &&
                mModifiedSettings.mPassword.equals(mModifiedSettings.mPasswordHint)) {
            mPrivacySettingsLayout.setError(getString(R.string.error_password_hint_match));

            NestedScrollView scrollView = (NestedScrollView)findViewById(R.id.edit_create_node_scrollview);
            scrollView.smoothScrollTo(0, mPrivacySettingsLayout.getTop());
            return;
        }

        // Computed only for inherited access. Because && binds tighter than ||, the result is true
        // for "Password" with an empty password, or for no uncancelled local grants together with
        // no new ones. For example, an inherited node with no grants of its own gives true.
        boolean isUnrestricted = false;
        if (mModifiedSettings.isInheritedAccess(mParentSettings)) {
            final String security = mModifiedSettings.mPrivacy;
            final String password = mModifiedSettings.mPassword;
            if ("Password".equals(security)
                    && (password == null || password.length() == 0)
                || !hasAnyLocalGrant(GrantType.NOT_CANCELLED)
                    && getNewGrantCount() == 0) {
                isUnrestricted = true;
            } else {
                isUnrestricted = false;
            }
        }

        // The overlay title depends on both the mode (create or edit) and the node type (folder or
        // album).
        View progressLayout = findViewById(R.id.progressLayout);
        TextView progressTitleView = (TextView)progressLayout.findViewById(R.id.progress_title);
        progressLayout.setVisibility(View.VISIBLE);
        progressTitleView.setVisibility(View.VISIBLE);
        if(isEditMode()) {
            if(Resource.Type.Folder.equals(getNodeType())) {
                progressTitleView.setText(R.string.progress_editing_folder);
            } else {
                progressTitleView.setText(R.string.progress_editing_gallery);
            }
        } else {
            if(Resource.Type.Folder.equals(getNodeType())) {
                progressTitleView.setText(R.string.progress_creating_folder);
            } else {
                progressTitleView.setText(R.string.progress_creating_gallery);
            }
        }

        // Folds the picked watermark into the settings. The none entry gives mApplyWatermark false
        // with a null URI, and the default entry gives true with a null URI.
        if (mSelectedDisplayWatermark != null) {
            mModifiedSettings.mApplyWatermark = !mSelectedDisplayWatermark.mNoWatermark;
            mModifiedSettings.mWatermarkUri = mSelectedDisplayWatermark.mUri;
        }

        SmugEditCreateNodeTask task =
            new SmugEditCreateNodeTask(getNodeType(),
                                       mNode,
                                       account,
                                       mParentSettings.mParentFolderId,
                                       mParentSettings.mParentFolderPath,
                                       mOriginalSettings,
                                       mModifiedSettings,
                                       isUnrestricted,
                                       mSelectedTemplate != null ? mSelectedTemplate.getUri() : null);
        launchTask(task, SmugEditCreateNodeTask.FRAGMENT_TAG);

        // Edit analytics are sent when the task starts, before its outcome is known.
        if (isEditMode()) {
            sendEditAnalyticsEvents();
        }
    }

    /**
     * Maps the access value to a label string for analytics; anything other than "Password" or
     * "GrantAccess" is labelled as open to anyone.
     */
    private String getAnalyticsAccessTitle() {
        String analyticsAccessSetting;
        if ("Password".equals(mModifiedSettings.mAccess)) {
            analyticsAccessSetting = getResources().getString(R.string.edit_create_node_people_password);
        } else if ("GrantAccess".equals(mModifiedSettings.mAccess)) {
            analyticsAccessSetting = getResources().getString(R.string.edit_create_node_people_choice);
        } else {
            analyticsAccessSetting = getResources().getString(R.string.edit_create_node_anyone);
        }

        return analyticsAccessSetting;
    }

    /**
     * Sends one event per changed field, and the gallery-only events only when an album extra is
     * present. When the proof delay changed, only its event is sent rather than the cart event as
     * well. Every call ends with a Save close event.
     */
    private void sendEditAnalyticsEvents() {
        String analyticsVisibilitySetting = mModifiedSettings.mPrivacy;
        String analyticsAccessSetting = getAnalyticsAccessTitle();

        if (isNameChanged()) {
            SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Name", mNode, analyticsVisibilitySetting, analyticsAccessSetting);
        }

        if (isDescriptionChanged()) {
            SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Description", mNode, analyticsVisibilitySetting, analyticsAccessSetting);
        }

        if (isKeywordsChanged()) {
            SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Keywords", mNode, analyticsVisibilitySetting, analyticsAccessSetting);
        }

        if (isPrivacyChanged()) {
            SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Visibility", mNode, analyticsVisibilitySetting, analyticsAccessSetting);
        }

        if (isAccessChanged()) {
            SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Access", mNode, analyticsVisibilitySetting, analyticsAccessSetting);
        }

        if (isFeatureImageChanged()) {
            SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Feature Image", mNode, "Node Settings");
        }

        if (isPricelistChanged()) {
            SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Pricelist", mNode, "Node Settings");
        }

        String eventType;
        if (getIntent().hasExtra(INTENT_ALBUM)) {
            eventType = "Gallery";
        } else {
            eventType = "Folder";
        }
        if (eventType.equals("Gallery")) {
            if (isHideOwnerChanged()) {
                SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Hide Owner", mNode, "Node Settings");
            }
            if (isDisplaySizeChanged()) {
                SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Display Size", mNode, "Node Settings");
            }
            if (isRightClickChanged()) {
                SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Right Click", mNode, "Node Settings");
            }
            if (isWatermarkChanged()) {
                String watermarkEventType;
                // Event value: "Default" for the default entry, "None" for the none entry, and
                // "Custom" for a named watermark.
                if (mSelectedDisplayWatermark.mIsDefaultWatermark) {
                    watermarkEventType = "Default";
                } else if (mSelectedDisplayWatermark.mNoWatermark) {
                    watermarkEventType = "None";
                } else {
                    watermarkEventType = "Custom";
                }
                SmugAnalyticsUtil.nodeSettingsTrackEvent("Select Watermark", mNode, watermarkEventType);
            }
            if (isDownloadButtonsChanged()) {
                String buttonsEventType;
                if (mModifiedSettings.mDownloadButtons) {
                    buttonsEventType = "On";
                } else {
                    buttonsEventType = "Off";
                }
                SmugAnalyticsUtil.nodeSettingsTrackEvent("Toggle Download Buttons", mNode, buttonsEventType);
            }
            if (isMaxDownloadSizeChanged() && mModifiedSettings.mMaxDownloadSize != null) {
                SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Download Size", mNode, mModifiedSettings.mMaxDownloadSize);
            }
            if (isShoppingCartChanged() && !isProofDelayChanged()) {
                SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Shopping Cart", mNode, "Node Settings");
            }
            if (isProofDelayChanged()) {
                SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Proof Delay", mNode, "Node Settings");
            }
            if (isGalleryStyleChanged()) {
                SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Gallery Style", mNode, "Node Settings");
            }
            if (isShowCoverImageChanged()) {
                SmugAnalyticsUtil.nodeSettingsTrackEvent("Toggle Cover Image", mNode, "Node Settings");
            }
            if (isCoverImageChanged()){
                SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Cover Image", mNode, "Node Settings");
            }
        }

        // Password and hint changes are reported as one event whose value says which changed:
        // "Both", "Password" or "Password Hint".
        if ("Password".equals(mModifiedSettings.mAccess)) {
            if (isPasswordChanged() && isPasswordHintChanged()) {
                SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Access Password", mNode, "Both");
            } else if (isPasswordChanged()) {
                SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Access Password", mNode, "Password");
            } else if (isPasswordHintChanged()) {
                SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Access Password", mNode, "Password Hint");
            }
        } else if ("GrantAccess".equals(mModifiedSettings.mAccess)) {
            // New invitations are counted in the pending list only.
            int newInvites = getNewGrantCount();
            if (newInvites > 0) {
                SmugAnalyticsUtil.nodeSettingsTrackEmailInvites("Invite Email", newInvites, mNode, eventType);
            }

            int removePendingInvites = getGrantsCount(mModifiedSettings.mPendingGrants);
            // Revoked invitations equal the list size minus the uncancelled grants; for example, 4
            // accepted grants with 1 cancelled report 1.
            if (mModifiedSettings.mPendingGrants.size() - removePendingInvites > 0) {
                SmugAnalyticsUtil.nodeSettingsTrackEmailInvites("Revoke Pending Email", mModifiedSettings.mPendingGrants.size() - removePendingInvites, mNode, eventType);
            }

            int removeAcceptedInvites = getGrantsCount(mModifiedSettings.mAcceptedGrants);
            if (mModifiedSettings.mAcceptedGrants.size() - removeAcceptedInvites > 0) {
                SmugAnalyticsUtil.nodeSettingsTrackEmailInvites("Revoke Granted Email", mModifiedSettings.mAcceptedGrants.size() - removeAcceptedInvites, mNode, eventType);
            }
        }

        SmugAnalyticsUtil.nodeSettingsTrackClose("Save", mNode, eventType);
    }

    /**
     * Hides the soft keyboard only when some view has focus, since a window token is needed.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm
                = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void removeAllFocus() {
        SmugDisplayUtils.hideFocusInLayout((ViewGroup) findViewById(R.id.edit_create_node_layout));
    }

    public void showHideOwner() {
        mHideOwnerLayout.setVisibility(View.VISIBLE);
    }

    public void hideHideOwner() {
        mHideOwnerLayout.setVisibility(View.GONE);
    }

    public void showDisplaySize() {
        mDisplaySizeLayout.setVisibility(View.VISIBLE);
    }

    public void hideDisplaySize() {
        mDisplaySizeLayout.setVisibility(View.GONE);
    }

    public void showRightClick() {
        mRightClickLayout.setVisibility(View.VISIBLE);
    }

    public void hideRightClick() {
        mRightClickLayout.setVisibility(View.GONE);
    }

    public void hidePricelist() { mPricelistLayout.setVisibility(View.GONE); }

    public void showPricelist() { mPricelistLayout.setVisibility(View.VISIBLE); }

    public void showWatermarks() {
        mWatermarkLayout.setVisibility(View.VISIBLE);
    }

    public void hideWatermarks() {
        mWatermarkLayout.setVisibility(View.GONE);
    }

    /**
     * Revealing the downloads row also reveals the password toggle when downloads are already on.
     * Hiding it always hides the password rows.
     */
    public void showDownloadButtons() {
        mDownloadButtonsLayout.setVisibility(View.VISIBLE);
        if (mDownloadButtonsToggle.isChecked()) {
            showDownloadPasswordToggle();
        }
    }

    public void hideDownloadButtons() {
        mDownloadButtonsLayout.setVisibility(View.GONE);
        hideDownloadPasswordToggle();
    }

    /**
     * The password field reappears only when the requirement switch is already on.
     */
    public void showDownloadPasswordToggle() {
        mRequireDownloadPasswordLayout.setVisibility(View.VISIBLE);
        if (mRequireDownloadPasswordToggle.isChecked()) {
            showDownloadPassword();
        }
    }

    public void hideDownloadPasswordToggle() {
        mRequireDownloadPasswordLayout.setVisibility(View.GONE);
        hideDownloadPassword();
    }

    public void showDownloadPassword() {
        mDownloadPasswordLayout.setVisibility(View.VISIBLE);
    }

    public void hideDownloadPassword() {
        mDownloadPasswordLayout.setVisibility(View.GONE);
    }

    public void showMaxDownloadSize() {
        mMaxDownloadSizeLayout.setVisibility(View.VISIBLE);
    }

    public void hideMaxDownloadSize() {
        mMaxDownloadSizeLayout.setVisibility(View.GONE);
    }

    /**
     * Switch-flipping handlers with the View argument used by layout onClick attributes. The
     * switch listeners do the rest of the work.
     */
    public void onHideOwnerClick(View view) {
        mHideOwnerToggle.setChecked(!mHideOwnerToggle.isChecked());
    }

    public void onRightClickClick(View view) {
        mRightClickToggle.setChecked(!mRightClickToggle.isChecked());
    }

    public void onDownloadButtonsClick(View view) {
        mDownloadButtonsToggle.setChecked(!mDownloadButtonsToggle.isChecked());
    }

    public void onDownloadButtonsPasswordClick(View view) {
        mRequireDownloadPasswordToggle.setChecked(!mRequireDownloadPasswordToggle.isChecked());
    }

    public void onCoverImageToggleClick(View view) {mCoverImageToggle.setChecked(!mCoverImageToggle.isChecked());}

    public void onShoppingCartClick(View view) {
        mShoppingCartToggle.setChecked(!mShoppingCartToggle.isChecked());
    }

    /**
     * Showing the cart row also shows the proof delay when the cart is already on; hiding it
     * always hides the proof delay.
     */
    public void showShoppingCart() {
        mShoppingCartLayout.setVisibility(View.VISIBLE);
        if (mShoppingCartToggle.isChecked()) {
            showProofDelay();
        }
    }

    public void hideShoppingCart() {
        mShoppingCartLayout.setVisibility(View.GONE);
        hideProofDelay();
    }

    /**
     * Refreshes the label from the working settings before showing the row, so it never shows a
     * stale value.
     */
    public void showProofDelay() {
        mProofDelay.setText(PROOF_DELAY.fromApiValue(mModifiedSettings.mProofDelay).mLabel);
        mProofDelayLayout.setVisibility(View.VISIBLE);
    }

    public void hideProofDelay() {
        mProofDelayLayout.setVisibility(View.GONE);
    }

    public void showGalleryStyle() {
        mGalleryStyleLayout.setVisibility(View.VISIBLE);
    }

    public void hideGalleryStyle() {
        mGalleryStyleLayout.setVisibility(View.GONE);
    }

    public void showCoverImageToggle() {
        mCoverImageToggleLayout.setVisibility(View.VISIBLE);
    }

    public void hideCoverImageToggle() {
        mCoverImageToggleLayout.setVisibility(View.GONE);
    }

    public void showCoverImage() {
        mCoverImageLayout.setVisibility(View.VISIBLE);
    }

    public void hideCoverImage() {
        mCoverImageLayout.setVisibility(View.GONE);
    }

    /**
     * Shows a pixelation warning when the original is under 1500 pixels wide or 1000 pixels tall.
     * For example, 1600 by 900 warns because the height is too small.
     */
    public void checkCoverImageSize(final int currentWidth, final int currentHeight){
        if (currentWidth < 1500 || currentHeight < 1000){
            mCoverImageTextInputLayout.setError(getString(R.string.cover_image_pixelation_warning));
        }
        else {
            mCoverImageTextInputLayout.setErrorEnabled(false);
        }
    }

    public void showSortDirection() {
        mSortDirectionLayout.setVisibility(View.VISIBLE);
    }

    public void hideSortDirection() {
        mSortDirectionLayout.setVisibility(View.GONE);
    }

    /**
     * ANY_LOCAL checks only whether each list starts with a non-inherited grant. NOT_CANCELLED
     * scans both lists for a grant that is neither inherited nor cancelled.
     */
    private enum GrantType {
        ANY_LOCAL, NOT_CANCELLED
    }

    private boolean hasAnyLocalGrant(final GrantType grantType) {
        switch (grantType) {

            case ANY_LOCAL:
                if (hasLocalGrants(mModifiedSettings.mPendingGrants)
                    || hasLocalGrants(mModifiedSettings.mAcceptedGrants)) {
                    return true;
                }
                break;

            case NOT_CANCELLED:
                if (mModifiedSettings.mPendingGrants != null) {
                    for (SmugGrant grant : mModifiedSettings.mPendingGrants) {
                        if (!grant.isInheritedGrant() && !grant.isCancelledGrant()) {
                            return true;
                        }
                    }
                }
                if (mModifiedSettings.mAcceptedGrants != null) {
                    for (SmugGrant grant : mModifiedSettings.mAcceptedGrants) {
                        if (!grant.isInheritedGrant() && !grant.isCancelledGrant()) {
                            return true;
                        }
                    }
                }
                break;
        }

        return false;
    }

    /**
     * Counts new grants in the pending list only; the accepted list is not checked.
     */
    private int getNewGrantCount() {
        int grantCount = 0;

        if (mModifiedSettings.mPendingGrants != null) {
            for (SmugGrant grant : mModifiedSettings.mPendingGrants) {
                if (grant.isNew()) {
                    ++grantCount;
                }
            }
        }

        return grantCount;
    }

    /**
     * Judges a whole list by its first grant: the list is local when that grant is not inherited.
     */
    private boolean hasLocalGrants(final List<SmugGrant> grantList) {
        return grantList != null && grantList.size() > 0 && !grantList.get(0).isInheritedGrant();
    }

    /**
     * Does nothing unless ImageDataMediator knows the image. For a known image it checks the size
     * warning, then uses a cached thumbnail or starts an asynchronous load with the intent's
     * account.
     */
    private void loadCoverThumbnail(final String coverImageUri) {
        if (coverImageUri == null) {
            return;
        }
        final SmugResourceReference imageRef
                = ImageDataMediator.getImageRef(coverImageUri);
        if (imageRef == null) {
            return;
        }
        checkCoverImageSize(imageRef.getInt("OriginalWidth"), imageRef.getInt("OriginalHeight"));
        final SmugMemoryCache cache
                = SmugLoadImageViewHelper.getInstance().getMemoryCache();
        SmugMemoryCache.Key key = new SmugMemoryCache.Key(coverImageUri, SmugImageUrlSize.THUMBNAIL);
        Bitmap bitmap = cache.check(key);
        if (bitmap != null) {
            mCoverImage.setImageBitmap(bitmap);
        } else {
            final SmugAccount account
                    = (SmugAccount)getIntent().getSerializableExtra(INTENT_ACCOUNT);
            SmugLoadImageViewHelper.getInstance().loadImageIntoView
                    (account, imageRef, mCoverImage, SmugImageUrlSize.THUMBNAIL);
        }
    }

    /**
     * Prefers a cached thumbnail of the selection's own URI, then a cached thumbnail of the
     * feature image. It loads the feature image only when neither is cached. If only the selection
     * URI is given and it is not cached, nothing is shown.
     */
    private void loadFeatureThumbnail(
        final String featureImageUri,
        final String featureAlbumImageUri) {

        if (featureImageUri == null && featureAlbumImageUri == null) {
            return;
        }
        final SmugMemoryCache cache
            = SmugLoadImageViewHelper.getInstance().getMemoryCache();

        // First check for a cached thumbnail of the album image.
        if (featureAlbumImageUri != null) {
            SmugMemoryCache.Key key
                = new SmugMemoryCache.Key(featureAlbumImageUri, SmugImageUrlSize.THUMBNAIL);
            Bitmap bitmap = cache.check(key);
            if (bitmap != null) {
                mFeatureImage.setImageBitmap(bitmap);
                return;
            }
        }

        // Then check for a cached thumbnail of the feature image.
        if (featureImageUri != null) {
            SmugMemoryCache.Key key
                = new SmugMemoryCache.Key(featureImageUri, SmugImageUrlSize.THUMBNAIL);
            Bitmap bitmap = cache.check(key);

            if (bitmap != null) {
                mFeatureImage.setImageBitmap(bitmap);
            } else {
                // Not cached: load it, falling back to the node when the image is unknown.
                SmugResourceReference imageRef
                    = ImageDataMediator.getImageRef(featureImageUri);
                // When the image is unknown to the mediator, the node itself is passed to the
                // loader instead.
                SmugResourceReference resRef
                    = (imageRef != null) ? imageRef : mNode;
                final SmugAccount account
                    = (SmugAccount)getIntent().getSerializableExtra(INTENT_ACCOUNT);
                SmugLoadImageViewHelper.getInstance().loadImageIntoView
                    (account, resRef, mFeatureImage, SmugImageUrlSize.THUMBNAIL);
            }
        }
    }

    public void onCoverImageClick(View view) {
        launchImageChooser(false);
    }

    public void onFeatureImageClick(View view) {
        launchImageChooser(true);
    }

    /**
     * Needs an existing node, and picks the chooser by node type. Albums open the album chooser
     * for a feature or cover photo. Folders open the general chooser, flagged as public unless the
     * folder's privacy is "Private". The selection comes back through onActivityResult.
     */
    private void launchImageChooser(final boolean isFeatureSelect) {
        final String coverResourceString
            = getString(R.string.edit_create_node_set_cover_image);
        String title
            = isFeatureSelect
                ? getString(R.string.edit_create_node_set_feature_image)
                : coverResourceString;

        if (mNode.is(Resource.Type.Album)) {
            final SmugChooserData.IMAGE_SELECT_TYPE imageSelectType =
                    isFeatureSelect ? SmugChooserData.IMAGE_SELECT_TYPE.GALLERY_FEATURE_PHOTO
                                    : SmugChooserData.IMAGE_SELECT_TYPE.GALLERY_COVER_PHOTO;
            final SmugChooserData chooserData
                = new SmugChooserData
                    (imageSelectType, title, true, false, mNode);
            SmugChooserAlbumActivity.startActivity
                (this,
                 mNode,
                 "Node Settings",
                 null,
                 chooserData,
                 null,
                 true,
                 false);
        } else if (mNode.is(Resource.Type.Folder)) {
            final boolean isPublic = !"Private".equals(mNode.get("Privacy"));
            final SmugChooserData chooserData
                    = new SmugChooserData
                    (SmugChooserData.IMAGE_SELECT_TYPE.FOLDER_FEATURE_PHOTO, title, true, isPublic, mNode);
            SmugChooserActivity.startChooserActivity
                (this,
                 chooserData,
                 "Node Settings",
                 mNode.getId(),
                 null,
                 true,
                 mNode.getString("Name"));
        }

        if (isFeatureSelect) {
            SmugAnalyticsUtil.nodeSettingsTrackEvent("Start Feature Image", mNode, "Node Settings");
        } else {
            SmugAnalyticsUtil.nodeSettingsTrackEvent("Start Cover Image", mNode, "Node Settings");
        }
    }

    /**
     * Offers only the six non-folder methods. When the current value is not among them (null, or a
     * folder value such as "SortIndex"), index 5, Date Taken, is preselected.
     */
    private void showSortMethodDialog() {
        final ArrayList<SORT_METHOD> choices = new ArrayList<SORT_METHOD>();
        choices.add(SORT_METHOD.POSITION);
        choices.add(SORT_METHOD.CAPTION);
        choices.add(SORT_METHOD.FILENAME);
        choices.add(SORT_METHOD.DATE_UPLOADED);
        choices.add(SORT_METHOD.DATE_MODIFIED);
        choices.add(SORT_METHOD.DATE_TAKEN);

        int selected = 0;
        for (SORT_METHOD choice : choices) {
            if (mModifiedSettings.mSortMethod != null &&
                mModifiedSettings.mSortMethod.equals(choice.mApi)) {
                break;
            }
            ++selected;
        }
        if (selected == choices.size()) {
            selected = 5; // Use date taken by default if not already selected.
        }
        mShowingSortMethodDialog = true;
        SmugDialogUtils.Companion.SmugBuilder(this)
            .title(R.string.edit_create_sort_method)
            .items(choices)
            .itemsCallbackSingleChoice
                (selected,
                 new MaterialDialog.ListCallbackSingleChoice() {
                     public boolean onSelection(
                             MaterialDialog dialog, View itemView, int which, CharSequence text) {
                         // Stores the API value, then redraws the form, which shows or hides the
                         // direction row to suit the new method.
                         mModifiedSettings.mSortMethod = choices.get(which).mApi;
                         updateSettings();
                         displayModifiedSettings();
                         return true;
                     }
                 })
            .dismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mShowingSortMethodDialog = false;
                    }
                })
            .show();
    }

    /**
     * Preselects the current direction, falling back to index 0, Ascending, when it is unset or
     * unknown.
     */
    private void showSortDirectionDialog() {
        final ArrayList<SORT_DIRECTION> choices = new ArrayList<SORT_DIRECTION>();
        choices.add(SORT_DIRECTION.ASCENDING);
        choices.add(SORT_DIRECTION.DESCENDING);

        int selected = 0;
        for (SORT_DIRECTION choice : choices) {
            if (mModifiedSettings.mSortDirection != null &&
                mModifiedSettings.mSortDirection.equals(choice.mApi)) {
                break;
            }
            ++selected;
        }
        if (selected == choices.size()) {
            selected = 0;
        }

        mShowingSortDirectionDialog = true;
        SmugDialogUtils.Companion.SmugBuilder(this)
            .title(R.string.edit_create_sort_direction)
            .items(choices)
            .itemsCallbackSingleChoice
                (selected,
                 new MaterialDialog.ListCallbackSingleChoice() {
                     public boolean onSelection(
                             MaterialDialog dialog, View itemView, int which, CharSequence text) {
                         mModifiedSettings.mSortDirection = choices.get(which).mApi;
                         updateSettings();
                         displayModifiedSettings();
                         return true;
                     }
                 })
            .dismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mShowingSortDirectionDialog = false;
                    }
                })
            .show();
    }

    /**
     * Labels each template through setCustomName so rows show the modified or default wording, and
     * preselects the current template. Picking the same instance changes nothing. Picking another
     * overwrites privacy (unless the parent is private), downloads, maximum size, sort, display
     * size, style, cover toggle and watermark. Hide owner, right click, cart and proof delay keep
     * their values.
     */
    private void showPresetsDialog() {
        final ArrayList<SmugAlbumTemplate> choices = new ArrayList<SmugAlbumTemplate>();
        int selected = 0;
        for (int i = 0; i < mAlbumTemplates.size(); ++i) {
            SmugAlbumTemplate template = mAlbumTemplates.get(i);
            template.setCustomName(getPresetName(template));
            choices.add(template);
            if (mSelectedTemplate != null && mSelectedTemplate.equals(template)) {
                selected = i;
            }
        }

        // Checked radio buttons take the accent colour and unchecked ones take white.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked },
                new int[] { -android.R.attr.state_checked }
        };

        int[] colors = new int[] {
                getResources().getColor(R.color.accent),
                getResources().getColor(R.color.smug_white)
        };

        mShowingPresetDialog = true;
        SmugDialogUtils.Companion.SmugBuilder(this)
            .title(R.string.edit_gallery_preset)
            .items(choices)
            .choiceWidgetColor(new ColorStateList(states, colors))
            .itemsCallbackSingleChoice
                (selected,
                 new MaterialDialog.ListCallbackSingleChoice() {
                     public boolean onSelection(
                             MaterialDialog dialog, View itemView, int which, CharSequence text) {
                         if (choices.get(which) == mSelectedTemplate) {
                             return true;
                         }
                         mSelectedTemplate = choices.get(which);
                         // Only change privacy settings when the parent folder isn't private.
                         if (!"Private".equals(mParentSettings.mParentFolderPrivacy)) {
                             mModifiedSettings.mPrivacy = mSelectedTemplate.getPrivacy();
                         }
                         mModifiedSettings.mDownloadButtons = mSelectedTemplate.getAllowDownloads();
                         String maxDownloadSize = mSelectedTemplate.getMaxDownloadSize();
                         // An empty maximum size, or a null style URI, in the template keeps the
                         // current value instead of clearing it.
                         if (!maxDownloadSize.isEmpty()) {
                             mModifiedSettings.mMaxDownloadSize = maxDownloadSize;
                         }
                         mModifiedSettings.mSortMethod = mSelectedTemplate.getSortMethod();
                         mModifiedSettings.mSortDirection = mSelectedTemplate.getSortDirection();
                         mModifiedSettings.mDisplaySize = mSelectedTemplate.getDisplaySize();
                         String galleryStyleUri = mSelectedTemplate.getGalleryStyleUri();
                         if (galleryStyleUri != null) {
                             mModifiedSettings.mGalleryStyleUri = galleryStyleUri;
                         }
                         mModifiedSettings.mShowCoverImage = mSelectedTemplate.getShowCoverImage();

                         mSelectedDisplayWatermark
                                 = getDisplayWatermark(mSelectedTemplate.getWatermarkUri(), mSelectedTemplate.getApplyWatermark());

                         displayModifiedSettings();
                         updatePresetName();

                         return true;
                     }
                 })
            .dismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mShowingPresetDialog = false;
                    }
                })
            .show();
    }

    /**
     * Offers all ten sizes and falls back to index 0, Original, when the current size is not among
     * them.
     */
    private void showDisplaySizeDialog() {
        final ArrayList<DISPLAY_SIZE> choices = new ArrayList<DISPLAY_SIZE>();
        choices.add(DISPLAY_SIZE.ORIGINAL);
        choices.add(DISPLAY_SIZE._5K);
        choices.add(DISPLAY_SIZE._4K);
        choices.add(DISPLAY_SIZE.X5);
        choices.add(DISPLAY_SIZE.X4);
        choices.add(DISPLAY_SIZE.X3);
        choices.add(DISPLAY_SIZE.X2);
        choices.add(DISPLAY_SIZE.XL);
        choices.add(DISPLAY_SIZE.LARGE);
        choices.add(DISPLAY_SIZE.MEDIUM);

        int selected = 0;
        for (DISPLAY_SIZE choice : choices) {
            if (mModifiedSettings.mDisplaySize != null &&
                mModifiedSettings.mDisplaySize.equals(choice.mApi)) {
                break;
            }
            ++selected;
        }
        if (selected == choices.size()) {
            selected = 0;
        }

        mShowingDisplaySizeDialog = true;
        SmugDialogUtils.Companion.SmugBuilder(this)
            .title(R.string.edit_create_display_size)
            .items(choices)
            .itemsCallbackSingleChoice
                (selected,
                 new MaterialDialog.ListCallbackSingleChoice() {
                     public boolean onSelection(
                             MaterialDialog dialog, View itemView, int which, CharSequence text) {
                         mModifiedSettings.mDisplaySize = choices.get(which).mApi;
                         updateSettings();
                         displayModifiedSettings();
                         return true;
                     }
                 })
            .dismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mShowingDisplaySizeDialog = false;
                    }
                })
            .show();
    }

    /**
     * Offers nine sizes, without 5K, so a stored "5K" maximum preselects index 0, Original.
     */
    private void showMaxDownloadSizeDialog() {
        final ArrayList<DISPLAY_SIZE> choices = new ArrayList<DISPLAY_SIZE>();
        choices.add(DISPLAY_SIZE.ORIGINAL);
        choices.add(DISPLAY_SIZE._4K);
        choices.add(DISPLAY_SIZE.X5);
        choices.add(DISPLAY_SIZE.X4);
        choices.add(DISPLAY_SIZE.X3);
        choices.add(DISPLAY_SIZE.X2);
        choices.add(DISPLAY_SIZE.XL);
        choices.add(DISPLAY_SIZE.LARGE);
        choices.add(DISPLAY_SIZE.MEDIUM);

        int selected = 0;
        for (DISPLAY_SIZE choice : choices) {
            if (mModifiedSettings.mMaxDownloadSize != null &&
                mModifiedSettings.mMaxDownloadSize.equals(choice.mApi)) {
                break;
            }
            ++selected;
        }
        if (selected == choices.size()) {
            selected = 0;
        }

        mShowingMaxDownloadSizeDialog = true;
        SmugDialogUtils.Companion.SmugBuilder(this)
            .title(R.string.edit_create_download_size)
            .items(choices)
            .itemsCallbackSingleChoice
                (selected,
                 new MaterialDialog.ListCallbackSingleChoice() {
                     public boolean onSelection(
                             MaterialDialog dialog, View itemView, int which, CharSequence text) {
                         mModifiedSettings.mMaxDownloadSize = choices.get(which).mApi;
                         updateSettings();
                         displayModifiedSettings();
                         return true;
                     }
                 })
            .dismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mShowingMaxDownloadSizeDialog = false;
                    }
                })
            .show();
    }

    /**
     * Preselects by DisplayWatermark.equals, falling back to the first row. mDisplayWatermarks
     * must be non-null to build the choices.
     */
    private void showWatermarkDialog() {
        final ArrayList<DisplayWatermark> choices = new ArrayList<>();
        choices.addAll(mDisplayWatermarks);

        int selected = 0;
        for (DisplayWatermark choice : choices) {
            if (Objects.equals(mSelectedDisplayWatermark, choice)) {
                break;
            }
            ++selected;
        }
        if (selected == choices.size()) {
            selected = 0;
        }

        mShowingWatermarkDialog = true;
        SmugDialogUtils.Companion.SmugBuilder(this)
            .title(R.string.edit_create_watermark_photos)
            .items(choices)
            .itemsCallbackSingleChoice
                (selected,
                 new MaterialDialog.ListCallbackSingleChoice() {
                     public boolean onSelection(
                             MaterialDialog dialog, View itemView, int which, CharSequence text) {
                         mSelectedDisplayWatermark = choices.get(which);

                         // In edit mode, switching to the none entry from a non-none original
                         // shows a warning under the row; any other choice clears it.
                         if (isEditMode() && (mOriginalDisplayWatermark == null || !mOriginalDisplayWatermark.mNoWatermark) && mSelectedDisplayWatermark.mNoWatermark) {
                             mWatermarkLayout.setError(getString(R.string.removing_watermarks_warning));
                         } else {
                             mWatermarkLayout.setErrorEnabled(false);
                         }

                         updateSettings();
                         displayModifiedSettings();
                         return true;
                     }
                 })
            .dismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mShowingWatermarkDialog = false;
                    }
                })
            .show();
    }

    /**
     * Preselects the stored day count, falling back to index 0, Off.
     */
    private void showProofDelayDialog() {
        final ArrayList<PROOF_DELAY> choices = new ArrayList<PROOF_DELAY>();
        choices.add(PROOF_DELAY.OFF);
        choices.add(PROOF_DELAY.DAYS_1);
        choices.add(PROOF_DELAY.DAYS_2);
        choices.add(PROOF_DELAY.DAYS_3);
        choices.add(PROOF_DELAY.DAYS_4);
        choices.add(PROOF_DELAY.DAYS_5);
        choices.add(PROOF_DELAY.DAYS_6);
        choices.add(PROOF_DELAY.DAYS_7);

        int selected = 0;
        for (PROOF_DELAY choice : choices) {
            if (mModifiedSettings.mProofDelay == choice.mApi) {
                break;
            }
            ++selected;
        }
        if (selected == choices.size()) {
            selected = 0;
        }

        mShowingProofDelayDialog = true;
        SmugDialogUtils.Companion.SmugBuilder(this)
            .title(R.string.edit_create_proof_delay)
            .items(choices)
            .itemsCallbackSingleChoice
                (selected,
                 new MaterialDialog.ListCallbackSingleChoice() {
                     public boolean onSelection(
                             MaterialDialog dialog, View itemView, int which, CharSequence text) {
                         mModifiedSettings.mProofDelay = choices.get(which).mApi;
                         updateSettings();
                         displayModifiedSettings();
                         return true;
                     }
                 })
            .dismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mShowingProofDelayDialog = false;
                    }
                })
            .show();
    }

    /**
     * Lists six styles, and for the style matching the default template URI it uses the *_DEFAULT
     * entry so its row carries the default label. Only the URI is stored, so both variants of a
     * style count as the same selection.
     */
    private void showGalleryStyleDialog() {
        final ArrayList<GALLERY_STYLE> choices = new ArrayList<GALLERY_STYLE>();
        String defaultUri = getIntent().getStringExtra(INTENT_DEFAULT_TEMPLATE_URI);
        if (GALLERY_STYLE.GARNOLIN.mUri.equals(defaultUri)) {
            choices.add(GALLERY_STYLE.GARNOLIN_DEFAULT);
        } else {
            choices.add(GALLERY_STYLE.GARNOLIN);
        }
        if (GALLERY_STYLE.THUMBNAILS.mUri.equals(defaultUri)) {
            choices.add(GALLERY_STYLE.THUMBNAILS_DEFAULT);
        } else {
            choices.add(GALLERY_STYLE.THUMBNAILS);
        }
        if (GALLERY_STYLE.COLLAGE_LANDSCAPE.mUri.equals(defaultUri)) {
            choices.add(GALLERY_STYLE.COLLAGE_LANDSCAPE_DEFAULT);
        } else {
            choices.add(GALLERY_STYLE.COLLAGE_LANDSCAPE);
        }
        if (GALLERY_STYLE.COLLAGE_PORTRAIT.mUri.equals(defaultUri)) {
            choices.add(GALLERY_STYLE.COLLAGE_PORTRAIT_DEFAULT);
        } else {
            choices.add(GALLERY_STYLE.COLLAGE_PORTRAIT);
        }
        if (GALLERY_STYLE.JOURNAL.mUri.equals(defaultUri)) {
            choices.add(GALLERY_STYLE.JOURNAL_DEFAULT);
        } else {
            choices.add(GALLERY_STYLE.JOURNAL);
        }
        if (GALLERY_STYLE.SLIDESHOW.mUri.equals(defaultUri)) {
            choices.add(GALLERY_STYLE.SLIDESHOW_DEFAULT);
        } else {
            choices.add(GALLERY_STYLE.SLIDESHOW);
        }

        int selected = 0;
        for (GALLERY_STYLE choice : choices) {
            if (choice.mUri.equals(mModifiedSettings.mGalleryStyleUri)) {
                break;
            }
            ++selected;
        }
        if (selected == choices.size()) {
            selected = 0;
        }

        mShowingGalleryStyleDialog = true;
        SmugDialogUtils.Companion.SmugBuilder(this)
            .title(R.string.edit_create_gallery_style)
            .items(choices)
            .itemsCallbackSingleChoice
                (selected,
                 new MaterialDialog.ListCallbackSingleChoice() {
                     public boolean onSelection(
                             MaterialDialog dialog, View itemView, int which, CharSequence text) {
                         mModifiedSettings.mGalleryStyleUri
                                 = choices.get(which).mUri;
                         updateSettings();
                         displayModifiedSettings();
                         return true;
                     }
                 })
            .dismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mShowingGalleryStyleDialog = false;
                    }
                })
            .show();
    }

    /**
     * Tracks the checked index in mShowingPricelistDialog, and alwaysCallSingleChoiceCallback
     * updates it on each tap. Only OK copies the URI at that index into the settings, and
     * dismissal resets the sentinel. The selection is computed only when not restoring. The last
     * entry whose URI matches wins; for example an empty URI selects index 0, the inherited entry.
     */
    private void showPricelistDialog() {
        final ArrayList<SmugPricelistOperations.Pricelist> choices = new ArrayList<>();
        choices.addAll(mDisplayPricelists);

        if (mShowingPricelistDialog == NOT_SHOWING_PRICELIST_DIALOG) {
            int selected = 0;
            int index = 0;
            for (SmugPricelistOperations.Pricelist choice : choices) {
                if (mModifiedSettings.mPricelistUri.equals(choice.getPricelistUri())) {
                    selected = index;
                }
                ++index;
            }
            mShowingPricelistDialog = selected;
        }

        MaterialDialog dialog = SmugDialogUtils.Companion.SmugBuilder(this)
                .title(R.string.pricelist_text)
                .items(choices)
                .itemsCallbackSingleChoice
                        (mShowingPricelistDialog,
                                new MaterialDialog.ListCallbackSingleChoice() {
                                    public boolean onSelection(
                                            MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        mShowingPricelistDialog = which;
                                        return true;
                                    }
                                })
                .alwaysCallSingleChoiceCallback()
                .dismissListener(
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                mShowingPricelistDialog = NOT_SHOWING_PRICELIST_DIALOG;
                            }
                        })
                .onPositive(
                        (dialog1,which) -> {
                            mModifiedSettings.mPricelistUri
                                    = choices.get(mShowingPricelistDialog).getPricelistUri();
                            updateSettings();
                            displayModifiedSettings();
                        })
                .show();

        // Sets the OK and Cancel labels after showing, which gives the dialog both buttons.
        dialog.setActionButton(DialogAction.POSITIVE, getString(R.string.ok));
        dialog.setActionButton(DialogAction.NEGATIVE, getString(R.string.cancel));
    }

    /**
     * Returns the first template flagged isDefault, or null when there are no templates or none is
     * flagged.
     */
    private SmugAlbumTemplate getDefaultAlbumTemplate() {
        if (mAlbumTemplates == null) {
            return null;
        }

        for (int i = 0; i < mAlbumTemplates.size(); i++) {
            if (mAlbumTemplates.get(i).isDefault()) {
                return mAlbumTemplates.get(i);
            }
        }

        return null;
    }

    /**
     * Uses the default template URI passed in, or the fallback style's URI when none was given.
     */
    private String getDefaultGalleryStyleUri() {
        String defaultTemplateUri = getIntent().getStringExtra(INTENT_DEFAULT_TEMPLATE_URI);
        if (defaultTemplateUri != null) {
            return defaultTemplateUri;
        } else {
            return GALLERY_STYLE.FALLBACK_DEFAULT_STYLE.mUri;
        }
    }

    /**
     * The none entry is index 0, the default entry index 1, and the account's watermarks follow in
     * order. With no watermarks passed in, it returns null.
     */
    private ArrayList<DisplayWatermark> setUpDisplayWatermarks() {
        if (mWatermarks == null) {
            return null;
        }

        ArrayList<DisplayWatermark> displayWatermarks = new ArrayList<>();
        displayWatermarks.add(new DisplayWatermark(getString(R.string.edit_create_watermark_none), null, true, false));
        displayWatermarks.add(new DisplayWatermark(getString(R.string.edit_create_watermark_default), null, false, true));
        for (SmugWatermark watermark : mWatermarks) {
            displayWatermarks.add(new DisplayWatermark(watermark.getName(), watermark.getUri(), false, false));
        }

        return displayWatermarks;
    }

    /**
     * Returns the first entry that fits, scanning in list order. No watermark gives the none entry
     * whatever the URI. Otherwise a null URI gives the default entry, and a matching URI gives
     * that named watermark. If nothing fits, the result is null.
     */
    private DisplayWatermark getDisplayWatermark(String uri, boolean hasWatermark) {
        if (mDisplayWatermarks == null) {
            return null;
        }

        // This one URI is replaced with null, so when watermarking is on it resolves to the
        // default entry.
        if ("/api/v2/watermark/706687".equals(uri)) {
            SmugLog.log("Overriding watermark uri from album template");
            uri = null;
        }

        for (DisplayWatermark watermark : mDisplayWatermarks) {
            if (watermark.mNoWatermark && !hasWatermark) {
                return watermark;
            } else if (!watermark.mNoWatermark && watermark.mIsDefaultWatermark && uri == null) {
                return watermark;
            } else if (!watermark.mNoWatermark
                    && !watermark.mIsDefaultWatermark
                    && Objects.equals(watermark.mUri, uri)) {
                return watermark;
            }
        }

        return null;
    }

    /**
     * The first entry has an empty URI and an inherited label. Its name comes from the node's
     * current pricelist when that is inherited, else from the parent's, else the label carries no
     * name.
     */
    private ArrayList<SmugPricelistOperations.Pricelist> setUpDisplayPricelistList() {
        ArrayList<SmugPricelistOperations.Pricelist> displayPricelists = new ArrayList<>();

        if (mNodeCurrentPricelist == null) {
            if (mNodeParentPricelist != null) {
                displayPricelists.add(new SmugPricelistOperations.Pricelist("", getString(R.string.pricelist_inherited_with_name, mNodeParentPricelist.getDisplayName())));
            } else {
                displayPricelists.add(new SmugPricelistOperations.Pricelist("", getString(R.string.pricelist_inherited)));
            }
        } else if (mNodeCurrentPricelist.getInherited()) {
            displayPricelists.add(new SmugPricelistOperations.Pricelist("", getString(R.string.pricelist_inherited_with_name, mNodeCurrentPricelist.getDisplayName())));
        } else if (mNodeParentPricelist != null) {
            displayPricelists.add(new SmugPricelistOperations.Pricelist("", getString(R.string.pricelist_inherited_with_name, mNodeParentPricelist.getDisplayName())));
        } else {
            displayPricelists.add(new SmugPricelistOperations.Pricelist("", getString(R.string.pricelist_inherited)));
        }
        if (mPricelists != null) {
            displayPricelists.addAll(mPricelists);
        }

        return displayPricelists;
    }

    /**
     * Returns an empty URI when the node has no pricelist or inherits one, matching the inherited
     * picker entry; otherwise it returns the node's own pricelist URI.
     */
    private String getInitialPricelistUri() {
        if (mNodeCurrentPricelist == null) {
            return "";
        } else if (mNodeCurrentPricelist.getInherited()){
            return "";
        } else {
            return mNodeCurrentPricelist.getPricelistUri();
        }
    }

    /**
     * Waits the platform's medium animation time before scrolling, after the app bar collapse
     * started in the same focus handler.
     */
    private void deferScrollAboveSaveButton() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollAboveSaveButton();
            }
        }, getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    /**
     * Lifts the content by the save button's height. The app bar first takes its share through the
     * nested pre-scroll, and the scroll view moves the remainder; for example, 120 pixels with 40
     * consumed scrolls by 80. A height of 0, before layout, scrolls nothing.
     */
    private void scrollAboveSaveButton() {
        final NestedScrollView nestedScrollView = (NestedScrollView)findViewById(R.id.edit_create_node_scrollview);

        nestedScrollView.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);

        final int[] scrollConsumed = {0, 0};
        final int scrollLift = mSaveButton.getHeight();
        if (scrollLift > 0) {
            if (nestedScrollView.dispatchNestedPreScroll(0, scrollLift, scrollConsumed, null)) {
                nestedScrollView.dispatchNestedScroll(0, 0, 0, scrollLift, null);
            }
            nestedScrollView.scrollBy(0, scrollLift - scrollConsumed[1]);
        }
    }
}
