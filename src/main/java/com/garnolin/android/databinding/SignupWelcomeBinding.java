/*
 * Binds the signup_welcome layout, whose root is a RelativeLayout holding an image, a text group
 * with title and subtitle, and a buttons container. Callers inflate it fresh or bind an existing
 * tree; either way bind looks up each child once, stores final references and throws on the first
 * one absent. The root is also exposed as signupWelcomeLayout.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class SignupWelcomeBinding implements ViewBinding {
  /**
   * Returned by getRoot and passed in as signupWelcomeLayout too, so both refer to the same
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Only the container is bound here; its buttons are not reached through this class.
   */
  @NonNull
  public final LinearLayout signupWelcomeButtons;

  @NonNull
  public final ImageView signupWelcomeImage;

  @NonNull
  public final RelativeLayout signupWelcomeLayout;

  @NonNull
  public final TextView signupWelcomeSubtitle;

  @NonNull
  public final LinearLayout signupWelcomeText;

  @NonNull
  public final TextView signupWelcomeTitle;

  private SignupWelcomeBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout signupWelcomeButtons, @NonNull ImageView signupWelcomeImage,
      @NonNull RelativeLayout signupWelcomeLayout, @NonNull TextView signupWelcomeSubtitle,
      @NonNull LinearLayout signupWelcomeText, @NonNull TextView signupWelcomeTitle) {
    this.rootView = rootView;
    this.signupWelcomeButtons = signupWelcomeButtons;
    this.signupWelcomeImage = signupWelcomeImage;
    this.signupWelcomeLayout = signupWelcomeLayout;
    this.signupWelcomeSubtitle = signupWelcomeSubtitle;
    this.signupWelcomeText = signupWelcomeText;
    this.signupWelcomeTitle = signupWelcomeTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignupWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root without a parent and therefore without parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignupWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is deliberately false so the inflater returns the layout root; attaching happens
    // separately, and passing true for attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.signup_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignupWelcomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Views are checked in order buttons, image, subtitle, text, title; the first absent one ends
    // the block with id still holding its id.
    missingId: {
      id = R.id.signup_welcome_buttons;
      LinearLayout signupWelcomeButtons = ViewBindings.findChildViewById(rootView, id);
      if (signupWelcomeButtons == null) {
        break missingId;
      }

      id = R.id.signup_welcome_image;
      ImageView signupWelcomeImage = ViewBindings.findChildViewById(rootView, id);
      if (signupWelcomeImage == null) {
        break missingId;
      }

      // The root cast sits after the buttons and image lookups. A root of the wrong type whose
      // buttons are also absent therefore produces the missing-view exception, not
      // ClassCastException.
      RelativeLayout signupWelcomeLayout = (RelativeLayout) rootView;

      id = R.id.signup_welcome_subtitle;
      TextView signupWelcomeSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (signupWelcomeSubtitle == null) {
        break missingId;
      }

      id = R.id.signup_welcome_text;
      LinearLayout signupWelcomeText = ViewBindings.findChildViewById(rootView, id);
      if (signupWelcomeText == null) {
        break missingId;
      }

      id = R.id.signup_welcome_title;
      TextView signupWelcomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (signupWelcomeTitle == null) {
        break missingId;
      }

      return new SignupWelcomeBinding((RelativeLayout) rootView, signupWelcomeButtons,
          signupWelcomeImage, signupWelcomeLayout, signupWelcomeSubtitle, signupWelcomeText,
          signupWelcomeTitle);
    }
    // Only reachable by a break; the id's resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
