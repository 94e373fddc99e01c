/*
 * Binds the views of the offline settings layout, whose root is a ScrollView, to typed final
 * fields: three switches, their row layouts, an outer linear layout and two text views. Callers
 * get an instance either from inflate, which builds the layout and hands its root to bind, or by
 * calling bind directly on a root that is already inflated. bind is the only place that resolves
 * views; the private constructor just stores what bind found, so every field of a returned object
 * is a view inside the same root. If any of the ten looked-up IDs is missing from the layout, bind
 * throws instead of returning a partial binding.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class FragmentOfflineBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RelativeLayout settingsOfflineAllLayout;

  @NonNull
  public final SwitchCompat settingsOfflineAllSwitch;

  @NonNull
  public final TextView settingsOfflineAvailable;

  @NonNull
  public final RelativeLayout settingsOfflineAvailableLayout;

  @NonNull
  public final TextView settingsOfflineAvailableSize;

  @NonNull
  public final LinearLayout settingsOfflineLayout;

  @NonNull
  public final RelativeLayout settingsOfflineVideosLayout;

  @NonNull
  public final SwitchCompat settingsOfflineVideosSwitch;

  @NonNull
  public final RelativeLayout settingsOfflineWifiLayout;

  @NonNull
  public final SwitchCompat settingsOfflineWifiSwitch;

  private FragmentOfflineBinding(@NonNull ScrollView rootView,
      @NonNull RelativeLayout settingsOfflineAllLayout,
      @NonNull SwitchCompat settingsOfflineAllSwitch,
      @NonNull TextView settingsOfflineAvailable,
      @NonNull RelativeLayout settingsOfflineAvailableLayout,
      @NonNull TextView settingsOfflineAvailableSize, @NonNull LinearLayout settingsOfflineLayout,
      @NonNull RelativeLayout settingsOfflineVideosLayout,
      @NonNull SwitchCompat settingsOfflineVideosSwitch,
      @NonNull RelativeLayout settingsOfflineWifiLayout,
      @NonNull SwitchCompat settingsOfflineWifiSwitch) {
    this.rootView = rootView;
    this.settingsOfflineAllLayout = settingsOfflineAllLayout;
    this.settingsOfflineAllSwitch = settingsOfflineAllSwitch;
    this.settingsOfflineAvailable = settingsOfflineAvailable;
    this.settingsOfflineAvailableLayout = settingsOfflineAvailableLayout;
    this.settingsOfflineAvailableSize = settingsOfflineAvailableSize;
    this.settingsOfflineLayout = settingsOfflineLayout;
    this.settingsOfflineVideosLayout = settingsOfflineVideosLayout;
    this.settingsOfflineVideosSwitch = settingsOfflineVideosSwitch;
    this.settingsOfflineWifiLayout = settingsOfflineWifiLayout;
    this.settingsOfflineWifiSwitch = settingsOfflineWifiSwitch;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOfflineBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached anywhere; the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOfflineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root.
    // Attachment is always false here and is done by hand below, because with attachment the
    // inflater would return the parent, while bind needs the inflated root itself.
    View root = inflater.inflate(R.layout.fragment_offline, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOfflineBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up; after a break it still names the view that was not
    // found, and the error message below reports it.
    int id;
    // Labelled block: each failed lookup breaks out of it and skips the return, so control reaches
    // the throw at the end only when some view is absent.
    missingId: {
      id = R.id.settings_offline_all_layout;
      // findChildViewById searches the root's descendants, and its generic result is assigned
      // straight to the declared widget type. A view with this ID but of another class therefore
      // fails with ClassCastException, not with the missing-view error.
      RelativeLayout settingsOfflineAllLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsOfflineAllLayout == null) {
        break missingId;
      }

      id = R.id.settings_offline_all_switch;
      SwitchCompat settingsOfflineAllSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsOfflineAllSwitch == null) {
        break missingId;
      }

      id = R.id.settings_offline_available;
      TextView settingsOfflineAvailable = ViewBindings.findChildViewById(rootView, id);
      if (settingsOfflineAvailable == null) {
        break missingId;
      }

      id = R.id.settings_offline_available_layout;
      RelativeLayout settingsOfflineAvailableLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsOfflineAvailableLayout == null) {
        break missingId;
      }

      id = R.id.settings_offline_available_size;
      TextView settingsOfflineAvailableSize = ViewBindings.findChildViewById(rootView, id);
      if (settingsOfflineAvailableSize == null) {
        break missingId;
      }

      id = R.id.settings_offline_layout;
      LinearLayout settingsOfflineLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsOfflineLayout == null) {
        break missingId;
      }

      id = R.id.settings_offline_videos_layout;
      RelativeLayout settingsOfflineVideosLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsOfflineVideosLayout == null) {
        break missingId;
      }

      id = R.id.settings_offline_videos_switch;
      SwitchCompat settingsOfflineVideosSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsOfflineVideosSwitch == null) {
        break missingId;
      }

      id = R.id.settings_offline_wifi_layout;
      RelativeLayout settingsOfflineWifiLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsOfflineWifiLayout == null) {
        break missingId;
      }

      id = R.id.settings_offline_wifi_switch;
      SwitchCompat settingsOfflineWifiSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsOfflineWifiSwitch == null) {
        break missingId;
      }

      // This cast throws ClassCastException if bind is given a root that is not a ScrollView, even
      // when all ten children exist.
      return new FragmentOfflineBinding((ScrollView) rootView, settingsOfflineAllLayout,
          settingsOfflineAllSwitch, settingsOfflineAvailable, settingsOfflineAvailableLayout,
          settingsOfflineAvailableSize, settingsOfflineLayout, settingsOfflineVideosLayout,
          settingsOfflineVideosSwitch, settingsOfflineWifiLayout, settingsOfflineWifiSwitch);
    }
    // Example: if the first two IDs are found but settings_offline_available is not, id still
    // equals R.id.settings_offline_available, and getResourceName returns its full name in the
    // form package:id/settings_offline_available for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported with a NullPointerException rather than a null return, matching
    // the @NonNull fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
