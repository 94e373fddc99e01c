/*
 * Lets the user edit the title, caption, keywords and geographic location of one image, then sends
 * the changes to the server with a SmugUpdateResourceTask. onCreateView takes the image reference
 * and account from the arguments and seeds the working fields from the reference or from saved
 * state. Every text or focus change runs updateView, which copies the field text into those
 * fields, refreshes the location section and enables Save only when something differs from the
 * reference. populate attaches a small embedded map once; tapping a location overlay opens a
 * full-screen map, and new points arrive through updateLatLng. The save result goes to the host
 * activity through EditDetailsCallback.
 */
package com.garnolin.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.SmugProgressBarHandler;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.data.AlbumImageDataMediator;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugKeywords;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.tasks.SmugBaseTask;
import com.garnolin.android.tasks.SmugUpdateResourceTask;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.android.widgets.SmugKeywordTokenizer;
import com.garnolin.api.resource.Resource;

import java.util.List;

/**
 * This fragment is used to edit various attributes of an image.
 */
public class SmugEditDetailsFragment extends SmugBaseFragment
        implements SmugYesNoDialogFragment.Listener {

    /**
     * Tag returned by getTagName for this fragment.
     */
    public static final String FRAGMENT_TAG = "SmugEditDetailsFragment";

    /** The fragment's dialog identifiers */
    private final int DIALOG_SAVE = 1;

    /** The reference to the image whose details are being edited. */
    private SmugResourceReference mResourceReference;

    /** The retry count when saving  */
    private int mSaveRetryCount = 0;

    /** The reference to the SmugAccount under which we're editing the image */
    private SmugAccount mAccount;

    /** The map used to update location data for the image */
    private SmugMapFragment mEmbeddedMap;

    /** The currently "active" latitude value used to show the geo location point to add or remove. */
    private double mLatitude;

    /** The currently "active" longitude value used to show the geo location point to add or remove. */
    private double mLongitude;

    /** The currently "active" camera position used to draw the embedded map properly. */
    private CameraPosition mCameraPosition;

    /** The currently active image title value */
    private String mImageTitle;

    /** The currently active  image caption value */
    private String mImageCaption;

    /** The currently active image keyword value */
    private String mImageKeywords;

    /** This is the ScrollView that contains the entire screen that we're going to be updating. */
    private ScrollView mScrollView;

    /** The button used to remove existing location data from the image represented by mResourceReference. */
    private Button mRemoveLocationButton;

    /**
     * The overlay for the prompt shown when there is no existing location
     * data for the image represented by mResourceReference.
     */
    private FrameLayout mNewLocationOverlay;

    /**
     * The overlay for the message shown when there is existing location
     * data for the image represented by mResourceReference.
     */
    private FrameLayout mExistingLocationOverlay;

    /**
     * The save button, which triggers a call to the server to save the edited attributes.
     */
    private Button mSaveButton;

    /** If the progress bar is being shown */
    private boolean mProgressBarShowing;

    /** Progress bar displayed while saving */
    private SmugProgressBarHandler mProgressBarHandler;

    /**
     * API that enables implementing callers to receive
     * notifications when an edit details action has completed.
     */
    public interface EditDetailsCallback {
        /**
         * Here the callback client is notified that the details
         * have been successfully saved.
         * @param res The resource that was just updated
         */
        void onSaveCompleted(Resource res);


        /**
         * Here the callback client is notified that there was an error
         * saving the details.
         * @param retryCount the number of times this has been retried
         */
        void onSaveFailure(int retryCount);

        /**
         * notify client we are exiting without saving
         */
        void onExitWithoutSaving();
    }

    /** Fraction of the display height used for the map views. */
    private static final double MAP_CENTERING_FACTOR = 0.75;

    /** The callback client for edit details. */
    private EditDetailsCallback mCallback;

    /**
     * Fragment properties used to pass Image and Account across recreation.
     */
    public static final String PROPERTY_EDIT_DETAILS_IMAGE_RESOURCE = "details_imageresource";

    /**
     * Key used both in the arguments and in the saved state, so the retry count survives
     * recreation and is passed on to each new save task.
     */
    public static final String PROPERTY_SAVE_RETRY_COUNT = "details_retry_count";

    /**
     * Key for the SmugAccount argument that is handed to the update task.
     */
    public static final String PROPERTY_EDIT_DETAILS_ACCOUNT = "details_account";

    /**
     * Keys for saved instance state's progress bar state
     */
    private static final String PROGRESS_BAR_SHOWING = "progress_bar_showing";

    /**
     * This is the default empty constructor.
     */
    public SmugEditDetailsFragment() { }


    /**
     * The host is stored as the callback only if it implements EditDetailsCallback; otherwise
     * mCallback stays null, and only onDialogNo checks for that.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EditDetailsCallback) {
            mCallback = (EditDetailsCallback)context;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Every later read of the reference, account and retry count depends on these arguments.
        SmugLog.assertTrue(getArguments() != null);

        View parentView = inflater.inflate(R.layout.fragment_edit_details, container, false);
        // Reference passed in when the fragment was created; it may be replaced below by a newer
        // copy.
        mResourceReference =
                (SmugResourceReference) getArguments().get(PROPERTY_EDIT_DETAILS_IMAGE_RESOURCE);

        // Prefers a fresher cached reference from the data mediator, keyed by "Uri" for album
        // images and by "ImageUri" otherwise. The argument copy is kept when the mediator returns
        // null.
        if (mResourceReference.getType() == Resource.Type.AlbumImage) {
            SmugResourceReference mayBeUpdatedRef = AlbumImageDataMediator.getAlbumImageRef(mResourceReference.getString("Uri"));
            if (mayBeUpdatedRef != null) {
                mResourceReference = mayBeUpdatedRef;
            }
        } else {
            SmugResourceReference mayBeUpdatedRef = ImageDataMediator.getImageRef(mResourceReference.getString("ImageUri"));
            if (mayBeUpdatedRef != null) {
                mResourceReference = mayBeUpdatedRef;
            }
        }
        mAccount = (SmugAccount) getArguments().get(PROPERTY_EDIT_DETAILS_ACCOUNT);

        // Resets the working values before one of the two sources below fills them.
        mLongitude = 0.0;
        mLatitude = 0.0;
        mImageKeywords = null;
        mImageCaption = null;
        mImageTitle = null;

        // On first creation the values come from the reference. A missing latitude or longitude
        // becomes 0.0, which isDefaultLocation reads as "no location". The retry count falls back
        // to 0.
        if (savedInstanceState == null) {
            mLatitude = getLatitudeFromResourceRef(mResourceReference);
            mLongitude = getLongitudeFromResourceRef(mResourceReference);
            mImageTitle = mResourceReference.getString("Title");
            mImageCaption = mResourceReference.getString("Caption");
            mImageKeywords = mResourceReference.getString("Keywords");
            mSaveRetryCount = getArguments().getInt(PROPERTY_SAVE_RETRY_COUNT, 0);
        } else {
            // On recreation the user's unsaved edits, camera and progress state come back from the
            // bundle instead.
            restoreEditDetailValues(savedInstanceState);
        }

        mRemoveLocationButton = (Button) parentView.findViewById(R.id.remove_location_data);
        // Removing the location sets (0.0, 0.0), the no-location sentinel, and clears the camera
        // so the map recentres. hideKeyboard must run before populate: it copies the typed text
        // into the working fields, and populate then writes those fields back into the edit texts,
        // so without it unsaved typing would be lost.
        mRemoveLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLatitude = mLongitude = 0.0;
                mCameraPosition = null;
                updateMap();
                hideKeyboard();
                populate(true);
            }
        });

        // One shared listener, so any gain or loss of focus re-evaluates the Save button and the
        // location section.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateView();
            }
        };

        MultiAutoCompleteTextView keywordsEditText = (MultiAutoCompleteTextView) parentView.findViewById(R.id.image_keywords);
        keywordsEditText.setText(mImageKeywords);
        // Suggestions come from the SmugKeywords singleton's list. A threshold of 1 shows them
        // after a single typed character, and the tokenizer splits the text into separate
        // keywords.
        keywordsEditText.setAdapter(new ArrayAdapter<>(SmugApplication.getStaticContext() ,R.layout.keyword, SmugKeywords.getInstance().get()));
        keywordsEditText.setTokenizer(new SmugKeywordTokenizer(false));
        keywordsEditText.setThreshold(1);
        keywordsEditText.setOnFocusChangeListener(focusChangeListener);
        // Only afterTextChanged does any work; each keystroke re-runs updateView so the Save
        // button tracks the edits.
        keywordsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateView();
            }
        });

        final EditText captionTitle = (EditText)parentView.findViewById(R.id.image_caption);
        captionTitle.setText(mImageCaption);
        captionTitle.setOnFocusChangeListener(focusChangeListener);
        captionTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateView();
            }
        });
        EditText titleEditText = (EditText) parentView.findViewById(R.id.image_title);
        titleEditText.setText(mImageTitle);
        // Pressing Done on the title moves focus to the caption and consumes the action. Any other
        // action returns false, so the default handling applies.
        titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    captionTitle.requestFocus();
                    return true;
                }
            return false;
            }
        });

        titleEditText.setOnFocusChangeListener(focusChangeListener);
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateView();
            }
        });
        mSaveButton = (Button) parentView.findViewById(R.id.save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true marks the analytics event as coming from the Save button rather than from
                // the exit dialog.
                saveDetails(true); // tracked as a submit from the save button
            }
        });


        mScrollView = (ScrollView)parentView.findViewById(R.id.edit_details_scrollview);
        // Any touch other than a move dismisses the keyboard, which also captures the typed text
        // into the working fields.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch other than a move collapses the keyboard and consumes the event;
                // moves are passed on so the view can still scroll.
                if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        // Both overlays open the full-screen map. The keyboard is hidden first so the current text
        // is captured before this fragment is covered.
        View.OnClickListener onLocationClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();

                startFullScreenMap();

                SmugAnalyticsUtil.imageToolOpenMap(SmugAnalyticsUtil.ScreenName.EDIT_DETAILS,
                        "Title, Caption, and Location Data", mResourceReference);
            }
        };


        mNewLocationOverlay = (FrameLayout)parentView.findViewById(R.id.new_location_overlay);
        mExistingLocationOverlay = (FrameLayout)parentView.findViewById(R.id.existing_location_overlay);

        mNewLocationOverlay.setOnClickListener(onLocationClick);
        mExistingLocationOverlay.setOnClickListener(onLocationClick);

        // The map container and both overlays get 75% of the display height. For example, a
        // display 1920 px high gives (int)(1920 * 0.75) = 1440 px. The layout params are changed
        // in place before the view is returned.
        DisplayMetrics currentDisplay = SmugDisplayUtils.getDisplayMetrics();
        int aspectHeight = (int) (currentDisplay.heightPixels * MAP_CENTERING_FACTOR);

        FrameLayout mapViewContainer = (FrameLayout)parentView.findViewById(R.id.map_fragment);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mapViewContainer.getLayoutParams();
        FrameLayout.LayoutParams newLocationParams = (FrameLayout.LayoutParams)mNewLocationOverlay.getLayoutParams();
        FrameLayout.LayoutParams existingLocationParams = (FrameLayout.LayoutParams)mExistingLocationOverlay.getLayoutParams();


        existingLocationParams.height = aspectHeight;
        newLocationParams.height = aspectHeight;
        layoutParams.height = aspectHeight;

        return parentView;
    }

    /**
     * Saves the working values, the progress flag and the retry count. The camera is read from the
     * embedded map; when there is no map or no camera position, zeros are stored, and restore then
     * builds a camera at (0, 0) with zoom 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble("Latitude", mLatitude);
        outState.putDouble("Longitude", mLongitude);
        outState.putString("Title", mImageTitle);
        outState.putString("Caption", mImageCaption);
        outState.putString("Keywords", mImageKeywords);
        outState.putBoolean(PROGRESS_BAR_SHOWING, mProgressBarShowing);
        outState.putInt(PROPERTY_SAVE_RETRY_COUNT, mSaveRetryCount);

        double cameraPositionLatitude = 0.0;
        double cameraPositionLongitude = 0.0;
        float cameraPositionZoom = 0.0f;

        if (mEmbeddedMap != null) {
            CameraPosition cameraPosition = mEmbeddedMap.getCameraPosition();
            if (cameraPosition != null) {
                cameraPositionLatitude = cameraPosition.target.latitude;
                cameraPositionLongitude = cameraPosition.target.longitude;
                cameraPositionZoom = cameraPosition.zoom;
            }
        }

        outState.putDouble("map.camerapositionlatitude", cameraPositionLatitude);
        outState.putDouble("map.camerapositionlongitude", cameraPositionLongitude);
        outState.putFloat("map.camerapositionzoom", cameraPositionZoom);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the action bar title while this screen is showing.
        if (getBaseActivity() != null && getBaseActivity().getSupportActionBar() != null) {
            getBaseActivity().getSupportActionBar().setTitle("");
        }
    }

    @Override
    public boolean handleBackPressed() {
        // An enabled Save button means there are unsaved changes, so back is consumed and a yes/no
        // dialog asks whether to save. Otherwise a cancel event is tracked and the base class
        // handles back.
        if (mSaveButton != null && mSaveButton.isEnabled()) {

            String message =
                    getBaseActivity().getResources().getString(R.string.confirm_edit_details_save);
            showYesNoFragment(DIALOG_SAVE, message);
            return true;
        }
        trackCancelImageModificationEvent();
        return super.handleBackPressed();
    }

    @Override
    public void populate(boolean isShowing) {

        // Does nothing until the view exists.
        if (getView() == null) return;

        View parentView = getView();

        EditText titleEditText = (EditText)getView().findViewById(R.id.image_title);
        EditText captionEditText = (EditText)getView().findViewById(R.id.image_caption);
        EditText keywordEditText = (EditText)getView().findViewById(R.id.image_keywords);
        // Writes the working values into the edit texts, replacing whatever they show. Only the
        // title field is null-checked, and the other two are assumed to be present with it.
        if (titleEditText != null) {
            titleEditText.setText(mImageTitle);
            captionEditText.setText(mImageCaption);
            keywordEditText.setText(mImageKeywords);
        }


        LinearLayout locationLayout = (LinearLayout)parentView.findViewById(R.id.location_layout);

        // The location section is hidden when the device cannot show maps or when the reference
        // reports LatitudeNotSet as true.
        if (!SmugSystemUtils.supportsMap(SmugApplication.getStaticContext()) || hasStaleLatLng(mResourceReference)) {
            locationLayout.setVisibility(View.GONE);
        } else {

            locationLayout.setVisibility(View.VISIBLE);
            // The embedded map is created only once. Its arguments carry the current point and the
            // reference, and it is set up with pin dropping and gestures off. It replaces the
            // contents of the map_fragment container.
            if (mEmbeddedMap == null) {
                mEmbeddedMap = new SmugMapFragment();
                Bundle bundle = getArguments();
                if (bundle != null) {
                    bundle.putDouble("Latitude", mLatitude);
                    bundle.putDouble("Longitude", mLongitude);
                    bundle.putSerializable("Image", mResourceReference);
                }
                mEmbeddedMap.setArguments(bundle);
                mEmbeddedMap.dropPinAllowed(false);
                mEmbeddedMap.allowAllGestures(false);
                mEmbeddedMap.showReverseGeocodingInfo(true);
                mEmbeddedMap.setCameraPosition(mCameraPosition);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.map_fragment, mEmbeddedMap, null).commit();
            }

            // Runs for both a new and an existing map, so the overlays, coordinates and Save
            // button always reflect the current values.
            updateView();
        }

    }

    /**
     * Latitude and longitude default to 0.0 when absent. The text fields keep their current value,
     * null at this point, when their key is missing.
     */
    private void restoreEditDetailValues(Bundle savedInstance) {

        mLatitude = savedInstance.getDouble("Latitude");
        mLongitude = savedInstance.getDouble("Longitude");

        mImageTitle = savedInstance.getString("Title", mImageTitle);
        mImageCaption = savedInstance.getString("Caption", mImageCaption);
        mImageKeywords = savedInstance.getString("Keywords", mImageKeywords);

        double cameraPositionLatitude = savedInstance.getDouble("map.camerapositionlatitude");
        double cameraPositionLongitude = savedInstance.getDouble("map.camerapositionlongitude");
        float cameraPositionZoom = savedInstance.getFloat("map.camerapositionzoom");

        // A camera is always rebuilt here, even from the zeros stored when no map position
        // existed.
        LatLng latLng = new LatLng(cameraPositionLatitude, cameraPositionLongitude);
        mCameraPosition = CameraPosition.fromLatLngZoom(latLng, cameraPositionZoom);

        mProgressBarShowing = savedInstance.getBoolean(PROGRESS_BAR_SHOWING);
        // A save was still running when the state was saved, so the progress bar is shown again;
        // onTaskPostExecute hides it when the result arrives.
        if (mProgressBarShowing) {
            showProgressBar();
        }
        mSaveRetryCount = savedInstance.getInt(PROPERTY_SAVE_RETRY_COUNT, 0);
    }


    @Override
    public void cancelPendingTasks() {
    }

    @Override
    public String getTagName() {
        return FRAGMENT_TAG;
    }

    /**
     * This screen exposes no child references.
     */
    @Override
    public List<SmugResourceReference> getChildren() {
        return null;
    }

    @Override
    public void onTaskPostExecute(SmugBaseTask task) {
        // The progress bar is hidden for every finished task, before the type check.
        hideProgressBar();
        super.onTaskPostExecute(task);

        // On an update error, the error is shown and the retry count goes up before being
        // reported. For example, a first failure turns 0 into 1, and the next saveDetails passes 1
        // to its task. On success the updated resource goes to the callback.
        if (task instanceof SmugUpdateResourceTask) {
            if (task.getError() != null) {
                showErrorFragment(task.getError());
                mSaveRetryCount++;
                mCallback.onSaveFailure(mSaveRetryCount);
            } else {
                mCallback.onSaveCompleted(((SmugUpdateResourceTask)task).resource);
            }
        }
    }

    private boolean hasStaleLatLng(SmugResourceReference imageReference) {
        // A missing LatitudeNotSet flag counts as false, so the location section stays available.
        return imageReference.getBoolean("LatitudeNotSet") != null? imageReference.getBoolean("LatitudeNotSet") : false;
    }


    /**
     * Does nothing without a view. Besides dismissing the keyboard, it moves focus to the main
     * view so the title field is not selected again. It also copies all three fields into the
     * working values, which callers rely on before calling populate.
     */
    private void hideKeyboard() {
        if (getView() != null) {
            View ourView = getView();
            InputMethodManager inputMethod = (InputMethodManager)getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethod != null) {
                inputMethod.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
            View titleEditText = ourView.findViewById(R.id.image_title);
            titleEditText.clearFocus();
            // setting focus on mainview to avoid autoselect on top edit field.
            View mainView = ourView.findViewById(R.id.edit_details_mainview);
            mainView.requestFocus();

            EditText edittext = (EditText) ourView.findViewById(R.id.image_title);
            mImageTitle = edittext.getText().toString();
            edittext = (EditText) ourView.findViewById(R.id.image_caption);
            mImageCaption = edittext.getText().toString();
            edittext = (EditText) ourView.findViewById(R.id.image_keywords);
            mImageKeywords = edittext.getText().toString();

        }
    }

    private void updateLocation() {
        if (getView() == null) return;

        View parentView = getView();

        // (0.0, 0.0) means no location: the "add location" prompt is shown, the coordinates are
        // hidden and show the no-data text, the remove button is hidden, and an existing embedded
        // map is recentred with a cleared camera.
        if (isDefaultLocation(mLatitude, mLongitude)) {
            mNewLocationOverlay.setVisibility(View.VISIBLE);
            mExistingLocationOverlay.setVisibility(View.GONE);

            if (mEmbeddedMap != null) {
                mCameraPosition = null;
                updateMap();
            }

            parentView.findViewById(R.id.lat_lng_values).setVisibility(View.GONE);

            TextView label = (TextView) parentView.findViewById(R.id.latitude_value);
            label.setText(R.string.no_data);
            label = (TextView) parentView.findViewById(R.id.longitude_value);
            label.setText(R.string.no_data);

            mRemoveLocationButton.setVisibility(View.GONE);

        } else {
            mNewLocationOverlay.setVisibility(View.GONE);
            mExistingLocationOverlay.setVisibility(View.VISIBLE);
            View latLngValuesView = parentView.findViewById(R.id.lat_lng_values);
            latLngValuesView.setVisibility(View.VISIBLE);


            TextView label = (TextView) parentView.findViewById(R.id.latitude_value);

            // Coordinates are shown with two decimals using the default locale; for example
            // 47.6062 is shown as "47.61".
            label.setText(String.format("%.2f", mLatitude));
            label = (TextView) parentView.findViewById(R.id.longitude_value);

            label.setText(String.format("%.2f", mLongitude));

            mRemoveLocationButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateMap() {
        // Does nothing until populate has created the embedded map.
        if (mEmbeddedMap != null) {
            mEmbeddedMap.updateMap(new LatLng(mLatitude, mLongitude), mCameraPosition);
        }
    }

    /**
     * A missing value becomes 0.0, which this fragment treats as part of the no-location sentinel.
     */
    private double getLatitudeFromResourceRef(SmugResourceReference ref) {
        return ref.getDouble("Latitude") != null? ref.getDouble("Latitude") : 0.0;
    }

    private double getLongitudeFromResourceRef(SmugResourceReference ref) {
        return ref.getDouble("Longitude") != null? ref.getDouble("Longitude") : 0.0;
    }

    private void saveDetails(boolean isSenderSaveButton) {

        // The progress bar is shown before anything else; onTaskPostExecute hides it whatever the
        // outcome.
        showProgressBar();

        View parentView = getView();

        // Copies the latest text into the working values. Without a view, the values from the last
        // capture are sent.
        if (parentView != null) {
            EditText editText = (EditText)parentView.findViewById(R.id.image_title);
            if( editText != null) {
                mImageTitle = editText.getText().toString();
            }

            editText = (EditText)parentView.findViewById(R.id.image_caption);
            if (editText != null) {
                mImageCaption = editText.getText().toString();
            }

            editText = (EditText)parentView.findViewById(R.id.image_keywords);
            if (editText != null) {
                mImageKeywords = editText.getText().toString();
            }
        }

        // A removed location is sent as LatLng(0.0, 0.0). The current retry count goes along with
        // each attempt.
        SmugUpdateResourceTask task =
                    new SmugUpdateResourceTask(mAccount, mResourceReference, mImageTitle, mImageCaption,
                                               mImageKeywords, new LatLng(mLatitude, mLongitude), mSaveRetryCount);

        launchTask(task, SmugUpdateResourceTask.FRAGMENT_TAG);

        // "Save" or "Dialog" records which path triggered the submit. The change flags and the geo
        // update type are worked out against the original reference.
        String method = isSenderSaveButton ?  "Save" : "Dialog";

        SmugAnalyticsUtil.imageToolSubmit(SmugAnalyticsUtil.ScreenName.EDIT_DETAILS,
                "Title, Caption, and Location Data",
                method, mResourceReference, isTitleChanged(), isCaptionChanged(),
                isKeywordsChanged(), getGeoUpdate());
    }

    private void trackCancelImageModificationEvent() {
        SmugAnalyticsUtil.imageToolCancel(SmugAnalyticsUtil.ScreenName.EDIT_DETAILS,
                "Title, Caption, and Location Data", mResourceReference);
    }

    /**
     * Refreshes the location section, then copies the text of all three fields into the working
     * values before comparing them with the reference.
     */
    private void updateView() {
        View parentView = getView();


        if (parentView != null) {
            updateLocation();
            if (mSaveButton != null) {
                EditText editText = (EditText) parentView.findViewById(R.id.image_title);
                mImageTitle = editText.getText().toString();
                editText = (EditText)parentView.findViewById(R.id.image_caption);
                mImageCaption = editText.getText().toString();
                editText = (EditText)parentView.findViewById(R.id.image_keywords);
                mImageKeywords = editText.getText().toString();

                // Save is enabled when at least one of title, caption, keywords or location
                // differs from the reference. For example, a title field left empty when the
                // reference has no title counts as unchanged.
                if (!isTitleChanged() && !isCaptionChanged() && !isKeywordsChanged() && !isGeoLocationChanged()) {
                    disableSaveButton();
                } else {
                    enableSaveButton();
                }
            }
        }
    }

    /**
     * The background colour shows the enabled state, alongside setEnabled.
     */
    private void enableSaveButton() {
        mSaveButton.setEnabled(true);
        mSaveButton.setBackgroundColor(getResources().getColor(R.color.button_active_background));
    }

    /**
     * Sets the inactive colour; handleBackPressed also reads the disabled state as "no unsaved
     * changes".
     */
    private void disableSaveButton() {
        mSaveButton.setEnabled(false);
        mSaveButton.setBackgroundColor(getResources().getColor(R.color.button_inactive_background));
    }

    private boolean isTitleChanged() {
        // A missing title on the reference counts as an empty string, so an empty field is not
        // seen as a change.
        return !mImageTitle.equals(mResourceReference.getString("Title") == null ? "" : mResourceReference.getString("Title"));
    }

    private boolean isCaptionChanged() {
        // A missing caption counts as an empty string, as with the title.
        return !mImageCaption.equals(mResourceReference.getString("Caption") == null ? "" : mResourceReference.getString("Caption"));
    }

    private boolean isKeywordsChanged() {
        // A missing keyword string counts as an empty string, as with the title.
        return !mImageKeywords.equals(mResourceReference.getString("Keywords") == null ? "" : mResourceReference.getString("Keywords"));
    }

    private boolean isGeoLocationChanged() {

            // Exact double comparison, so any move of the point, however small, counts as a
            // change.
            return mLatitude != getLatitudeFromResourceRef(mResourceReference)
                    || mLongitude != getLongitudeFromResourceRef(mResourceReference);

    }

    /**
     * Classifies the location change for analytics against the reference. For example, reference
     * (0, 0) and current (47.6, -122.3) gives ADD; the reverse gives REMOVE; identical points give
     * NONE; any other pair of set points gives EDIT.
     */
    private SmugAnalyticsUtil.GeoUpdate getGeoUpdate() {
        double latitude = getLatitudeFromResourceRef(mResourceReference);
        double longitude = getLongitudeFromResourceRef(mResourceReference);

        if (isDefaultLocation(latitude, longitude) && !isDefaultLocation(mLatitude, mLongitude)) {
            return SmugAnalyticsUtil.GeoUpdate.ADD;
        }
        else if (!isDefaultLocation(latitude, longitude) && isDefaultLocation(mLatitude, mLongitude)) {
            return SmugAnalyticsUtil.GeoUpdate.REMOVE;
        }
        else if (latitude == mLatitude && longitude == mLongitude) {
            return SmugAnalyticsUtil.GeoUpdate.NONE;
        }
        else {
            return SmugAnalyticsUtil.GeoUpdate.EDIT;
        }
    }

    /**
     * This method starts up the fullscreen map view, prepopulating it with the
     * location data for the image represented by mResourceReference, and the camera
     * position (zoom and orientation) of this embedded map fragment, so that
     * the fullscreen map looks like the embedded version here.
     */
    private void startFullScreenMap() {

        // The full-screen map gets the same arguments bundle, with the current point and reference
        // written into it.
        SmugMapFragment fullScreen = new SmugMapFragment();

        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putDouble("Latitude", mLatitude);
            bundle.putDouble("Longitude", mLongitude);
            bundle.putSerializable("Image", mResourceReference);
        }
        fullScreen.setArguments(bundle);

        // The fullscreen map allows dropping and dragging the pin.
        fullScreen.dropPinAllowed(true);
        fullScreen.dragPinAllowed(true);

        // Now that we are going full screen we should allow all gestures,
        // irrespective of whether or not they are allowed in the embedded
        // map view.
        fullScreen.allowAllGestures(true);

        // When we go back from the fullscreen map mode we simply want to close
        // the latter, rather than switch to the embedded map mode.
        fullScreen.closeOnDone(true);

        // This will show the reverse geocoding info in the fullscreen mode.
        fullScreen.showReverseGeocodingInfo(true);

        // The camera is read from the embedded map so the full-screen view opens looking the same.
        // This requires the embedded map created in populate to exist.
        mCameraPosition = mEmbeddedMap.getCameraPosition();
        fullScreen.setCameraPosition(mCameraPosition);
        fullScreen.setPadding(0, 0, 0, 0, true);
        // The map is added over content_frame and put on the back stack, so going back removes it
        // and shows this screen again.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.content_frame, fullScreen, fullScreen.getTagName())
                .addToBackStack(SmugMapFragment.class.getName())
                .commit();
    }

    // Progress bar shown while the details are being saved.
    private void showProgressBar() {
        // The flag is set before the handler is shown so onSaveInstanceState records it. The
        // handler is created lazily and reused while it exists.
        mProgressBarShowing = true;
        if (mProgressBarHandler == null) {
            mProgressBarHandler = new SmugProgressBarHandler(getActivity());
        }
        mProgressBarHandler.show();
    }

    // stop the progress bar, typically in background task result callback.
    private void hideProgressBar() {
        // The handler is destroyed and dropped, so the next showProgressBar builds a new one for
        // the current activity.
        mProgressBarShowing = false;
        if (mProgressBarHandler != null) {
            mProgressBarHandler.destroyView();
            mProgressBarHandler = null;
        }
    }

    @Override
    public boolean onDialogYes(int dialogId) {
        // The only dialog shown is DIALOG_SAVE, so the id is not checked; false marks the save as
        // coming from the dialog.
        saveDetails(false); // save as Dialog instead of Save
        return true;
    }

    @Override
    public boolean onDialogNo(int dialogId) {
        // The host is told the user left without saving only if it implements the callback; the
        // cancel is tracked either way.
        if (mCallback != null) {
            mCallback.onExitWithoutSaving();
        }
        trackCancelImageModificationEvent();
        return true;
    }

    /**
     * This method updates the active latitude / longitude values and refreshes the UI.
     * @param point the new location.
     * @param camera the camera position.
     * @param refreshMap whether or not to refresh embedded map fragment
     */
    public void updateLatLng(LatLng point, CameraPosition camera, boolean refreshMap) {
        // The camera is cleared so the map centres on the new point. populate then refreshes the
        // text fields, the location section and the Save button. The embedded map is redrawn only
        // when refreshMap is true.
        mLatitude = point.latitude;
        mLongitude = point.longitude;

        mCameraPosition = null;
        populate(true);
        if (refreshMap) {
            updateMap();
        }
    }

    private boolean isDefaultLocation(double latitude, double longitude) {
        // Exactly (0.0, 0.0) is the no-location sentinel shared by loading, removing, display,
        // change detection and analytics.
        return 0.0 == latitude && 0.0 == longitude;
    }
}
