/*
 * Binds the unzip screen to typed fields. inflate builds the tree from
 * R.layout.activity_unzip_layout, adds it to a parent only when asked, and passes the root to
 * bind. bind resolves three progress bars, a progress layout, a close button, a download button
 * and three text views by id, then keeps them with the ConstraintLayout root. getRoot returns that
 * root, and no public field holds it.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class ActivityUnzipLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final ImageButton zipCloseButton;

  @NonNull
  public final Button zipDownloadCta;

  /**
   * Three ProgressBar fields exist, progress plus a determinate and an indeterminate one; each is
   * bound from its own id and typed the same, so callers pick by field name.
   */
  @NonNull
  public final ProgressBar zipProgressDeterminate;

  @NonNull
  public final ProgressBar zipProgressIndeterminate;

  @NonNull
  public final TextView zipProgressText;

  @NonNull
  public final TextView zipText;

  @NonNull
  public final TextView zipTitle;

  private ActivityUnzipLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progress, @NonNull FrameLayout progressLayout,
      @NonNull ImageButton zipCloseButton, @NonNull Button zipDownloadCta,
      @NonNull ProgressBar zipProgressDeterminate, @NonNull ProgressBar zipProgressIndeterminate,
      @NonNull TextView zipProgressText, @NonNull TextView zipText, @NonNull TextView zipTitle) {
    this.rootView = rootView;
    this.progress = progress;
    this.progressLayout = progressLayout;
    this.zipCloseButton = zipCloseButton;
    this.zipDownloadCta = zipDownloadCta;
    this.zipProgressDeterminate = zipProgressDeterminate;
    this.zipProgressIndeterminate = zipProgressIndeterminate;
    this.zipProgressText = zipProgressText;
    this.zipText = zipText;
    this.zipTitle = zipTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUnzipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUnzipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so a given parent only supplies layout params; attachToParent
    // true makes addView attach it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_unzip_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUnzipLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error path with the id that was not found.
    int id;
    missingId: {
      // Nine lookups run in field order and stop at the first miss; if zip_download_cta and
      // zip_title are both missing, the message names zip_download_cta because its lookup runs
      // earlier.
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

      id = R.id.zip_close_button;
      ImageButton zipCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (zipCloseButton == null) {
        break missingId;
      }

      id = R.id.zip_download_cta;
      Button zipDownloadCta = ViewBindings.findChildViewById(rootView, id);
      if (zipDownloadCta == null) {
        break missingId;
      }

      id = R.id.zip_progress_determinate;
      ProgressBar zipProgressDeterminate = ViewBindings.findChildViewById(rootView, id);
      if (zipProgressDeterminate == null) {
        break missingId;
      }

      id = R.id.zip_progress_indeterminate;
      ProgressBar zipProgressIndeterminate = ViewBindings.findChildViewById(rootView, id);
      if (zipProgressIndeterminate == null) {
        break missingId;
      }

      id = R.id.zip_progress_text;
      TextView zipProgressText = ViewBindings.findChildViewById(rootView, id);
      if (zipProgressText == null) {
        break missingId;
      }

      id = R.id.zip_text;
      TextView zipText = ViewBindings.findChildViewById(rootView, id);
      if (zipText == null) {
        break missingId;
      }

      id = R.id.zip_title;
      TextView zipTitle = ViewBindings.findChildViewById(rootView, id);
      if (zipTitle == null) {
        break missingId;
      }

      // The cast runs only after all nine children are found, so a root of another type fails here
      // with ClassCastException, not with the missing-view message.
      return new ActivityUnzipLayoutBinding((ConstraintLayout) rootView, progress, progressLayout,
          zipCloseButton, zipDownloadCta, zipProgressDeterminate, zipProgressIndeterminate,
          zipProgressText, zipText, zipTitle);
    }
    // Converts the id to its package:type/name resource name so the exception names the view, for
    // example one ending in id/zip_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
