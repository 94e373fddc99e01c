/*
 * Binds the local_chooser_button layout, whose root is a single Button exposed both as the root
 * and as nextButton; inflate builds the layout and hands its root to bind, which checks only that
 * the root is non-null and a Button.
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

@SuppressWarnings("ALL")
public final class LocalChooserButtonBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  @NonNull
  public final Button nextButton;

  private LocalChooserButtonBinding(@NonNull Button rootView, @NonNull Button nextButton) {
    this.rootView = rootView;
    this.nextButton = nextButton;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalChooserButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocalChooserButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.local_chooser_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalChooserButtonBinding bind(@NonNull View rootView) {
    // No child lookup happens here, so this null check and the cast below are the only checks; a
    // root that is not a Button fails with a ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    Button nextButton = (Button) rootView;

    return new LocalChooserButtonBinding((Button) rootView, nextButton);
  }
}
