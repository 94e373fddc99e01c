/*
 * Binds the camera pairing screen, whose ScrollView root holds one required FrameLayout. inflate
 * builds the tree from R.layout.activity_camera_pairing, adds it to a parent only when asked, and
 * passes the root to bind, which looks up that frame by id.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class ActivityCameraPairingBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final FrameLayout pairingFragmentView;

  private ActivityCameraPairingBinding(@NonNull ScrollView rootView,
      @NonNull FrameLayout pairingFragmentView) {
    this.rootView = rootView;
    this.pairingFragmentView = pairingFragmentView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraPairingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraPairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so a parent only supplies layout params; with attachToParent
    // true, addView needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_camera_pairing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraPairingBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error path with the id that was not found.
    int id;
    missingId: {
      // The only required child; if it is absent, the error path reports the resource name of
      // pairing_fragment_view.
      id = R.id.pairing_fragment_view;
      FrameLayout pairingFragmentView = ViewBindings.findChildViewById(rootView, id);
      if (pairingFragmentView == null) {
        break missingId;
      }

      // The root must be a ScrollView, or this cast throws ClassCastException after the lookup has
      // succeeded.
      return new ActivityCameraPairingBinding((ScrollView) rootView, pairingFragmentView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
