/*
 * Inflates the notification_upload layout and binds its views: inflate builds the tree, and bind
 * finds the five required children by ID and passes them with the root to the private constructor.
 * The constructor is reachable only through bind, after every lookup has succeeded, so a returned
 * binding never holds a null view. Callers then read views from the fields instead of searching
 * the tree again.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class NotificationUploadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView notificationUploadError;

  @NonNull
  public final ImageView notificationUploadPaused;

  @NonNull
  public final ImageView notificationUploadSuccess;

  @NonNull
  public final TextView notificationUploadText;

  @NonNull
  public final ImageView notificationUploadWarning;

  /**
   * Same object as rootView: bind fills both from the one root cast.
   */
  @NonNull
  public final LinearLayout uploadNotificationLayout;

  private NotificationUploadBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView notificationUploadError, @NonNull ImageView notificationUploadPaused,
      @NonNull ImageView notificationUploadSuccess, @NonNull TextView notificationUploadText,
      @NonNull ImageView notificationUploadWarning,
      @NonNull LinearLayout uploadNotificationLayout) {
    this.rootView = rootView;
    this.notificationUploadError = notificationUploadError;
    this.notificationUploadPaused = notificationUploadPaused;
    this.notificationUploadSuccess = notificationUploadSuccess;
    this.notificationUploadText = notificationUploadText;
    this.notificationUploadWarning = notificationUploadWarning;
    this.uploadNotificationLayout = uploadNotificationLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationUploadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the layout root, not the parent. A given parent only
    // supplies LayoutParams for the root, and attaching happens below.
    View root = inflater.inflate(R.layout.notification_upload, parent, false);
    // With attachToParent true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationUploadBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every step sets id before its lookup, so a break leaves id on the first missing view.
    // Lookups run in field order, so if both paused and text are absent, the error names paused.
    missingId: {
      id = R.id.notification_upload_error;
      ImageView notificationUploadError = ViewBindings.findChildViewById(rootView, id);
      if (notificationUploadError == null) {
        break missingId;
      }

      id = R.id.notification_upload_paused;
      ImageView notificationUploadPaused = ViewBindings.findChildViewById(rootView, id);
      if (notificationUploadPaused == null) {
        break missingId;
      }

      id = R.id.notification_upload_success;
      ImageView notificationUploadSuccess = ViewBindings.findChildViewById(rootView, id);
      if (notificationUploadSuccess == null) {
        break missingId;
      }

      id = R.id.notification_upload_text;
      TextView notificationUploadText = ViewBindings.findChildViewById(rootView, id);
      if (notificationUploadText == null) {
        break missingId;
      }

      id = R.id.notification_upload_warning;
      ImageView notificationUploadWarning = ViewBindings.findChildViewById(rootView, id);
      if (notificationUploadWarning == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout. This line is reached
      // only after all five children were found.
      LinearLayout uploadNotificationLayout = (LinearLayout) rootView;

      return new NotificationUploadBinding((LinearLayout) rootView, notificationUploadError,
          notificationUploadPaused, notificationUploadSuccess, notificationUploadText,
          notificationUploadWarning, uploadNotificationLayout);
    }
    // Maps the numeric ID back to its resource name so the message says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
