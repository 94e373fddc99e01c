/*
 * Inflates or wraps the authenticator layout, whose root is a FrameLayout, and keeps references to
 * an inner ConstraintLayout, a progress bar with its own FrameLayout container, and a settings
 * button. Both inflate overloads end in bind, which resolves each view once by ID and is the only
 * caller of the private constructor. If any of the four IDs is missing, bind throws rather than
 * returning a partly filled binding.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class AuthenticatorBinding implements ViewBinding {
  /**
   * Returned by getRoot, whose FrameLayout return type narrows the plain View that ViewBinding
   * declares.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout authenticatorLayout;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final ImageButton settingsButton;

  private AuthenticatorBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout authenticatorLayout, @NonNull ProgressBar progress,
      @NonNull FrameLayout progressLayout, @NonNull ImageButton settingsButton) {
    this.rootView = rootView;
    this.authenticatorLayout = authenticatorLayout;
    this.progress = progress;
    this.progressLayout = progressLayout;
    this.settingsButton = settingsButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthenticatorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the returned tree is detached, and its root has no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthenticatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent is used here only for layout params. The real attach is the addView below,
    // which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.authenticator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthenticatorBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its ID below.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path, with id still
    // holding the ID that was not found.
    missingId: {
      id = R.id.authenticator_layout;
      ConstraintLayout authenticatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (authenticatorLayout == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      // This cast needs the layout root to be a FrameLayout; any other root type throws
      // ClassCastException rather than the missing-view error.
      return new AuthenticatorBinding((FrameLayout) rootView, authenticatorLayout, progress,
          progressLayout, settingsButton);
    }
    // Reached only through a break, so id always names a lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
