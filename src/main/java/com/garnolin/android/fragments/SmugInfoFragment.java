/*
 * Shows an image's metadata as a table and, when the image has usable coordinates and Google Play
 * services are installed, a map of its location. The user switches between the two with EXIF and
 * Map tabs added to the activity toolbar. onCreateView reads the EXIF data and image reference
 * from the arguments and creates the MapView. The lifecycle callbacks forward to the MapView,
 * which needs them to work. populate builds the tabs, the map and the rows. onSaveInstanceState
 * records which view was visible, so populate can select the same tab again after recreation. If
 * no metadata value is non-null, the fragment shows a toast and finishes the activity.
 */
package com.garnolin.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;
import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.activities.SmugBaseActivity;
import com.garnolin.android.data.SmugEXIF;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.android.utils.SmugToastUtils;

import java.util.List;

/**
 * InfoFragment
 */
public class SmugInfoFragment extends SmugBaseFragment {

    private SmugEXIF mEXIF;
    private SmugResourceReference mImage;
    private MapView mMapView;
    private TabLayout mTabLayout;
    private ScrollView mExifView;
    /**
     * Kept from onCreateView so populate and the map callback can tell a recreation apart from a
     * first creation.
     */
    private Bundle mSavedInstanceState;
    private TabLayout.Tab mExifTab;
    private TabLayout.Tab mMapTab;
    /**
     * This zoom is applied only on first creation. After recreation the MapView restores its own
     * camera.
     */
    private static final float DEFAULT_MAP_ZOOM = 15f;

    public static final String PROPERTY_INFO_ACCOUNT = "info.account";
    public static final String PROPERTY_INFO_EXIF = "info.exif";
    public static final String PROPERTY_INFO_IMAGE_RESOURCE = "info.imageresource";

    public static final String FRAGMENT_TAG = "SmugInfoFragment";

    public static final String PROPERTY_SELECTED_TAB = "selected.tab";
    public static final String TAB_MAP = "tab.map";
    public static final String TAB_EXIF = "tab.exif";

    @Override
    public String getTagName() {
        return FRAGMENT_TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View infoLayout = inflater.inflate(R.layout.fragment_info, container, false);

        // Without arguments, the fields stay null. populate then does nothing, and the lifecycle
        // methods skip the MapView.
        if (getArguments() == null) {
            return infoLayout;
        }

        mEXIF = (SmugEXIF)this.getArguments().getSerializable(PROPERTY_INFO_EXIF);
        mImage = (SmugResourceReference)this.getArguments().getSerializable(PROPERTY_INFO_IMAGE_RESOURCE);
        mExifView = (ScrollView)infoLayout.findViewById(R.id.info_exif);
        mMapView = (MapView)infoLayout.findViewById(R.id.info_map);
        // MapView must receive onCreate with the saved bundle before the other forwarded lifecycle
        // calls, or it cannot restore its state or render.
        mMapView.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;

        return infoLayout;
    }

    @Override
    public void onPause() {
        if ( null != mMapView ) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getBaseActivity() != null && getBaseActivity().getSupportActionBar() != null) {
            getBaseActivity().getSupportActionBar().setTitle("");
        }

        if ( null != mMapView ) {
            mMapView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if ( null != mMapView ) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if ( null != mMapView ) {
            // The MapView saves its own camera state into the same bundle that is passed back to
            // onCreate.
            mMapView.onSaveInstanceState(outState);
            // Store the current view
            if (mMapView.getVisibility() == View.VISIBLE) {
                outState.putString(PROPERTY_SELECTED_TAB, TAB_MAP);
            } else {
                outState.putString(PROPERTY_SELECTED_TAB, TAB_EXIF);
            }

        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        if ( null != mMapView ) {
            mMapView.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public List<SmugResourceReference> getChildren() {
        return null;
    }

    @Override
    public void cancelPendingTasks() {

    }

    @Override
    public void populate(boolean onScreen) {
        if (null != mEXIF) {

            TableLayout tableLayout = (TableLayout) getView().findViewById(R.id.info_table_layout);

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            // If it's possible to map, and we have Google Play services, put a map tab up there
            Boolean mapable = mImage.getBoolean("CanMap");
            // Mapping needs CanMap to be true, where a missing value counts as false, and also
            // needs Google Play services to be present.
            boolean canMap = (((mapable != null) && mapable.booleanValue())
                    && SmugSystemUtils.isGooglePlayServicesInstalled(SmugApplication.getStaticContext()));
            if (canMap) {
                Double latitude = mImage.getDouble("Latitude");
                Double longitude = mImage.getDouble("Longitude");
                if (latitude != null && longitude != null) {
                    // Ignore if both are zero.
                    if (0.0d == latitude && 0.0d == longitude) {
                        canMap = false;
                    }
                } else {
                    canMap = false;
                }

                if (canMap) {
                    // Create the LatLng, this is the final needed value that we need
                    final LatLng location = new LatLng(latitude, longitude);

                    // The tabs are created only once per fragment instance, so calling populate
                    // again does not add a second set to the toolbar.
                    if (null == mTabLayout) {
                        mTabLayout = new TabLayout(getBaseActivity());
                        mTabLayout.setLayoutParams(new Toolbar.LayoutParams(Gravity.CENTER_HORIZONTAL));
                        mExifTab = mTabLayout.newTab().setText(R.string.info_tab_exif).setTag(TAB_EXIF);
                        mMapTab = mTabLayout.newTab().setText(R.string.info_tab_map).setTag(TAB_MAP);
                        mTabLayout.addTab(mExifTab);
                        mTabLayout.addTab(mMapTab);

                        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                        mTabLayout.setVisibility(View.VISIBLE);

                        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                // Tabs are told apart by the tag set when they were created, not
                                // by their position.
                                if (TAB_EXIF.equals(tab.getTag())) {
                                    mExifView.setVisibility(View.VISIBLE);
                                    mMapView.setVisibility(View.GONE);
                                } else {
                                    mExifView.setVisibility(View.GONE);
                                    mMapView.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {

                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }
                        });

                        Toolbar toolbar = getBaseActivity().findViewById(R.id.actionbar);
                        toolbar.addView(mTabLayout);
                    }

                    // The callback runs when the map is ready. It places a marker at the location
                    // and moves the camera only when there is no saved state to restore.
                    mMapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            googleMap.setMyLocationEnabled(false);
                            googleMap.addMarker(new MarkerOptions().position(location).visible(true));

                            googleMap.getUiSettings().setZoomGesturesEnabled(true);
                            googleMap.getUiSettings().setZoomControlsEnabled(true);
                            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

                            if (null == mSavedInstanceState) {
                                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(location, DEFAULT_MAP_ZOOM)));
                            }
                        }
                    });

                    // If we have saved instance state, we have to figure out what tab (map or EXIF)
                    if (null != mSavedInstanceState) {
                        // Defaults to the EXIF tab. Selecting the Map tab fires the listener,
                        // which shows the map and hides the table.
                        String tabTag = mSavedInstanceState.getString(PROPERTY_SELECTED_TAB, TAB_EXIF);
                        if (TAB_MAP.equals(tabTag)) {
                            mMapTab.select();
                        }
                    }
                }
            }

            final View basicHeader = inflater.inflate(R.layout.exif_header, null);
            ((TextView)basicHeader.findViewById(R.id.section_header)).setText(R.string.info_basic_heading);
            // The basic header is added to the table but set to GONE right away.
            tableLayout.addView(basicHeader);
            basicHeader.setVisibility(View.GONE);
            // Boolean indicating if we have any values
            boolean hasValues = false;
            // Each non-null value adds one row, in the map's iteration order. Null values add no
            // row and do not count toward hasValues.
            for (String header : mEXIF.basicInfo.keySet()) {
                final String value = mEXIF.basicInfo.get(header);
                if (null != value) {
                    final View infoLayout = inflater.inflate(R.layout.exif_row, null);
                    final TextView label = (TextView)infoLayout.findViewById(R.id.info_label);
                    final TextView text = (TextView)infoLayout.findViewById(R.id.info_value);
                    label.setText(header);
                    text.setText(mEXIF.basicInfo.get(header));
                    tableLayout.addView(infoLayout);
                    hasValues = true;
                }
            }

            // The advanced header is added first and hidden later if no advanced value turns out
            // to be non-null.
            final View advancedHeader = inflater.inflate(R.layout.exif_header, null);
            ((TextView)advancedHeader.findViewById(R.id.section_header)).setText(R.string.info_advanced_heading);
            tableLayout.addView(advancedHeader);
            boolean hasAdvancedValues = false;
            for (String header : mEXIF.advancedInfo.keySet()) {
                final String value = mEXIF.advancedInfo.get(header);
                if (null != value) {
                    final View infoLayout = inflater.inflate(R.layout.exif_row, null);
                    final TextView label = (TextView)infoLayout.findViewById(R.id.info_label);
                    final TextView text = (TextView)infoLayout.findViewById(R.id.info_value);
                    label.setText(header);
                    text.setText(mEXIF.advancedInfo.get(header));
                    tableLayout.addView(infoLayout);
                    hasValues = true;
                    hasAdvancedValues = true;
                }
            }

            // Possible that all of the values encountered were null
            if (!hasAdvancedValues) {
                advancedHeader.setVisibility(View.GONE);
            }

            // If there is no EXIF info, don't show the view!
            if (!hasValues) {
                exitFragment();
            }
        }
    }

    /**
     * Shows a toast and finishes the host activity. It does nothing if the fragment is no longer
     * attached.
     */
    private void exitFragment() {
        SmugBaseActivity baseActivity = getBaseActivity();
        if (null != baseActivity) {
            SmugToastUtils.showSmallToast(baseActivity, R.string.error_image_no_image_metadata_info_found);
            baseActivity.finish();
        }
    }

}
