/*
 * Binds the notification_outage layout, a linear layout showing an outage icon next to a text
 * view. inflate builds the tree and calls bind, which requires the icon and the text below the
 * root and uses the root itself as outageNotificationLayout.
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

public final class NotificationOutageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView outageNotificationIcon;

  /**
   * Same object as rootView, obtained by a cast in bind rather than by a lookup.
   */
  @NonNull
  public final LinearLayout outageNotificationLayout;

  @NonNull
  public final TextView outageNotificationText;

  private NotificationOutageBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView outageNotificationIcon,
      @NonNull LinearLayout outageNotificationLayout,
      @NonNull TextView outageNotificationText) {
    this.rootView = rootView;
    this.outageNotificationIcon = outageNotificationIcon;
    this.outageNotificationLayout = outageNotificationLayout;
    this.outageNotificationText = outageNotificationText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationOutageBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience for the detached case; equal to passing a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationOutageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notification_outage, parent, false);
    // With attachToParent true the parent must not be null, because addView is called on it with
    // no check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationOutageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Looked up before the text, so a layout missing both reports outage_notification_icon.
      ImageView outageNotificationIcon = ViewBindings.findChildViewById(rootView, R.id.outage_notification_icon);
      if (outageNotificationIcon == null) {
        id = R.id.outage_notification_icon;
        break missingId;
      }

      // ClassCastException here if the root is not a LinearLayout, and that happens before the
      // text lookup.
      LinearLayout outageNotificationLayout = (LinearLayout) rootView;

      TextView outageNotificationText = ViewBindings.findChildViewById(rootView, R.id.outage_notification_text);
      if (outageNotificationText == null) {
        id = R.id.outage_notification_text;
        break missingId;
      }

      return new NotificationOutageBinding((LinearLayout) rootView, outageNotificationIcon,
          outageNotificationLayout, outageNotificationText);
    }
    // getResourceName turns the int id from the failed check into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
