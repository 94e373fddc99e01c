/*
 * Finds the views of the QR-code screen layout by ID and keeps them in public final fields.
 * inflate builds the layout from XML and passes its root to bind. bind looks up each child in a
 * fixed order. It then either builds the binding or throws, naming the first required view it
 * could not find. getRoot returns the same view that bind was given.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

/**
 * Holds the views of the activity_qr_code layout. The progress view is the one optional view, so
 * its field may be null; every other view is required.
 */
public final class ActivityQrCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton qrCloseButton;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final Button qrCodeEmail;

  @NonNull
  public final TextView qrCodeOwnerSubtitle;

  @Nullable
  public final ProgressBar qrCodeProgress;

  @NonNull
  public final TextView qrCodePrompt;

  @NonNull
  public final Button qrCodeShare;

  @NonNull
  public final TextView qrCodeTitle;

  private ActivityQrCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton qrCloseButton, @NonNull ImageView qrCode, @NonNull Button qrCodeEmail,
      @NonNull TextView qrCodeOwnerSubtitle, @Nullable ProgressBar qrCodeProgress,
      @NonNull TextView qrCodePrompt, @NonNull Button qrCodeShare,
      @NonNull TextView qrCodeTitle) {
    this.rootView = rootView;
    this.qrCloseButton = qrCloseButton;
    this.qrCode = qrCode;
    this.qrCodeEmail = qrCodeEmail;
    this.qrCodeOwnerSubtitle = qrCodeOwnerSubtitle;
    this.qrCodeProgress = qrCodeProgress;
    this.qrCodePrompt = qrCodePrompt;
    this.qrCodeShare = qrCodeShare;
    this.qrCodeTitle = qrCodeTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the layout's own root rather than the parent, and
    // bind needs that root. The parent still supplies layout parameters, and the root is attached
    // by hand below only when attachToParent asks for it.
    View root = inflater.inflate(R.layout.activity_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrCodeBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block and is reported by its ID below.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it holds the ID of the view that was
      // missing. For example, if qrCodeEmail is absent, id is R.id.qrCodeEmail and the exception
      // names that view.
      id = R.id.qrCloseButton;
      ImageButton qrCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (qrCloseButton == null) {
        break missingId;
      }

      id = R.id.qrCode;
      ImageView qrCode = ViewBindings.findChildViewById(rootView, id);
      if (qrCode == null) {
        break missingId;
      }

      id = R.id.qrCodeEmail;
      Button qrCodeEmail = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeEmail == null) {
        break missingId;
      }

      id = R.id.qrCodeOwnerSubtitle;
      TextView qrCodeOwnerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeOwnerSubtitle == null) {
        break missingId;
      }

      // Optional: a layout without the progress view leaves this field null.
      id = R.id.qrCodeProgress;
      ProgressBar qrCodeProgress = ViewBindings.findChildViewById(rootView, id);

      // id is overwritten here whether or not the progress view was found, so its absence never
      // reaches the error message.
      id = R.id.qrCodePrompt;
      TextView qrCodePrompt = ViewBindings.findChildViewById(rootView, id);
      if (qrCodePrompt == null) {
        break missingId;
      }

      id = R.id.qrCodeShare;
      Button qrCodeShare = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeShare == null) {
        break missingId;
      }

      id = R.id.qrCodeTitle;
      TextView qrCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeTitle == null) {
        break missingId;
      }

      // This is reached only when every required view was found. The cast requires the view passed
      // to bind to be a ConstraintLayout, or it throws ClassCastException.
      return new ActivityQrCodeBinding((ConstraintLayout) rootView, qrCloseButton, qrCode,
          qrCodeEmail, qrCodeOwnerSubtitle, qrCodeProgress, qrCodePrompt, qrCodeShare,
          qrCodeTitle);
    }
    // getResourceName turns the numeric ID into its readable resource name, so the message names
    // the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
