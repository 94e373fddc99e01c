/*
 * Binds the lightbox_selection_check layout, a FrameLayout root with one ImageView exposed as
 * selectedIndicator. inflate creates the tree and hands it to bind. bind requires the indicator to
 * be found by ID and throws a message naming that ID when it is absent. A successful binding
 * therefore always holds a non-null indicator.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class LightboxSelectionCheckBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView selectedIndicator;

  private LightboxSelectionCheckBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView selectedIndicator) {
    this.rootView = rootView;
    this.selectedIndicator = selectedIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LightboxSelectionCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LightboxSelectionCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returning the FrameLayout root rather than the parent is what lets bind cast it directly.
    View root = inflater.inflate(R.layout.lightbox_selection_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LightboxSelectionCheckBinding bind(@NonNull View rootView) {
    int id;
    // There is one required child, so any exit from this block means selectedIndicator was not
    // found under the root.
    missingId: {
      id = R.id.selectedIndicator;
      ImageView selectedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (selectedIndicator == null) {
        break missingId;
      }

      // The root cast happens only after the indicator is found, and it throws ClassCastException
      // for a root of another type.
      return new LightboxSelectionCheckBinding((FrameLayout) rootView, selectedIndicator);
    }
    // The numeric ID is converted to its resource name so that the exception text identifies the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
