/*
 * Gives typed access to the views of the signup_autoupload_education layout. Its root is an
 * IndentForStatusBarRelativeLayout. Under the root, bind requires an image, a title, a subtitle, a
 * text container, a button container and two buttons. Both inflate overloads inflate the resource
 * and hand the view to bind. bind looks up each child by id in a fixed order, casts the root, and
 * passes everything to the private constructor. A binding therefore exists only when every
 * required view was found; otherwise bind throws a NullPointerException naming the first missing
 * id.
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
import com.garnolin.android.widgets.IndentForStatusBarRelativeLayout;

public final class SignupAutouploadEducationBinding implements ViewBinding {
  @NonNull
  private final IndentForStatusBarRelativeLayout rootView;

  /**
   * Container found by its own id, separate from the two buttons, which are looked up directly
   * under the root rather than inside this container.
   */
  @NonNull
  public final LinearLayout signupAutouploadEducationButtons;

  @NonNull
  public final ImageView signupAutouploadEducationImage;

  /**
   * Refers to the same object as rootView; it is exposed as a public field while rootView stays
   * private behind getRoot.
   */
  @NonNull
  public final IndentForStatusBarRelativeLayout signupAutouploadEducationLayout;

  @NonNull
  public final Button signupAutouploadEducationMaybeLater;

  @NonNull
  public final Button signupAutouploadEducationSetUp;

  @NonNull
  public final TextView signupAutouploadEducationSubtitle;

  @NonNull
  public final LinearLayout signupAutouploadEducationText;

  @NonNull
  public final TextView signupAutouploadEducationTitle;

  private SignupAutouploadEducationBinding(@NonNull IndentForStatusBarRelativeLayout rootView,
      @NonNull LinearLayout signupAutouploadEducationButtons,
      @NonNull ImageView signupAutouploadEducationImage,
      @NonNull IndentForStatusBarRelativeLayout signupAutouploadEducationLayout,
      @NonNull Button signupAutouploadEducationMaybeLater, @NonNull Button signupAutouploadEducationSetUp,
      @NonNull TextView signupAutouploadEducationSubtitle, @NonNull LinearLayout signupAutouploadEducationText,
      @NonNull TextView signupAutouploadEducationTitle) {
    this.rootView = rootView;
    this.signupAutouploadEducationButtons = signupAutouploadEducationButtons;
    this.signupAutouploadEducationImage = signupAutouploadEducationImage;
    this.signupAutouploadEducationLayout = signupAutouploadEducationLayout;
    this.signupAutouploadEducationMaybeLater = signupAutouploadEducationMaybeLater;
    this.signupAutouploadEducationSetUp = signupAutouploadEducationSetUp;
    this.signupAutouploadEducationSubtitle = signupAutouploadEducationSubtitle;
    this.signupAutouploadEducationText = signupAutouploadEducationText;
    this.signupAutouploadEducationTitle = signupAutouploadEducationTitle;
  }

  @Override
  @NonNull
  public IndentForStatusBarRelativeLayout getRoot() {
    // Returns the custom layout type rather than plain View, so callers need no cast to use its
    // own methods.
    return rootView;
  }

  @NonNull
  public static SignupAutouploadEducationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignupAutouploadEducationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the root gets layout params that suit it. Attaching happens
    // through addView below, and only when asked.
    View root = inflater.inflate(R.layout.signup_autoupload_education, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignupAutouploadEducationBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, then breaks out of this block on null. The statements after
    // the block then read the id of the view that was missing. If both buttons were absent, the
    // message would name signup_autoupload_education_maybe_later, because it is checked before
    // set_up.
    missingId: {
      id = R.id.signup_autoupload_education_buttons;
      LinearLayout signupAutouploadEducationButtons = ViewBindings.findChildViewById(rootView, id);
      if (signupAutouploadEducationButtons == null) {
        break missingId;
      }

      id = R.id.signup_autoupload_education_image;
      ImageView signupAutouploadEducationImage = ViewBindings.findChildViewById(rootView, id);
      if (signupAutouploadEducationImage == null) {
        break missingId;
      }

      // Cast without an id lookup. A root of another type fails here with ClassCastException
      // before the remaining lookups run.
      IndentForStatusBarRelativeLayout signupAutouploadEducationLayout = (IndentForStatusBarRelativeLayout) rootView;

      id = R.id.signup_autoupload_education_maybe_later;
      Button signupAutouploadEducationMaybeLater = ViewBindings.findChildViewById(rootView, id);
      if (signupAutouploadEducationMaybeLater == null) {
        break missingId;
      }

      id = R.id.signup_autoupload_education_set_up;
      Button signupAutouploadEducationSetUp = ViewBindings.findChildViewById(rootView, id);
      if (signupAutouploadEducationSetUp == null) {
        break missingId;
      }

      id = R.id.signup_autoupload_education_subtitle;
      TextView signupAutouploadEducationSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (signupAutouploadEducationSubtitle == null) {
        break missingId;
      }

      id = R.id.signup_autoupload_education_text;
      LinearLayout signupAutouploadEducationText = ViewBindings.findChildViewById(rootView, id);
      if (signupAutouploadEducationText == null) {
        break missingId;
      }

      id = R.id.signup_autoupload_education_title;
      TextView signupAutouploadEducationTitle = ViewBindings.findChildViewById(rootView, id);
      if (signupAutouploadEducationTitle == null) {
        break missingId;
      }

      // rootView is cast twice because it fills both the private root and the public layout field;
      // both end up pointing to one view.
      return new SignupAutouploadEducationBinding((IndentForStatusBarRelativeLayout) rootView,
          signupAutouploadEducationButtons, signupAutouploadEducationImage,
          (IndentForStatusBarRelativeLayout) rootView, signupAutouploadEducationMaybeLater,
          signupAutouploadEducationSetUp, signupAutouploadEducationSubtitle, signupAutouploadEducationText,
          signupAutouploadEducationTitle);
    }
    // Runs only after a break, so id always holds a real lookup id at this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
