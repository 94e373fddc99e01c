/*
 * Gives typed access to the signup_emailpassword layout: a create-account button, two EditText
 * fields each with its TextInputLayout, a subtitle, and two terms texts. The inflate overloads
 * inflate the resource and pass the root to bind. bind resolves all eight children by id and casts
 * the LinearLayout root, which also fills signupEmailpasswordLayout. Construction succeeds only
 * when every view is present. Otherwise a NullPointerException names the first missing id in
 * lookup order.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.garnolin.android.R;

public final class SignupEmailpasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button signupCreateaccount;

  /**
   * Found by its own id, independently of signupEmailParentLayout; bind does not check that it
   * sits inside that layout.
   */
  @NonNull
  public final EditText signupEmailEditText;

  @NonNull
  public final TextInputLayout signupEmailParentLayout;

  @NonNull
  public final LinearLayout signupEmailpasswordLayout;

  @NonNull
  public final TextView signupEmailpasswordSubtitle;

  @NonNull
  public final TextView signupEmailpasswordTerms;

  /**
   * Required just like signupEmailpasswordTerms. Every configuration-specific version of this
   * layout resource must declare both terms views, or bind fails for that configuration.
   */
  @NonNull
  public final TextView signupEmailpasswordTermsTablet;

  /**
   * Found by id on its own, like the email field, with no check that it belongs to
   * signupPasswordParentLayout.
   */
  @NonNull
  public final EditText signupPasswordEditText;

  @NonNull
  public final TextInputLayout signupPasswordParentLayout;

  private SignupEmailpasswordBinding(@NonNull LinearLayout rootView,
      @NonNull Button signupCreateaccount, @NonNull EditText signupEmailEditText,
      @NonNull TextInputLayout signupEmailParentLayout,
      @NonNull LinearLayout signupEmailpasswordLayout,
      @NonNull TextView signupEmailpasswordSubtitle, @NonNull TextView signupEmailpasswordTerms,
      @NonNull TextView signupEmailpasswordTermsTablet, @NonNull EditText signupPasswordEditText,
      @NonNull TextInputLayout signupPasswordParentLayout) {
    this.rootView = rootView;
    this.signupCreateaccount = signupCreateaccount;
    this.signupEmailEditText = signupEmailEditText;
    this.signupEmailParentLayout = signupEmailParentLayout;
    this.signupEmailpasswordLayout = signupEmailpasswordLayout;
    this.signupEmailpasswordSubtitle = signupEmailpasswordSubtitle;
    this.signupEmailpasswordTerms = signupEmailpasswordTerms;
    this.signupEmailpasswordTermsTablet = signupEmailpasswordTermsTablet;
    this.signupPasswordEditText = signupPasswordEditText;
    this.signupPasswordParentLayout = signupPasswordParentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignupEmailpasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignupEmailpasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens once, via addView, when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.signup_emailpassword, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignupEmailpasswordBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this labelled block, leaving id at the value just assigned. For
    // example, a layout lacking the password field leaves id at R.id.signup_password_editText, and
    // that name appears in the exception message. A new lookup must set id before searching, or
    // the message would name the previous view.
    missingId: {
      id = R.id.signup_createaccount;
      Button signupCreateaccount = ViewBindings.findChildViewById(rootView, id);
      if (signupCreateaccount == null) {
        break missingId;
      }

      id = R.id.signup_email_editText;
      EditText signupEmailEditText = ViewBindings.findChildViewById(rootView, id);
      if (signupEmailEditText == null) {
        break missingId;
      }

      id = R.id.signup_email_parentLayout;
      TextInputLayout signupEmailParentLayout = ViewBindings.findChildViewById(rootView, id);
      if (signupEmailParentLayout == null) {
        break missingId;
      }

      // The root is cast rather than looked up; a root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout signupEmailpasswordLayout = (LinearLayout) rootView;

      id = R.id.signup_emailpassword_subtitle;
      TextView signupEmailpasswordSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (signupEmailpasswordSubtitle == null) {
        break missingId;
      }

      id = R.id.signup_emailpassword_terms;
      TextView signupEmailpasswordTerms = ViewBindings.findChildViewById(rootView, id);
      if (signupEmailpasswordTerms == null) {
        break missingId;
      }

      // Both terms views are required, so this layout resource must declare each of them; a
      // resource variant lacking one fails at this lookup.
      id = R.id.signup_emailpassword_terms_tablet;
      TextView signupEmailpasswordTermsTablet = ViewBindings.findChildViewById(rootView, id);
      if (signupEmailpasswordTermsTablet == null) {
        break missingId;
      }

      id = R.id.signup_password_editText;
      EditText signupPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (signupPasswordEditText == null) {
        break missingId;
      }

      id = R.id.signup_password_parentLayout;
      TextInputLayout signupPasswordParentLayout = ViewBindings.findChildViewById(rootView, id);
      if (signupPasswordParentLayout == null) {
        break missingId;
      }

      return new SignupEmailpasswordBinding((LinearLayout) rootView, signupCreateaccount,
          signupEmailEditText, signupEmailParentLayout, signupEmailpasswordLayout,
          signupEmailpasswordSubtitle, signupEmailpasswordTerms, signupEmailpasswordTermsTablet,
          signupPasswordEditText, signupPasswordParentLayout);
    }
    // Turns the numeric id into its full resource name so the error points at the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
