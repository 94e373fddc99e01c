/*
 * Wraps a MapView that is configured through setters, which may run before or after the map,
 * marker or view exists. Each setter stores its flag and applies it at once only if its target is
 * already there; otherwise onCreateView, onMapReady or showPoint reads the stored flag later.
 * mPoint and mCameraPosition carry the place and view across that gap, and showPoint redraws the
 * single marker from them. lookUpAddress labels the marker from a background thread and posts the
 * result to the UI thread. The fragment forwards its lifecycle to the MapView, and onDestroyView
 * drops the map, marker and binding, which every callback checks for null.
 */
package com.garnolin.android.fragments;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.databinding.FragmentMapBinding;
import com.garnolin.android.utils.SmugLog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A map with a pin at a photo's location (arguments "Latitude", "Longitude", "Image"). Embedded,
 * it just shows the place; full screen, the pin can be dropped with a tap and dragged, and Done
 * hands the new place back to the details screen below (updateLatLng) and closes the map. With
 * reverse geocoding on, the pin is labelled with the address of the place.
 */
public class SmugMapFragment extends SmugBaseFragment {

    public static final String FRAGMENT_TAG = "SmugMapFragment";

    private static final String STATE_MAP = "state.map";
    /**
     * Used only when the camera is centred on the pin because no camera position was given.
     */
    private static final float DEFAULT_ZOOM = 12f;

    private FragmentMapBinding mBinding;
    private GoogleMap mMap;
    private Marker mMarker;
    /**
     * The pin's place. (0, 0) stands for no place, and no marker is drawn for it.
     */
    private LatLng mPoint;
    /**
     * Null means showPoint centres on mPoint at DEFAULT_ZOOM. A tap stores the current camera
     * here, so moving the pin does not recentre the view.
     */
    private CameraPosition mCameraPosition;
    private boolean mDropPinAllowed;
    private boolean mDragPinAllowed;
    private boolean mAllowAllGestures;
    private boolean mShowReverseGeocodingInfo;
    private boolean mCloseOnDone;
    /**
     * Holds left, top, right and bottom in pixels. The toolbar height is added to top only when
     * applyPadding runs, and only if mPadForToolbar is set.
     */
    private int[] mPadding = new int[4];
    private boolean mPadForToolbar;

    /**
     * Whether a tap on the map moves the pin there.
     */
    public void dropPinAllowed(boolean allowed) {
        mDropPinAllowed = allowed;
    }

    /**
     * Whether the pin can be dragged.
     */
    public void dragPinAllowed(boolean allowed) {
        mDragPinAllowed = allowed;
        // Before a marker exists, showPoint reads the stored flag when it adds one.
        if (mMarker != null) {
            mMarker.setDraggable(allowed);
        }
    }

    /**
     * Whether the map can be panned, zoomed, tilted and turned; otherwise it stays still.
     */
    public void allowAllGestures(boolean allowed) {
        mAllowAllGestures = allowed;
        // Before the map is ready, onMapReady applies the stored flag.
        if (mMap != null) {
            mMap.getUiSettings().setAllGesturesEnabled(allowed);
        }
    }

    /**
     * Whether the pin is labelled with the address of its place.
     */
    public void showReverseGeocodingInfo(boolean show) {
        mShowReverseGeocodingInfo = show;
    }

    /**
     * Whether the map has a Done button that hands the place back and closes the map.
     */
    public void closeOnDone(boolean close) {
        mCloseOnDone = close;
        // Before the view exists, onCreateView applies the stored flag.
        if (mBinding != null) {
            mBinding.doneButton.setVisibility(close ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The view of the map to show, or null to center on the pin.
     */
    public void setCameraPosition(CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
    }

    /**
     * @return the view of the map shown now, or the one set when the map is not ready
     */
    public CameraPosition getCameraPosition() {
        // Reports the live camera once the map is ready, so onDone hands back the view the user
        // last moved to.
        if (mMap != null) {
            return mMap.getCameraPosition();
        }
        return mCameraPosition;
    }

    /**
     * Keeps the map's controls and pin clear of the edges by the given pixels.
     *
     * @param padForToolbar true to also keep them clear of the toolbar at the top
     */
    public void setPadding(int left, int top, int right, int bottom, boolean padForToolbar) {
        // The values are stored because applyPadding does nothing before the map is ready;
        // onMapReady applies them then.
        mPadding = new int[]{left, top, right, bottom};
        mPadForToolbar = padForToolbar;
        applyPadding();
    }

    /**
     * Moves the pin to the point and shows the camera (or centers on the point).
     */
    public void updateMap(LatLng point, CameraPosition cameraPosition) {
        mPoint = point;
        mCameraPosition = cameraPosition;
        // Before the map is ready this only stores the values, and onMapReady draws them through
        // showPoint.
        showPoint();
    }

    @Override
    public String getTagName() {
        return FRAGMENT_TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentMapBinding.inflate(inflater, container, false);
        Bundle args = getArguments();
        // The arguments are read only when no point is set yet, so an updateMap call made before
        // the view wins over them. Missing keys give (0, 0), which draws no pin.
        if (mPoint == null && args != null) {
            mPoint = new LatLng(args.getDouble("Latitude", 0.0), args.getDouble("Longitude", 0.0));
        }
        mBinding.doneButton.setVisibility(mCloseOnDone ? View.VISIBLE : View.GONE);
        mBinding.doneButton.setOnClickListener(v -> onDone());
        // Clicks do not fall through to the screen below a full screen map.
        mBinding.getRoot().setClickable(true);
        // The MapView's own state is nested under STATE_MAP by onSaveInstanceState. A first start
        // passes null.
        mBinding.mapView.onCreate(savedInstanceState != null ? savedInstanceState.getBundle(STATE_MAP) : null);
        // The callback can arrive after onDestroyView; onMapReady checks mBinding for that.
        mBinding.mapView.getMapAsync(this::onMapReady);
        return mBinding.getRoot();
    }

    private void onMapReady(GoogleMap map) {
        // The view is already gone, so the map is not kept and no listeners are set.
        if (mBinding == null) {
            return;
        }
        mMap = map;
        map.getUiSettings().setAllGesturesEnabled(mAllowAllGestures);
        map.getUiSettings().setMapToolbarEnabled(false);
        applyPadding();
        map.setOnMapClickListener(point -> {
            if (mDropPinAllowed) {
                mPoint = point;
                // Keeping the current camera makes showPoint leave the view where the user has it.
                mCameraPosition = map.getCameraPosition();
                showPoint();
            }
        });
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // The marker already stands at its new place, so it is not redrawn; it only gets a
                // fresh label.
                mPoint = marker.getPosition();
                lookUpAddress(mPoint);
            }
        });
        showPoint();
    }

    /**
     * Puts the pin at the point and moves the camera; (0, 0) means no place, so no pin.
     */
    private void showPoint() {
        if (mMap == null || mPoint == null) {
            return;
        }
        // There is at most one marker. The old one is removed even when the new point is (0, 0),
        // so such a point clears the pin.
        if (mMarker != null) {
            mMarker.remove();
            mMarker = null;
        }
        // Only exactly (0.0, 0.0) counts as no place. For example, (0.0, 12.5) still gets a pin.
        boolean hasPlace = mPoint.latitude != 0.0 || mPoint.longitude != 0.0;
        if (hasPlace) {
            mMarker = mMap.addMarker(new MarkerOptions().position(mPoint).draggable(mDragPinAllowed));
            lookUpAddress(mPoint);
        }
        // With no camera position and no place, the camera stays where it is.
        if (mCameraPosition != null) {
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
        } else if (hasPlace) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mPoint, DEFAULT_ZOOM));
        }
    }

    /**
     * Labels the pin with the address of the point, found in the background.
     */
    private void lookUpAddress(final LatLng point) {
        final FragmentActivity activity = getActivity();
        // Geocoder.isPresent is false when the device has no geocoding service, and then no thread
        // is started.
        if (!mShowReverseGeocodingInfo || activity == null || !Geocoder.isPresent()) {
            return;
        }
        // getFromLocation blocks, so it runs on its own thread. The activity was taken before the
        // thread started, so it can post the result back.
        new Thread(() -> {
            List<Address> addresses = new ArrayList<>();
            try {
                addresses = new Geocoder(activity, Locale.getDefault()).getFromLocation(point.latitude, point.longitude, 1);
            } catch (Throwable t) {
                SmugLog.log("Reverse geocoding failed", t, false);
            }
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            Address address = addresses.get(0);
            // getMaxAddressLineIndex returns -1 when the address has no lines; the locality is
            // used then.
            final String title = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getLocality();
            activity.runOnUiThread(() -> {
                // Only a marker that still stands at the looked-up point gets the label. A later
                // tap or drag, or a destroyed view, makes the result stale, and it is dropped.
                // This runs on the UI thread, where mMarker is changed too.
                if (mMarker != null && point.equals(mMarker.getPosition())) {
                    mMarker.setTitle(title);
                    mMarker.showInfoWindow();
                }
            });
        }, "SmugMapFragment.geocode").start();
    }

    private void applyPadding() {
        if (mMap == null) {
            return;
        }
        int top = mPadding[1];
        if (mPadForToolbar) {
            // For example, a top padding of 16 px with a toolbar height of 56 px gives 72 px.
            top += getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        }
        mMap.setPadding(mPadding[0], top, mPadding[2], mPadding[3]);
    }

    /**
     * Hands the place and view back to the details screen below and closes the map.
     */
    private void onDone() {
        if (mPoint != null) {
            // Every SmugEditDetailsFragment in the parent manager is updated, not only the topmost
            // one.
            for (Fragment fragment : getParentFragmentManager().getFragments()) {
                if (fragment instanceof SmugEditDetailsFragment) {
                    ((SmugEditDetailsFragment) fragment).updateLatLng(mPoint, getCameraPosition(), true);
                }
            }
        }
        if (mCloseOnDone) {
            // Without mCloseOnDone the map stays open, and Done only hands the place back.
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBinding != null) {
            // The MapView does not follow the fragment lifecycle by itself, so each callback is
            // forwarded by hand, and each is skipped once the view is gone.
            mBinding.mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mBinding != null) {
            mBinding.mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without a view there is no map state to save, and a later restore starts the MapView
        // with null.
        if (mBinding != null) {
            Bundle mapState = new Bundle();
            mBinding.mapView.onSaveInstanceState(mapState);
            outState.putBundle(STATE_MAP, mapState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mBinding != null) {
            mBinding.mapView.onLowMemory();
        }
    }

    @Override
    public void onDestroyView() {
        if (mBinding != null) {
            // The MapView is destroyed before the references are dropped. Later map, geocoder or
            // padding callbacks then find null and return.
            mBinding.mapView.onDestroy();
        }
        mMap = null;
        mMarker = null;
        mBinding = null;
        super.onDestroyView();
    }

    /**
     * The map has everything from its arguments; nothing to load.
     */
    @Override
    public void populate(boolean complete) {
    }

    @Override
    public List<SmugResourceReference> getChildren() {
        // Returns a new empty list on every call.
        return new ArrayList<>();
    }

    @Override
    public void cancelPendingTasks() {
    }
}
