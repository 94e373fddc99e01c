/*
 * Binds a layout made of a FrameLayout root holding a ProgressBar with ID progress. inflate builds
 * the tree, and bind finds the bar, casts the root and constructs the binding. If the bar is
 * absent, bind throws with its resource name.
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

public final class HorizontalProgressBar1dpBottomBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progress;

  /**
   * Refers to the same FrameLayout as rootView.
   */
  @NonNull
  public final FrameLayout totalProgressWrapper;

  private HorizontalProgressBar1dpBottomBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar progress, @NonNull FrameLayout totalProgressWrapper) {
    this.rootView = rootView;
    this.progress = progress;
    this.totalProgressWrapper = totalProgressWrapper;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HorizontalProgressBar1dpBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HorizontalProgressBar1dpBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so bind receives the wrapper itself; when attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.horizontal_progress_bar_1dp_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HorizontalProgressBar1dpBottomBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource ID.
    int id;
    // If the progress lookup returns null, control leaves the block with id equal to
    // R.id.progress, and the message below names that resource.
    missingId: {
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // Cast, not looked up, because the wrapper is the root; a root of another type throws
      // ClassCastException.
      FrameLayout totalProgressWrapper = (FrameLayout) rootView;

      return new HorizontalProgressBar1dpBottomBinding((FrameLayout) rootView, progress,
          totalProgressWrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
