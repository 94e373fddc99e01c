/*
 * Binds the progress layout, a LinearLayout root, to typed fields: title and subtitle text views,
 * a progress bar, a footer text view, and cancel and close buttons. inflate builds the layout and
 * passes the root to bind. bind looks up each child in a fixed order and builds the binding only
 * when all are present; otherwise it throws a NullPointerException naming the first missing ID.
 * The frameLayout field is the root itself, not a child.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class FragmentProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final TextView footerText;

  /**
   * Refers to the same LinearLayout as rootView despite its name.
   */
  @NonNull
  public final LinearLayout frameLayout;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private FragmentProgressBinding(@NonNull LinearLayout rootView, @NonNull Button cancelButton,
      @NonNull Button closeButton, @NonNull TextView footerText,
      @NonNull LinearLayout frameLayout, @NonNull ProgressBar progress,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.closeButton = closeButton;
    this.footerText = footerText;
    this.frameLayout = frameLayout;
    this.progress = progress;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProgressBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is cancelButton, closeButton, footerText, progress, subtitle, title; this order
    // decides which ID a failure reports when several are missing.
    missingId: {
      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.footerText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // Taken by casting the root, because the child search skips the root view; it never triggers
      // the missing-ID path and needs no null check.
      LinearLayout frameLayout = (LinearLayout) rootView;

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // frameLayout and the root argument are the same reference, so getRoot() and frameLayout
      // return one view.
      return new FragmentProgressBinding((LinearLayout) rootView, cancelButton, closeButton,
          footerText, frameLayout, progress, subtitle, title);
    }
    // Example: if progress and title are both absent, the break happens at progress first, so id
    // is R.id.progress and only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
