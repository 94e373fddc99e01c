/*
 * Binds the sort_filter_apply_button layout, whose root is itself the button. There are no
 * children to look up, so bind only checks for null and casts. Both fields end up referring to
 * that single view.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garnolin.android.R;

public final class SortFilterApplyButtonBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  @NonNull
  public final Button sortFilterApplyButton;

  private SortFilterApplyButtonBinding(@NonNull Button rootView,
      @NonNull Button sortFilterApplyButton) {
    this.rootView = rootView;
    this.sortFilterApplyButton = sortFilterApplyButton;
  }

  @Override
  @NonNull
  public Button getRoot() {
    // Same object as sortFilterApplyButton.
    return rootView;
  }

  @NonNull
  public static SortFilterApplyButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SortFilterApplyButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the button itself is returned; with attachToParent true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.sort_filter_apply_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SortFilterApplyButtonBinding bind(@NonNull View rootView) {
    // A null cast would succeed silently and the binding would hold null references, so a null
    // root is rejected here with a NullPointerException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated root is not a Button.
    Button sortFilterApplyButton = (Button) rootView;

    return new SortFilterApplyButtonBinding((Button) rootView, sortFilterApplyButton);
  }
}
