/*
 * Binds the fragment_notification_setting_item layout: a RelativeLayout root holding a
 * SwitchCompat and a label. inflate creates the tree and calls bind. bind takes the root as
 * notificationToggleLayout, then finds the switch and the text by id. It returns a holder, or
 * throws with the missing id.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class FragmentNotificationSettingItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView, assigned by a cast in bind.
   */
  @NonNull
  public final RelativeLayout notificationToggleLayout;

  /**
   * AppCompat switch; a view with this id that is not a SwitchCompat or subclass fails with
   * ClassCastException in bind.
   */
  @NonNull
  public final SwitchCompat notificationToggleSwitch;

  @NonNull
  public final TextView notificationToggleText;

  private FragmentNotificationSettingItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout notificationToggleLayout,
      @NonNull SwitchCompat notificationToggleSwitch, @NonNull TextView notificationToggleText) {
    this.rootView = rootView;
    this.notificationToggleLayout = notificationToggleLayout;
    this.notificationToggleSwitch = notificationToggleSwitch;
    this.notificationToggleText = notificationToggleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationSettingItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout parameters from the XML are dropped until it is
    // added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationSettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_notification_setting_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationSettingItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // id is not set before the cast below. Java accepts this because every break follows an
    // assignment to id, so the failure path always reads a set value.
    missingId: {
      // Runs first, so a root that is not a RelativeLayout throws ClassCastException before any
      // child lookup.
      RelativeLayout notificationToggleLayout = (RelativeLayout) rootView;

      id = R.id.notification_toggle_switch;
      SwitchCompat notificationToggleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (notificationToggleSwitch == null) {
        break missingId;
      }

      id = R.id.notification_toggle_text;
      TextView notificationToggleText = ViewBindings.findChildViewById(rootView, id);
      if (notificationToggleText == null) {
        break missingId;
      }

      return new FragmentNotificationSettingItemBinding((RelativeLayout) rootView,
          notificationToggleLayout, notificationToggleSwitch, notificationToggleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
