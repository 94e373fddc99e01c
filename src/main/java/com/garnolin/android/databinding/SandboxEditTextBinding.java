/*
 * Binds the sandbox_edit_text layout, a single EditText with no children, so bind only casts the
 * root and stores it twice.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garnolin.android.R;

public final class SandboxEditTextBinding implements ViewBinding {
  @NonNull
  private final EditText rootView;

  /**
   * Same object as rootView; the layout has nothing else to bind.
   */
  @NonNull
  public final EditText sandbox;

  private SandboxEditTextBinding(@NonNull EditText rootView, @NonNull EditText sandbox) {
    this.rootView = rootView;
    this.sandbox = sandbox;
  }

  @Override
  @NonNull
  public EditText getRoot() {
    return rootView;
  }

  @NonNull
  public static SandboxEditTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SandboxEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sandbox_edit_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SandboxEditTextBinding bind(@NonNull View rootView) {
    // With no child lookups there is no ID to report, so a null root gets a plain
    // NullPointerException named after the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view is not an EditText.
    EditText sandbox = (EditText) rootView;

    return new SandboxEditTextBinding((EditText) rootView, sandbox);
  }
}
