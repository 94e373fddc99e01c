/*
 * Binds the action bar layout to typed fields. inflate builds the tree from R.layout.actionbar,
 * adds it to a parent only when asked, and hands the root to bind. bind looks up the toolbar,
 * settings card and settings image by id and stores them with the root in one immutable holder.
 * getRoot returns that FrameLayout root.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class ActionbarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Toolbar actionbar;

  /**
   * Holds the root view itself, not a child: bind sets it from the cast root, so it and getRoot
   * return the same FrameLayout.
   */
  @NonNull
  public final FrameLayout actionbarLayout;

  @NonNull
  public final CardView settingsActionLayout;

  @NonNull
  public final ImageView settingsImage;

  private ActionbarBinding(@NonNull FrameLayout rootView, @NonNull Toolbar actionbar,
      @NonNull FrameLayout actionbarLayout, @NonNull CardView settingsActionLayout,
      @NonNull ImageView settingsImage) {
    this.rootView = rootView;
    this.actionbar = actionbar;
    this.actionbarLayout = actionbarLayout;
    this.settingsActionLayout = settingsActionLayout;
    this.settingsImage = settingsImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so a given parent only supplies layout params; attaching
    // happens through addView below, so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.actionbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error path with the id that was not found.
    int id;
    missingId: {
      id = R.id.actionbar;
      Toolbar actionbar = ViewBindings.findChildViewById(rootView, id);
      if (actionbar == null) {
        break missingId;
      }

      // This step does no lookup, so it cannot take the error path; a root that is not a
      // FrameLayout fails here with ClassCastException.
      FrameLayout actionbarLayout = (FrameLayout) rootView;

      id = R.id.settingsActionLayout;
      CardView settingsActionLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsActionLayout == null) {
        break missingId;
      }

      id = R.id.settingsImage;
      ImageView settingsImage = ViewBindings.findChildViewById(rootView, id);
      if (settingsImage == null) {
        break missingId;
      }

      return new ActionbarBinding((FrameLayout) rootView, actionbar, actionbarLayout,
          settingsActionLayout, settingsImage);
    }
    // Converts the int id into its resource name so the message names the view; a missing settings
    // image gives a name ending in id/settingsImage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
