/*
 * Binds the login layout: a LinearLayout root, also exposed as loginLayout, with email, password
 * and OTP fields, each an EditText paired with a TextInputLayout, plus buttons for login, trial
 * login, forgotten password, MFA help and search. inflate builds the tree from the login layout
 * and passes its root to bind; bind may also be used on a tree that is already inflated. bind
 * looks up ten child ids in a fixed order and creates the binding only when every one is found, so
 * all public fields are non-null. The first absent id stops the lookups and is named in a
 * NullPointerException.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.garnolin.android.R;

@SuppressWarnings("ALL")
public final class LoginBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot; it is the same object as loginLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button forgotPassword;

  @NonNull
  public final Button login;

  @NonNull
  public final EditText loginEmailEditText;

  @NonNull
  public final TextInputLayout loginEmailParentLayout;

  @NonNull
  public final LinearLayout loginLayout;

  @NonNull
  public final EditText loginOTPEditText;

  @NonNull
  public final TextInputLayout loginOTPParentLayout;

  @NonNull
  public final EditText loginPasswordEditText;

  @NonNull
  public final TextInputLayout loginPasswordParentLayout;

  @NonNull
  public final Button loginTrial;

  @NonNull
  public final Button mfaHelp;

  @NonNull
  public final Button search;

  /**
   * Private, so instances come only from bind, which passes an argument here only after every
   * lookup returned a view.
   */
  private LoginBinding(@NonNull LinearLayout rootView, @NonNull Button forgotPassword,
      @NonNull Button login, @NonNull EditText loginEmailEditText,
      @NonNull TextInputLayout loginEmailParentLayout, @NonNull LinearLayout loginLayout,
      @NonNull EditText loginOTPEditText, @NonNull TextInputLayout loginOTPParentLayout,
      @NonNull EditText loginPasswordEditText,
      @NonNull TextInputLayout loginPasswordParentLayout, @NonNull Button loginTrial,
      @NonNull Button mfaHelp, @NonNull Button search) {
    this.rootView = rootView;
    this.forgotPassword = forgotPassword;
    this.login = login;
    this.loginEmailEditText = loginEmailEditText;
    this.loginEmailParentLayout = loginEmailParentLayout;
    this.loginLayout = loginLayout;
    this.loginOTPEditText = loginOTPEditText;
    this.loginOTPParentLayout = loginOTPParentLayout;
    this.loginPasswordEditText = loginPasswordEditText;
    this.loginPasswordParentLayout = loginPasswordParentLayout;
    this.loginTrial = loginTrial;
    this.mfaHelp = mfaHelp;
    this.search = search;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching gives the root the parent's layout params; when
    // attachToParent is true the root is added afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Lookups run in this fixed order, so when several views are missing the message names the
      // earliest, here forgot_password before login.
      id = R.id.forgot_password;
      Button forgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgotPassword == null) {
        break missingId;
      }

      id = R.id.login;
      Button login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.login_email_editText;
      EditText loginEmailEditText = ViewBindings.findChildViewById(rootView, id);
      if (loginEmailEditText == null) {
        break missingId;
      }

      id = R.id.login_email_parentLayout;
      TextInputLayout loginEmailParentLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginEmailParentLayout == null) {
        break missingId;
      }

      // The root doubles as loginLayout, so a root that is not a LinearLayout fails here with
      // ClassCastException rather than with the missing-view message, and the OTP and later
      // lookups never run.
      LinearLayout loginLayout = (LinearLayout) rootView;

      // The OTP field is required like every other view, so a login layout without it cannot be
      // bound.
      id = R.id.login_OTP_editText;
      EditText loginOTPEditText = ViewBindings.findChildViewById(rootView, id);
      if (loginOTPEditText == null) {
        break missingId;
      }

      id = R.id.login_OTP_parentLayout;
      TextInputLayout loginOTPParentLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginOTPParentLayout == null) {
        break missingId;
      }

      id = R.id.login_password_editText;
      EditText loginPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (loginPasswordEditText == null) {
        break missingId;
      }

      id = R.id.login_password_parentLayout;
      TextInputLayout loginPasswordParentLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginPasswordParentLayout == null) {
        break missingId;
      }

      id = R.id.login_trial;
      Button loginTrial = ViewBindings.findChildViewById(rootView, id);
      if (loginTrial == null) {
        break missingId;
      }

      id = R.id.mfa_help;
      Button mfaHelp = ViewBindings.findChildViewById(rootView, id);
      if (mfaHelp == null) {
        break missingId;
      }

      id = R.id.search;
      Button search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      return new LoginBinding((LinearLayout) rootView, forgotPassword, login, loginEmailEditText,
          loginEmailParentLayout, loginLayout, loginOTPEditText, loginOTPParentLayout,
          loginPasswordEditText, loginPasswordParentLayout, loginTrial, mfaHelp, search);
    }
    // The name has the form package:type/entry, e.g. "com.garnolin.android:id/login_trial" when
    // login_trial is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
