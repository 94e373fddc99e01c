/*
 * Gives typed access to the signup layout, whose FrameLayout root bind requires to contain a
 * toolbar, a progress layout, a progress text and a scroll view. The inflate overloads inflate the
 * resource and delegate to bind. bind resolves each child once by id and fails fast with a
 * NullPointerException naming the first absent one. The root doubles as the public signupLayout
 * field.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class SignupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Toolbar signupActionbar;

  /**
   * Same view as rootView, obtained by casting the root rather than by id.
   */
  @NonNull
  public final FrameLayout signupLayout;

  @NonNull
  public final FrameLayout signupProgressLayout;

  @NonNull
  public final TextView signupProgressText;

  @NonNull
  public final ScrollView signupScrollview;

  private SignupBinding(@NonNull FrameLayout rootView, @NonNull Toolbar signupActionbar,
      @NonNull FrameLayout signupLayout, @NonNull FrameLayout signupProgressLayout,
      @NonNull TextView signupProgressText, @NonNull ScrollView signupScrollview) {
    this.rootView = rootView;
    this.signupActionbar = signupActionbar;
    this.signupLayout = signupLayout;
    this.signupProgressLayout = signupProgressLayout;
    this.signupProgressText = signupProgressText;
    this.signupScrollview = signupScrollview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignupBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root is left unattached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false even when attaching, so that adding is done once by addView below.
    View root = inflater.inflate(R.layout.signup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignupBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run top to bottom, so when several views are absent only the first in this order is
    // reported. For example, with both progress views missing, the message names
    // signup_progress_layout.
    missingId: {
      id = R.id.signup_actionbar;
      Toolbar signupActionbar = ViewBindings.findChildViewById(rootView, id);
      if (signupActionbar == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here instead of the missing-id
      // error.
      FrameLayout signupLayout = (FrameLayout) rootView;

      id = R.id.signup_progress_layout;
      FrameLayout signupProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (signupProgressLayout == null) {
        break missingId;
      }

      id = R.id.signup_progress_text;
      TextView signupProgressText = ViewBindings.findChildViewById(rootView, id);
      if (signupProgressText == null) {
        break missingId;
      }

      id = R.id.signup_scrollview;
      ScrollView signupScrollview = ViewBindings.findChildViewById(rootView, id);
      if (signupScrollview == null) {
        break missingId;
      }

      return new SignupBinding((FrameLayout) rootView, signupActionbar, signupLayout,
          signupProgressLayout, signupProgressText, signupScrollview);
    }
    // id holds the value assigned just before the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
