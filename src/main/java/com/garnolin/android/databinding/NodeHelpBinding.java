/*
 * Binds the node_help layout: a status-bar-indented relative layout containing an image, a title,
 * a subtitle, a text block and a button row. Both inflate methods build the view tree and pass it
 * to bind, which checks five child ids in a fixed order and treats the root itself as
 * signupWelcomeLayout. The binding keeps these references for its lifetime, and nothing is looked
 * up again later.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;
import com.garnolin.android.widgets.IndentForStatusBarRelativeLayout;

public final class NodeHelpBinding implements ViewBinding {
  @NonNull
  private final IndentForStatusBarRelativeLayout rootView;

  @NonNull
  public final LinearLayout signupWelcomeButtons;

  @NonNull
  public final ImageView signupWelcomeImage;

  /**
   * Refers to the same object as rootView, obtained by casting rather than by searching.
   */
  @NonNull
  public final IndentForStatusBarRelativeLayout signupWelcomeLayout;

  @NonNull
  public final TextView signupWelcomeSubtitle;

  @NonNull
  public final LinearLayout signupWelcomeText;

  @NonNull
  public final TextView signupWelcomeTitle;

  /**
   * Parameters follow the alphabetical order of the field names, with the root first.
   */
  private NodeHelpBinding(@NonNull IndentForStatusBarRelativeLayout rootView,
      @NonNull LinearLayout signupWelcomeButtons, @NonNull ImageView signupWelcomeImage,
      @NonNull IndentForStatusBarRelativeLayout signupWelcomeLayout,
      @NonNull TextView signupWelcomeSubtitle, @NonNull LinearLayout signupWelcomeText,
      @NonNull TextView signupWelcomeTitle) {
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
  public IndentForStatusBarRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NodeHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NodeHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent's layout params apply while attachment stays under
    // the flag below.
    View root = inflater.inflate(R.layout.node_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NodeHelpBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The five lookups run buttons, image, subtitle, text, title; if both image and title are
      // missing, the exception names the image because it is checked first.
      LinearLayout signupWelcomeButtons = ViewBindings.findChildViewById(rootView, R.id.signup_welcome_buttons);
      if (signupWelcomeButtons == null) {
        id = R.id.signup_welcome_buttons;
        break missingId;
      }

      ImageView signupWelcomeImage = ViewBindings.findChildViewById(rootView, R.id.signup_welcome_image);
      if (signupWelcomeImage == null) {
        id = R.id.signup_welcome_image;
        break missingId;
      }

      // This cast sits among the lookups and throws ClassCastException if the root is of another
      // type, before subtitle, text and title are checked.
      IndentForStatusBarRelativeLayout signupWelcomeLayout = (IndentForStatusBarRelativeLayout) rootView;

      TextView signupWelcomeSubtitle = ViewBindings.findChildViewById(rootView, R.id.signup_welcome_subtitle);
      if (signupWelcomeSubtitle == null) {
        id = R.id.signup_welcome_subtitle;
        break missingId;
      }

      LinearLayout signupWelcomeText = ViewBindings.findChildViewById(rootView, R.id.signup_welcome_text);
      if (signupWelcomeText == null) {
        id = R.id.signup_welcome_text;
        break missingId;
      }

      TextView signupWelcomeTitle = ViewBindings.findChildViewById(rootView, R.id.signup_welcome_title);
      if (signupWelcomeTitle == null) {
        id = R.id.signup_welcome_title;
        break missingId;
      }

      // The root is cast a second time here, giving the same object already held as
      // signupWelcomeLayout.
      return new NodeHelpBinding((IndentForStatusBarRelativeLayout) rootView, signupWelcomeButtons,
          signupWelcomeImage, signupWelcomeLayout, signupWelcomeSubtitle, signupWelcomeText,
          signupWelcomeTitle);
    }
    // Reached only by a break from one of the five checks above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
