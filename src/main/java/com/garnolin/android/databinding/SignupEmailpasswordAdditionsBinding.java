/*
 * Wraps the signup_emailpassword_additions layout, whose binding exposes only its LinearLayout
 * root. bind needs no id lookups; it checks for null and casts. Both inflate overloads end in
 * bind.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garnolin.android.R;

public final class SignupEmailpasswordAdditionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private SignupEmailpasswordAdditionsBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignupEmailpasswordAdditionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignupEmailpasswordAdditionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent only shapes the root's layout params; addView below does the actual
    // attaching.
    View root = inflater.inflate(R.layout.signup_emailpassword_additions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignupEmailpasswordAdditionsBinding bind(@NonNull View rootView) {
    // No child lookup touches rootView here, and casting null succeeds in Java. Without this
    // check, a null view would be stored and only fail later in getRoot callers.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type throws ClassCastException here.
    return new SignupEmailpasswordAdditionsBinding((LinearLayout) rootView);
  }
}
