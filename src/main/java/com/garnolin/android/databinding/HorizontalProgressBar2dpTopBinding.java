/*
 * Binds a layout made of a FrameLayout root holding a ProgressBar with ID totalProgress. inflate
 * creates the tree, and bind finds the bar, casts the root and builds the binding. If the bar is
 * absent, bind throws a NullPointerException naming its resource.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class HorizontalProgressBar2dpTopBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar totalProgress;

  /**
   * Holds the root view a second time under a public name.
   */
  @NonNull
  public final FrameLayout totalProgressWrapper;

  private HorizontalProgressBar2dpTopBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar totalProgress, @NonNull FrameLayout totalProgressWrapper) {
    this.rootView = rootView;
    this.totalProgress = totalProgress;
    this.totalProgressWrapper = totalProgressWrapper;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HorizontalProgressBar2dpTopBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes do not become LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HorizontalProgressBar2dpTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. The parent, if any, only shapes LayoutParams, and addView
    // attaches afterwards when requested.
    View root = inflater.inflate(R.layout.horizontal_progress_bar_2dp_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HorizontalProgressBar2dpTopBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource ID.
    int id;
    missingId: {
      // Set before the search so that, on a null result, the code after the block reports this ID.
      id = R.id.totalProgress;
      ProgressBar totalProgress = ViewBindings.findChildViewById(rootView, id);
      if (totalProgress == null) {
        break missingId;
      }

      // findChildViewById looks only at descendants, so the root wrapper is taken by cast.
      FrameLayout totalProgressWrapper = (FrameLayout) rootView;

      return new HorizontalProgressBar2dpTopBinding((FrameLayout) rootView, totalProgress,
          totalProgressWrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
