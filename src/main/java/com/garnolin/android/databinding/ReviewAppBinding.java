/*
 * Binds the review_app layout, a RelativeLayout holding a heading, body text, a background image
 * and yes and no buttons. inflate creates the views, and bind resolves the five children in field
 * order and throws for the first one missing. A returned binding therefore exposes all five as
 * non-null fields.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class ReviewAppBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView appReviewBody;

  @NonNull
  public final TextView appReviewHeading;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final Button noButton;

  @NonNull
  public final Button yesButton;

  private ReviewAppBinding(@NonNull RelativeLayout rootView, @NonNull TextView appReviewBody,
      @NonNull TextView appReviewHeading, @NonNull ImageView backgroundImage,
      @NonNull Button noButton, @NonNull Button yesButton) {
    this.rootView = rootView;
    this.appReviewBody = appReviewBody;
    this.appReviewHeading = appReviewHeading;
    this.backgroundImage = backgroundImage;
    this.noButton = noButton;
    this.yesButton = yesButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReviewAppBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the inflated root detached and without parent-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReviewAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.review_app, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is invoked on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReviewAppBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break from this block carries the last assigned id to the error path below. For example, a
    // layout without no_button stops there, and yes_button is never looked up.
    missingId: {
      id = R.id.app_review_body;
      TextView appReviewBody = ViewBindings.findChildViewById(rootView, id);
      if (appReviewBody == null) {
        break missingId;
      }

      id = R.id.app_review_heading;
      TextView appReviewHeading = ViewBindings.findChildViewById(rootView, id);
      if (appReviewHeading == null) {
        break missingId;
      }

      id = R.id.background_image;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.no_button;
      Button noButton = ViewBindings.findChildViewById(rootView, id);
      if (noButton == null) {
        break missingId;
      }

      id = R.id.yes_button;
      Button yesButton = ViewBindings.findChildViewById(rootView, id);
      if (yesButton == null) {
        break missingId;
      }

      // All five searches have succeeded by this cast; a root that is not a RelativeLayout throws
      // ClassCastException here.
      return new ReviewAppBinding((RelativeLayout) rootView, appReviewBody, appReviewHeading,
          backgroundImage, noButton, yesButton);
    }
    // getResourceName turns the stored ID into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
