/*
 * Binds the fragment_indeterminate_progress layout to typed fields. inflate builds the view tree
 * from the layout resource, optionally adds it to a parent, and hands the root to bind. bind
 * resolves five descendants by id and wraps them, with the FrameLayout root, in one holder whose
 * fields are never reassigned. Callers read views through the public final fields and use getRoot
 * as the view to show.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class FragmentIndeterminateProgressBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final LinearLayout summaryLayout;

  @NonNull
  public final TextView summaryText;

  private FragmentIndeterminateProgressBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar progress, @NonNull LinearLayout progressLayout,
      @NonNull TextView progressText, @NonNull LinearLayout summaryLayout,
      @NonNull TextView summaryText) {
    this.rootView = rootView;
    this.progress = progress;
    this.progressLayout = progressLayout;
    this.progressText = progressText;
    this.summaryLayout = summaryLayout;
    this.summaryText = summaryText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIndeterminateProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIndeterminateProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build the root's layout parameters
    // from parent, while the decision to attach is left to the next step.
    View root = inflater.inflate(R.layout.fragment_indeterminate_progress, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIndeterminateProgressBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Each lookup stores its id before searching, so breaking out of this block at the first null
    // leaves id naming exactly that view. For example, if progress_layout is absent, progress was
    // found, id holds progress_layout, and progress_text is never searched.
    missingId: {
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.summary_layout;
      LinearLayout summaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (summaryLayout == null) {
        break missingId;
      }

      id = R.id.summary_text;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      return new FragmentIndeterminateProgressBinding((FrameLayout) rootView, progress,
          progressLayout, progressText, summaryLayout, summaryText);
    }
    // getResourceName turns the numeric id into its package:type/name string, so the failure
    // message names the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
