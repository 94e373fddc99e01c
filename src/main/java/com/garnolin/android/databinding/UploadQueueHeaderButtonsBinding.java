/*
 * Binds the upload_queue_header_buttons layout, a FrameLayout holding a cancel button and a
 * clear-errors button. bind finds both buttons by id and stops at the first missing one with a
 * NullPointerException naming it. Only after both are found is the root cast and the binding
 * built.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class UploadQueueHeaderButtonsBinding implements ViewBinding {
  /**
   * Returned by getRoot; no public field aliases it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button cancelHeaderButton;

  @NonNull
  public final Button clearErrorsButton;

  private UploadQueueHeaderButtonsBinding(@NonNull FrameLayout rootView,
      @NonNull Button cancelHeaderButton, @NonNull Button clearErrorsButton) {
    this.rootView = rootView;
    this.cancelHeaderButton = cancelHeaderButton;
    this.clearErrorsButton = clearErrorsButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadQueueHeaderButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadQueueHeaderButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false so the FrameLayout root is what bind receives; with attachToParent true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.upload_queue_header_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadQueueHeaderButtonsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The cancel button is checked first. If both buttons are absent, the message names
    // cancel_header_button.
    missingId: {
      id = R.id.cancel_header_button;
      Button cancelHeaderButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelHeaderButton == null) {
        break missingId;
      }

      id = R.id.clear_errors_button;
      Button clearErrorsButton = ViewBindings.findChildViewById(rootView, id);
      if (clearErrorsButton == null) {
        break missingId;
      }

      // The root cast happens last, so a root of another type fails here only after both buttons
      // were found.
      return new UploadQueueHeaderButtonsBinding((FrameLayout) rootView, cancelHeaderButton,
          clearErrorsButton);
    }
    // Reached only by a break; names the absent button by resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
