/*
 * Binds the in-app notification layout: a FrameLayout root with a LinearLayout, an ImageButton and
 * a TextView, each found by ID. inflate creates the tree, and bind resolves the children, casts
 * the root and builds the binding. A missing child makes bind throw with that child's resource
 * name. The root is exposed both by getRoot and as notificationLayout.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class InappNotificationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout notificationClickLayout;

  @NonNull
  public final ImageButton notificationCloseButton;

  /**
   * The root FrameLayout again; bind sets this field and rootView from the same cast.
   */
  @NonNull
  public final FrameLayout notificationLayout;

  @NonNull
  public final TextView notificationText;

  private InappNotificationBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout notificationClickLayout,
      @NonNull ImageButton notificationCloseButton, @NonNull FrameLayout notificationLayout,
      @NonNull TextView notificationText) {
    this.rootView = rootView;
    this.notificationClickLayout = notificationClickLayout;
    this.notificationCloseButton = notificationCloseButton;
    this.notificationLayout = notificationLayout;
    this.notificationText = notificationText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InappNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InappNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the notification root, not the parent, comes back for bind. The
    // parent only shapes LayoutParams, and addView needs it non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.inapp_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InappNotificationBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource ID.
    int id;
    // The order here decides which ID is reported when several are missing:
    // notification_click_layout is checked first, then the close button, then the text.
    missingId: {
      id = R.id.notification_click_layout;
      LinearLayout notificationClickLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationClickLayout == null) {
        break missingId;
      }

      id = R.id.notification_close_button;
      ImageButton notificationCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (notificationCloseButton == null) {
        break missingId;
      }

      // The root is cast between lookups without updating id, so a root that is not a FrameLayout
      // gives ClassCastException instead of the missing-view message.
      FrameLayout notificationLayout = (FrameLayout) rootView;

      id = R.id.notification_text;
      TextView notificationText = ViewBindings.findChildViewById(rootView, id);
      if (notificationText == null) {
        break missingId;
      }

      return new InappNotificationBinding((FrameLayout) rootView, notificationClickLayout,
          notificationCloseButton, notificationLayout, notificationText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
