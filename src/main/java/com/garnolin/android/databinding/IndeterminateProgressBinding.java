/*
 * Binds the indeterminate progress layout: a FrameLayout root holding a ProgressBar and a
 * TextView. inflate creates the tree, and bind resolves both children by ID, casts the root and
 * builds the binding. bind throws a NullPointerException naming the first child it cannot find.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class IndeterminateProgressBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar indeterminateProgress;

  /**
   * Same object as rootView, set from the cast root in bind.
   */
  @NonNull
  public final FrameLayout indeterminateProgressLayout;

  @NonNull
  public final TextView indeterminateProgressTitle;

  private IndeterminateProgressBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar indeterminateProgress,
      @NonNull FrameLayout indeterminateProgressLayout,
      @NonNull TextView indeterminateProgressTitle) {
    this.rootView = rootView;
    this.indeterminateProgress = indeterminateProgress;
    this.indeterminateProgressLayout = indeterminateProgressLayout;
    this.indeterminateProgressTitle = indeterminateProgressTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IndeterminateProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root element's layout_ attributes are not applied as LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IndeterminateProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. When attachToParent is true the view is added afterwards, and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.indeterminate_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IndeterminateProgressBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource ID.
    int id;
    // If both children are absent, indeterminate_progress is checked first, so id holds
    // R.id.indeterminate_progress when the block is left and only that ID appears in the message.
    missingId: {
      id = R.id.indeterminate_progress;
      ProgressBar indeterminateProgress = ViewBindings.findChildViewById(rootView, id);
      if (indeterminateProgress == null) {
        break missingId;
      }

      FrameLayout indeterminateProgressLayout = (FrameLayout) rootView;

      id = R.id.indeterminate_progress_title;
      TextView indeterminateProgressTitle = ViewBindings.findChildViewById(rootView, id);
      if (indeterminateProgressTitle == null) {
        break missingId;
      }

      return new IndeterminateProgressBinding((FrameLayout) rootView, indeterminateProgress,
          indeterminateProgressLayout, indeterminateProgressTitle);
    }
    // getResourceName converts the stored numeric ID into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
