/*
 * Binds the fragment_notification_settings layout: a ConstraintLayout root with a progress bar
 * inside a FrameLayout, and a RecyclerView. inflate creates the tree and calls bind. bind finds
 * progress, progressLayout and recyclerView in that order. It returns a holder of all three with
 * the root, or throws naming the first id it could not find.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class FragmentNotificationSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found anywhere in the tree under the root, so it need not be a direct child of progressLayout
   * or of the root.
   */
  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final FrameLayout progressLayout;

  /**
   * Only the view reference; no adapter or layout manager is set here.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private FragmentNotificationSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progress, @NonNull FrameLayout progressLayout,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.progress = progress;
    this.progressLayout = progressLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_notification_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationSettingsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // R.id.progress is also used for fragment_indeterminate_progress. Ids are shared across
    // layouts, so what a lookup finds depends on rootView, not on the id.
    missingId: {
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

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // All three lookups passed, so every argument is non-null; only the ConstraintLayout cast
      // can still fail.
      return new FragmentNotificationSettingsBinding((ConstraintLayout) rootView, progress,
          progressLayout, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
