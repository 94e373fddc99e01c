/*
 * Holds typed references to the views of the fragment_dialog layout, so callers can reach them
 * without repeated lookups. inflate builds the view tree from the layout and passes it to bind.
 * bind looks up the container and the three buttons by ID, reuses the root as topmost, and fills
 * the final fields through the private constructor. If any of those views is absent, bind throws a
 * NullPointerException naming it, so a binding exists only when every field is set.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class FragmentDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dialogContainer;

  @NonNull
  public final Button negative;

  @NonNull
  public final Button neutral;

  @NonNull
  public final Button positive;

  /**
   * Refers to the same LinearLayout object as the root, because bind casts the root instead of
   * looking this view up.
   */
  @NonNull
  public final LinearLayout topmost;

  private FragmentDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dialogContainer, @NonNull Button negative, @NonNull Button neutral,
      @NonNull Button positive, @NonNull LinearLayout topmost) {
    this.rootView = rootView;
    this.dialogContainer = dialogContainer;
    this.negative = negative;
    this.neutral = neutral;
    this.positive = positive;
    this.topmost = topmost;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed while attaching is false so the inflater can derive the root's layout
    // params from it without adding it. The addView step below does the attaching, and that step
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID for the error below.
    int id;
    // Checks run in field order and only the first missing view is reported; if both negative and
    // positive are absent, the message names negative.
    missingId: {
      id = R.id.dialog_container;
      LinearLayout dialogContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialogContainer == null) {
        break missingId;
      }

      id = R.id.negative;
      Button negative = ViewBindings.findChildViewById(rootView, id);
      if (negative == null) {
        break missingId;
      }

      id = R.id.neutral;
      Button neutral = ViewBindings.findChildViewById(rootView, id);
      if (neutral == null) {
        break missingId;
      }

      id = R.id.positive;
      Button positive = ViewBindings.findChildViewById(rootView, id);
      if (positive == null) {
        break missingId;
      }

      LinearLayout topmost = (LinearLayout) rootView;

      return new FragmentDialogBinding((LinearLayout) rootView, dialogContainer, negative, neutral,
          positive, topmost);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
