/*
 * Inflates or wraps the camera_pairing_item layout, which has a ConstraintLayout root, and holds
 * its pair button and camera-name text view. The three-argument inflate lets a caller pass a
 * parent container and choose whether to add the row at once. Both inflate paths hand the tree to
 * bind, which looks up the two child views by ID and throws if either is absent.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class CameraPairingItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Both view fields are set once in the constructor and keep pointing at the same views for the
   * life of the binding.
   */
  @NonNull
  public final Button btnPair;

  @NonNull
  public final TextView tvCameraName;

  private CameraPairingItemBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnPair,
      @NonNull TextView tvCameraName) {
    this.rootView = rootView;
    this.btnPair = btnPair;
    this.tvCameraName = tvCameraName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraPairingItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraPairingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded. Inflation never attaches, and the row joins parent only
    // through the explicit addView below.
    View root = inflater.inflate(R.layout.camera_pairing_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraPairingItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its ID below.
    int id;
    // btn_pair is checked before tv_camera_name, so if both are absent the error names btn_pair.
    missingId: {
      id = R.id.btn_pair;
      Button btnPair = ViewBindings.findChildViewById(rootView, id);
      if (btnPair == null) {
        break missingId;
      }

      id = R.id.tv_camera_name;
      TextView tvCameraName = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraName == null) {
        break missingId;
      }

      return new CameraPairingItemBinding((ConstraintLayout) rootView, btnPair, tvCameraName);
    }
    // Converts the int ID to its resource name for the exception text, using the resources of the
    // root view's context.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
