/*
 * Binds the signup_welcome_buttons layout, a LinearLayout holding three buttons, so callers can
 * attach click handling without id lookups. Both inflate paths end in bind, which finds all three
 * buttons before building the object and throws naming the first one missing. The root is held
 * only as rootView; no field aliases it.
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

public final class SignupWelcomeButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button welcomeAutoUpload;

  @NonNull
  public final Button welcomeCreateGallery;

  @NonNull
  public final Button welcomeSkip;

  private SignupWelcomeButtonsBinding(@NonNull LinearLayout rootView,
      @NonNull Button welcomeAutoUpload, @NonNull Button welcomeCreateGallery,
      @NonNull Button welcomeSkip) {
    this.rootView = rootView;
    this.welcomeAutoUpload = welcomeAutoUpload;
    this.welcomeCreateGallery = welcomeCreateGallery;
    this.welcomeSkip = welcomeSkip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignupWelcomeButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignupWelcomeButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root because attach is false here; adding to parent is left to the
    // addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.signup_welcome_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignupWelcomeButtonsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each search so a break leaves it on the absent view. Order is auto upload,
    // create gallery, skip; if all three are absent, the message names welcome_auto_upload.
    missingId: {
      id = R.id.welcome_auto_upload;
      Button welcomeAutoUpload = ViewBindings.findChildViewById(rootView, id);
      if (welcomeAutoUpload == null) {
        break missingId;
      }

      id = R.id.welcome_create_gallery;
      Button welcomeCreateGallery = ViewBindings.findChildViewById(rootView, id);
      if (welcomeCreateGallery == null) {
        break missingId;
      }

      id = R.id.welcome_skip;
      Button welcomeSkip = ViewBindings.findChildViewById(rootView, id);
      if (welcomeSkip == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a root of the wrong type that contains
      // all three buttons still throws ClassCastException here.
      return new SignupWelcomeButtonsBinding((LinearLayout) rootView, welcomeAutoUpload,
          welcomeCreateGallery, welcomeSkip);
    }
    // Reached only by a break; reports the absent view by resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
