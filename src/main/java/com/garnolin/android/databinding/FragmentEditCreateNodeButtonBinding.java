/*
 * Binds a layout whose only view is a Button, so the root and createSaveButton are the same
 * object. inflate builds fragment_edit_create_node_button, and bind wraps the result without any
 * ID lookup.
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

public final class FragmentEditCreateNodeButtonBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  @NonNull
  public final Button createSaveButton;

  private FragmentEditCreateNodeButtonBinding(@NonNull Button rootView,
      @NonNull Button createSaveButton) {
    this.rootView = rootView;
    this.createSaveButton = createSaveButton;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditCreateNodeButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditCreateNodeButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_edit_create_node_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditCreateNodeButtonBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null root would be stored in both
    // fields. With the check, it fails at once with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Fails with ClassCastException if the inflated root is not a Button.
    Button createSaveButton = (Button) rootView;
    return new FragmentEditCreateNodeButtonBinding((Button) rootView, createSaveButton);
  }
}
