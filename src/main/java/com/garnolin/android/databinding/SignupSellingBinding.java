/*
 * Wraps the signup_selling layout so callers get typed references to its logo, title, subtitle and
 * four buttons instead of looking views up by id one at a time. Callers either inflate the layout
 * through one of the two inflate overloads or pass an existing view tree to bind. Both paths end
 * in bind, which resolves every required child once and hands them to the private constructor. The
 * object holds only final references, so it reflects the tree it was bound to and is never
 * refreshed.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class SignupSellingBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; bind passes the same object as
   * signupSellingLayout, so the two fields always refer to one view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button signupSellingButton;

  @NonNull
  public final LinearLayout signupSellingLayout;

  @NonNull
  public final ImageView signupSellingLogo;

  @NonNull
  public final Button signupSellingNo;

  @NonNull
  public final Button signupSellingNotsure;

  @NonNull
  public final TextView signupSellingSubtitle;

  @NonNull
  public final TextView signupSellingTitle;

  @NonNull
  public final Button signupSellingYes;

  private SignupSellingBinding(@NonNull LinearLayout rootView, @NonNull Button signupSellingButton,
      @NonNull LinearLayout signupSellingLayout, @NonNull ImageView signupSellingLogo,
      @NonNull Button signupSellingNo, @NonNull Button signupSellingNotsure,
      @NonNull TextView signupSellingSubtitle, @NonNull TextView signupSellingTitle,
      @NonNull Button signupSellingYes) {
    this.rootView = rootView;
    this.signupSellingButton = signupSellingButton;
    this.signupSellingLayout = signupSellingLayout;
    this.signupSellingLogo = signupSellingLogo;
    this.signupSellingNo = signupSellingNo;
    this.signupSellingNotsure = signupSellingNotsure;
    this.signupSellingSubtitle = signupSellingSubtitle;
    this.signupSellingTitle = signupSellingTitle;
    this.signupSellingYes = signupSellingYes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignupSellingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to derive layout parameters from, and the root
    // is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignupSellingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout parameters that suit it, but attach is always
    // false. Attaching with true would make inflate return the parent instead of the layout root,
    // and bind needs the layout root.
    View root = inflater.inflate(R.layout.signup_selling, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so a null parent with true throws a
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignupSellingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id in id before searching, so a break leaves id naming the view that
    // was absent. Checks run top to bottom and stop at the first miss; with both logo and yes
    // absent, the message names signup_selling_logo.
    missingId: {
      id = R.id.signup_selling_button;
      Button signupSellingButton = ViewBindings.findChildViewById(rootView, id);
      if (signupSellingButton == null) {
        break missingId;
      }

      // Not a lookup: the layout field is the root itself, so this cast throws ClassCastException
      // if the root is not a LinearLayout.
      LinearLayout signupSellingLayout = (LinearLayout) rootView;

      id = R.id.signup_selling_logo;
      ImageView signupSellingLogo = ViewBindings.findChildViewById(rootView, id);
      if (signupSellingLogo == null) {
        break missingId;
      }

      id = R.id.signup_selling_no;
      Button signupSellingNo = ViewBindings.findChildViewById(rootView, id);
      if (signupSellingNo == null) {
        break missingId;
      }

      id = R.id.signup_selling_notsure;
      Button signupSellingNotsure = ViewBindings.findChildViewById(rootView, id);
      if (signupSellingNotsure == null) {
        break missingId;
      }

      id = R.id.signup_selling_subtitle;
      TextView signupSellingSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (signupSellingSubtitle == null) {
        break missingId;
      }

      id = R.id.signup_selling_title;
      TextView signupSellingTitle = ViewBindings.findChildViewById(rootView, id);
      if (signupSellingTitle == null) {
        break missingId;
      }

      id = R.id.signup_selling_yes;
      Button signupSellingYes = ViewBindings.findChildViewById(rootView, id);
      if (signupSellingYes == null) {
        break missingId;
      }

      return new SignupSellingBinding((LinearLayout) rootView, signupSellingButton,
          signupSellingLayout, signupSellingLogo, signupSellingNo, signupSellingNotsure,
          signupSellingSubtitle, signupSellingTitle, signupSellingYes);
    }
    // Reached only through a break. It turns the numeric id of the first absent view into its
    // resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
