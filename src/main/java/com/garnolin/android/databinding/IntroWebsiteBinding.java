/*
 * Binds the intro_website layout, a ConstraintLayout root with three ImageViews. The inflate
 * overloads create the tree and pass it to bind. bind finds the three images by ID in field order
 * and builds the binding only if all are found. Otherwise it throws an exception naming the first
 * missing ID, so callers never receive a binding with an absent image.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class IntroWebsiteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView introMagnifiedSunflower;

  @NonNull
  public final ImageView introSunflower;

  @NonNull
  public final ImageView introWebsiteBackground;

  /**
   * This is private, so the only way to obtain an instance is through bind, which has already
   * checked each view.
   */
  private IntroWebsiteBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView introMagnifiedSunflower, @NonNull ImageView introSunflower,
      @NonNull ImageView introWebsiteBackground) {
    this.rootView = rootView;
    this.introMagnifiedSunflower = introMagnifiedSunflower;
    this.introSunflower = introSunflower;
    this.introWebsiteBackground = introWebsiteBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroWebsiteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroWebsiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This returns the layout root rather than the parent, because inflate is told not to attach.
    View root = inflater.inflate(R.layout.intro_website, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroWebsiteBinding bind(@NonNull View rootView) {
    int id;
    // The order is magnified sunflower, then sunflower, then background. For example, with only
    // the background missing, both earlier lookups succeed, id ends as
    // R.id.intro_website_background and that name appears in the exception.
    missingId: {
      id = R.id.intro_magnified_sunflower;
      ImageView introMagnifiedSunflower = ViewBindings.findChildViewById(rootView, id);
      if (introMagnifiedSunflower == null) {
        break missingId;
      }

      id = R.id.intro_sunflower;
      ImageView introSunflower = ViewBindings.findChildViewById(rootView, id);
      if (introSunflower == null) {
        break missingId;
      }

      id = R.id.intro_website_background;
      ImageView introWebsiteBackground = ViewBindings.findChildViewById(rootView, id);
      if (introWebsiteBackground == null) {
        break missingId;
      }

      // The cast of the root happens only here, after every child lookup has succeeded.
      return new IntroWebsiteBinding((ConstraintLayout) rootView, introMagnifiedSunflower,
          introSunflower, introWebsiteBackground);
    }
    // The message concatenates the fixed prefix with the full resource name of the failed ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
