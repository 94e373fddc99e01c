/*
 * Binds the nothing_available_login layout, a linear layout with a login button and a signup
 * button. It is used on its own through inflate, or nested through bind on an included view, as
 * NothingAvailableBinding does. Either way, bind requires both buttons below the root.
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

public final class NothingAvailableLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonLogin;

  @NonNull
  public final Button buttonSignup;

  /**
   * Same object as rootView, taken by casting the root.
   */
  @NonNull
  public final LinearLayout nothingAvailableLogin;

  private NothingAvailableLoginBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonLogin, @NonNull Button buttonSignup,
      @NonNull LinearLayout nothingAvailableLogin) {
    this.rootView = rootView;
    this.buttonLogin = buttonLogin;
    this.buttonSignup = buttonSignup;
    this.nothingAvailableLogin = nothingAvailableLogin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NothingAvailableLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the view comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NothingAvailableLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nothing_available_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NothingAvailableLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Checked first, so with both buttons missing the message names button_login.
      Button buttonLogin = ViewBindings.findChildViewById(rootView, R.id.button_login);
      if (buttonLogin == null) {
        id = R.id.button_login;
        break missingId;
      }

      Button buttonSignup = ViewBindings.findChildViewById(rootView, R.id.button_signup);
      if (buttonSignup == null) {
        id = R.id.button_signup;
        break missingId;
      }

      // The cast comes after both lookups; when this binding is nested, the included view must be
      // a LinearLayout or this throws ClassCastException.
      LinearLayout nothingAvailableLogin = (LinearLayout) rootView;

      return new NothingAvailableLoginBinding((LinearLayout) rootView, buttonLogin, buttonSignup,
          nothingAvailableLogin);
    }
    // The caller gets this NullPointerException directly, or through NothingAvailableBinding.bind
    // when the binding is nested.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
