/*
 * Gives typed access to the views of the signup_autoupload_complete layout: a button, an image, a
 * title, a subtitle and a text container, all held in final fields. Both inflate overloads inflate
 * the layout resource and pass the resulting view to bind. bind resolves each child by id, casts
 * the root and builds the instance. bind can also be called on a view that was inflated elsewhere.
 * Every view is looked up once, when the binding is built. A missing child stops construction with
 * a NullPointerException that names the missing id's resource.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class SignupAutouploadCompleteBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button signupAutouploadCompleteGotit;

  @NonNull
  public final ImageView signupAutouploadCompleteImage;

  /**
   * Holds the same object as rootView; bind fills it by casting the root rather than by an id
   * lookup, so it is public while rootView is reached through getRoot.
   */
  @NonNull
  public final RelativeLayout signupAutouploadCompleteLayout;

  @NonNull
  public final TextView signupAutouploadCompleteSubtitle;

  @NonNull
  public final LinearLayout signupAutouploadCompleteText;

  @NonNull
  public final TextView signupAutouploadCompleteTitle;

  private SignupAutouploadCompleteBinding(@NonNull RelativeLayout rootView,
      @NonNull Button signupAutouploadCompleteGotit, @NonNull ImageView signupAutouploadCompleteImage,
      @NonNull RelativeLayout signupAutouploadCompleteLayout,
      @NonNull TextView signupAutouploadCompleteSubtitle, @NonNull LinearLayout signupAutouploadCompleteText,
      @NonNull TextView signupAutouploadCompleteTitle) {
    this.rootView = rootView;
    this.signupAutouploadCompleteGotit = signupAutouploadCompleteGotit;
    this.signupAutouploadCompleteImage = signupAutouploadCompleteImage;
    this.signupAutouploadCompleteLayout = signupAutouploadCompleteLayout;
    this.signupAutouploadCompleteSubtitle = signupAutouploadCompleteSubtitle;
    this.signupAutouploadCompleteText = signupAutouploadCompleteText;
    this.signupAutouploadCompleteTitle = signupAutouploadCompleteTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignupAutouploadCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false means the root is added to nothing and gets no
    // layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignupAutouploadCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that suit it. Attaching is
    // left to the explicit addView below, so the view is added at most once.
    View root = inflater.inflate(R.layout.signup_autoupload_complete, parent, false);
    if (attachToParent) {
      // attachToParent true therefore requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignupAutouploadCompleteBinding bind(@NonNull View rootView) {
    int id;
    // break missingId leaves this block with id still holding the last id tried, so the code after
    // the block reports the first child that was not found. For example, a layout without the
    // image leaves id at R.id.signup_autoupload_complete_image. Each id must be assigned before
    // its lookup for that message to stay correct.
    missingId: {
      id = R.id.signup_autoupload_complete_gotit;
      Button signupAutouploadCompleteGotit = ViewBindings.findChildViewById(rootView, id);
      if (signupAutouploadCompleteGotit == null) {
        break missingId;
      }

      id = R.id.signup_autoupload_complete_image;
      ImageView signupAutouploadCompleteImage = ViewBindings.findChildViewById(rootView, id);
      if (signupAutouploadCompleteImage == null) {
        break missingId;
      }

      // The root is not looked up by id; this cast throws ClassCastException if the view passed in
      // is not a RelativeLayout.
      RelativeLayout signupAutouploadCompleteLayout = (RelativeLayout) rootView;

      id = R.id.signup_autoupload_complete_subtitle;
      TextView signupAutouploadCompleteSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (signupAutouploadCompleteSubtitle == null) {
        break missingId;
      }

      id = R.id.signup_autoupload_complete_text;
      LinearLayout signupAutouploadCompleteText = ViewBindings.findChildViewById(rootView, id);
      if (signupAutouploadCompleteText == null) {
        break missingId;
      }

      id = R.id.signup_autoupload_complete_title;
      TextView signupAutouploadCompleteTitle = ViewBindings.findChildViewById(rootView, id);
      if (signupAutouploadCompleteTitle == null) {
        break missingId;
      }

      return new SignupAutouploadCompleteBinding((RelativeLayout) rootView,
          signupAutouploadCompleteGotit, signupAutouploadCompleteImage, signupAutouploadCompleteLayout,
          signupAutouploadCompleteSubtitle, signupAutouploadCompleteText, signupAutouploadCompleteTitle);
    }
    // getResourceName returns the full package:type/entry form, so the message identifies the
    // exact id that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
