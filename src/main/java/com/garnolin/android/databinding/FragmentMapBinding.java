/*
 * Binds the fragment_map layout: a FrameLayout root that contains a MapView and a done button.
 * inflate creates the tree and calls bind. bind finds done_button, takes the root itself as
 * mapContentFrame, then finds map_view. It returns a holder, or throws naming the first missing
 * id.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.garnolin.android.R;

public final class FragmentMapBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final FrameLayout mapContentFrame;

  /**
   * Held only as a reference; nothing in this binding forwards lifecycle calls to the map view.
   */
  @NonNull
  public final MapView mapView;

  private FragmentMapBinding(@NonNull FrameLayout rootView, @NonNull Button doneButton,
      @NonNull FrameLayout mapContentFrame, @NonNull MapView mapView) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.mapContentFrame = mapContentFrame;
    this.mapView = mapView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout parameters based on parent,
    // while root, not parent, stays the view passed to bind.
    View root = inflater.inflate(R.layout.fragment_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.done_button;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      // mapContentFrame is the root view itself, not a child, so it needs no lookup and cannot be
      // missing; it and getRoot return the same object.
      FrameLayout mapContentFrame = (FrameLayout) rootView;

      id = R.id.map_view;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      return new FragmentMapBinding((FrameLayout) rootView, doneButton, mapContentFrame, mapView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
