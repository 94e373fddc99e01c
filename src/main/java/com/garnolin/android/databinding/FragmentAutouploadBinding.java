/*
 * Binds the fragment_autoupload layout, a ScrollView holding rows of layouts, switches and texts,
 * to twenty typed fields. inflate builds the tree from the layout resource and hands its root to
 * bind, which resolves each field by id, one after another, in alphabetical order of the id names,
 * and only then calls the private constructor. A missing id stops binding at that point and raises
 * a NullPointerException naming it, so a returned binding has every field set. The constructor
 * parameters and the fields follow the same order as the lookups.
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

/**
 * A class implementing the {@link ViewBinding} used as a binding interface to access views in the parent layout.
 */
public final class FragmentAutouploadBinding implements ViewBinding {
  /**
   * Only set from the cast in bind, never by an id lookup; getRoot exposes it.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_battery_optimization}.
   */
  @NonNull
  public final RelativeLayout settingsAutouploadBatteryOptimization;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_battery_optimization_status}.
   */
  @NonNull
  public final TextView settingsAutouploadBatteryOptimizationStatus;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_charging_layout}.
   */
  @NonNull
  public final RelativeLayout settingsAutouploadChargingLayout;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_charging_switch}.
   */
  @NonNull
  public final SwitchCompat settingsAutouploadChargingSwitch;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_disable_battery_optimizations}.
   */
  @NonNull
  public final TextView settingsAutouploadDisableBatteryOptimizations;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_gallery_label}.
   */
  @NonNull
  public final TextView settingsAutouploadGalleryLabel;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_gallery_layout}.
   */
  @NonNull
  public final RelativeLayout settingsAutouploadGalleryLayout;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_gallery_name}.
   */
  @NonNull
  public final TextView settingsAutouploadGalleryName;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_layout}.
   */
  @NonNull
  public final LinearLayout settingsAutouploadLayout;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_raw_layout}.
   */
  @NonNull
  public final RelativeLayout settingsAutouploadRawLayout;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_raw_switch}.
   */
  @NonNull
  public final SwitchCompat settingsAutouploadRawSwitch;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_stats_layout}.
   */
  @NonNull
  public final RelativeLayout settingsAutouploadStatsLayout;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_stats_text}.
   */
  @NonNull
  public final TextView settingsAutouploadStatsText;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_stats_title}.
   */
  @NonNull
  public final TextView settingsAutouploadStatsTitle;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_toggle_layout}.
   */
  @NonNull
  public final RelativeLayout settingsAutouploadToggleLayout;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_toggle_switch}.
   */
  @NonNull
  public final SwitchCompat settingsAutouploadToggleSwitch;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_video_layout}.
   */
  @NonNull
  public final RelativeLayout settingsAutouploadVideoLayout;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_video_switch}.
   */
  @NonNull
  public final SwitchCompat settingsAutouploadVideoSwitch;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_wifi_layout}.
   */
  @NonNull
  public final RelativeLayout settingsAutouploadWifiLayout;

  /**
   * Field containing the view with the ID {@code @id/settings_autoupload_wifi_switch}.
   */
  @NonNull
  public final SwitchCompat settingsAutouploadWifiSwitch;

  /**
   * Only bind calls this, after all twenty lookups have returned non-null views, which is what the
   * non-null annotation on each parameter relies on.
   */
  private FragmentAutouploadBinding(@NonNull final ScrollView xmlRoot,
      @NonNull final RelativeLayout settingsAutouploadBatteryOptimization,
      @NonNull final TextView settingsAutouploadBatteryOptimizationStatus,
      @NonNull final RelativeLayout settingsAutouploadChargingLayout,
      @NonNull final SwitchCompat settingsAutouploadChargingSwitch,
      @NonNull final TextView settingsAutouploadDisableBatteryOptimizations,
      @NonNull final TextView settingsAutouploadGalleryLabel,
      @NonNull final RelativeLayout settingsAutouploadGalleryLayout,
      @NonNull final TextView settingsAutouploadGalleryName,
      @NonNull final LinearLayout settingsAutouploadLayout,
      @NonNull final RelativeLayout settingsAutouploadRawLayout,
      @NonNull final SwitchCompat settingsAutouploadRawSwitch,
      @NonNull final RelativeLayout settingsAutouploadStatsLayout,
      @NonNull final TextView settingsAutouploadStatsText,
      @NonNull final TextView settingsAutouploadStatsTitle,
      @NonNull final RelativeLayout settingsAutouploadToggleLayout,
      @NonNull final SwitchCompat settingsAutouploadToggleSwitch,
      @NonNull final RelativeLayout settingsAutouploadVideoLayout,
      @NonNull final SwitchCompat settingsAutouploadVideoSwitch,
      @NonNull final RelativeLayout settingsAutouploadWifiLayout,
      @NonNull final SwitchCompat settingsAutouploadWifiSwitch) {
    // Plain assignments: the binding keeps the very view objects found in the tree, so changes
    // made through these fields act on the live layout.
    this.rootView = xmlRoot;
    this.settingsAutouploadBatteryOptimization = settingsAutouploadBatteryOptimization;
    this.settingsAutouploadBatteryOptimizationStatus = settingsAutouploadBatteryOptimizationStatus;
    this.settingsAutouploadChargingLayout = settingsAutouploadChargingLayout;
    this.settingsAutouploadChargingSwitch = settingsAutouploadChargingSwitch;
    this.settingsAutouploadDisableBatteryOptimizations = settingsAutouploadDisableBatteryOptimizations;
    this.settingsAutouploadGalleryLabel = settingsAutouploadGalleryLabel;
    this.settingsAutouploadGalleryLayout = settingsAutouploadGalleryLayout;
    this.settingsAutouploadGalleryName = settingsAutouploadGalleryName;
    this.settingsAutouploadLayout = settingsAutouploadLayout;
    this.settingsAutouploadRawLayout = settingsAutouploadRawLayout;
    this.settingsAutouploadRawSwitch = settingsAutouploadRawSwitch;
    this.settingsAutouploadStatsLayout = settingsAutouploadStatsLayout;
    this.settingsAutouploadStatsText = settingsAutouploadStatsText;
    this.settingsAutouploadStatsTitle = settingsAutouploadStatsTitle;
    this.settingsAutouploadToggleLayout = settingsAutouploadToggleLayout;
    this.settingsAutouploadToggleSwitch = settingsAutouploadToggleSwitch;
    this.settingsAutouploadVideoLayout = settingsAutouploadVideoLayout;
    this.settingsAutouploadVideoSwitch = settingsAutouploadVideoSwitch;
    this.settingsAutouploadWifiLayout = settingsAutouploadWifiLayout;
    this.settingsAutouploadWifiSwitch = settingsAutouploadWifiSwitch;
  }

  /**
   * Returns the ScrollView bind was given, typed so callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return this.rootView;
  }

  @NonNull
  public static FragmentAutouploadBinding inflate(@NonNull final LayoutInflater inflater) {
    // With a null parent the inflater creates no layout params for the root, and the view comes
    // back unattached.
    return FragmentAutouploadBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAutouploadBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    // The third argument is false even when attachToRoot is true: root is used only for layout
    // params, the addView below does the attaching, and so bind always sees the inflated
    // ScrollView rather than the parent that inflate would return when attaching.
    final View root_ = inflater.inflate(R.layout.fragment_autoupload, root, false);
    // attachToRoot true with a null root fails here with NullPointerException, so callers asking
    // to attach must pass a parent.
    if (attachToRoot) {
      root.addView(root_);
    }
    return FragmentAutouploadBinding.bind(root_);
  }

  @NonNull
  public static FragmentAutouploadBinding bind(@NonNull final View rootView) {
    // Holds the id of the lookup in progress; it is read only after a break, when it names the
    // view that was missing.
    int id;
    missingId:
    {
      // With the lookups in alphabetical order of id names, the reported id is the alphabetically
      // first missing one; e.g. if both settings_autoupload_charging_switch and
      // settings_autoupload_wifi_switch are missing, the charging switch is reported and the wifi
      // lookup never runs.
      id = R.id.settings_autoupload_battery_optimization;
      // findChildViewById searches the views below rootView; its generic result is cast to
      // RelativeLayout at this assignment, so a view with this id of another class throws
      // ClassCastException, not the missing-view error.
      final RelativeLayout settingsAutouploadBatteryOptimization = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadBatteryOptimization == null) {
        break missingId;
      }

      // battery_optimization_status sorts right after battery_optimization, which is why it comes
      // second; a missing status text is reported only when the view before it was found.
      id = R.id.settings_autoupload_battery_optimization_status;
      final TextView settingsAutouploadBatteryOptimizationStatus = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadBatteryOptimizationStatus == null) {
        break missingId;
      }

      id = R.id.settings_autoupload_charging_layout;
      final RelativeLayout settingsAutouploadChargingLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadChargingLayout == null) {
        break missingId;
      }

      id = R.id.settings_autoupload_charging_switch;
      final SwitchCompat settingsAutouploadChargingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadChargingSwitch == null) {
        break missingId;
      }

      id = R.id.settings_autoupload_disable_battery_optimizations;
      final TextView settingsAutouploadDisableBatteryOptimizations = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadDisableBatteryOptimizations == null) {
        break missingId;
      }

      id = R.id.settings_autoupload_gallery_label;
      final TextView settingsAutouploadGalleryLabel = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadGalleryLabel == null) {
        break missingId;
      }

      id = R.id.settings_autoupload_gallery_layout;
      final RelativeLayout settingsAutouploadGalleryLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadGalleryLayout == null) {
        break missingId;
      }

      // The three gallery ids run label, layout, name; if only the name is absent, the first two
      // succeed and id ends as R.id.settings_autoupload_gallery_name.
      id = R.id.settings_autoupload_gallery_name;
      final TextView settingsAutouploadGalleryName = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadGalleryName == null) {
        break missingId;
      }

      // settings_autoupload_layout is a LinearLayout found below the ScrollView root, not the root
      // itself, so it goes through the same null check as the others.
      id = R.id.settings_autoupload_layout;
      final LinearLayout settingsAutouploadLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadLayout == null) {
        break missingId;
      }

      id = R.id.settings_autoupload_raw_layout;
      final RelativeLayout settingsAutouploadRawLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadRawLayout == null) {
        break missingId;
      }

      id = R.id.settings_autoupload_raw_switch;
      final SwitchCompat settingsAutouploadRawSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadRawSwitch == null) {
        break missingId;
      }

      // The three stats ids are checked layout, text, title, the sorted order, so a layout missing
      // both stats_text and stats_title reports stats_text.
      id = R.id.settings_autoupload_stats_layout;
      final RelativeLayout settingsAutouploadStatsLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadStatsLayout == null) {
        break missingId;
      }

      id = R.id.settings_autoupload_stats_text;
      final TextView settingsAutouploadStatsText = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadStatsText == null) {
        break missingId;
      }

      id = R.id.settings_autoupload_stats_title;
      final TextView settingsAutouploadStatsTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadStatsTitle == null) {
        break missingId;
      }

      // Each layout and switch, such as toggle_layout and toggle_switch, is checked as a separate
      // id; a layout that is present does not vouch for its switch.
      id = R.id.settings_autoupload_toggle_layout;
      final RelativeLayout settingsAutouploadToggleLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadToggleLayout == null) {
        break missingId;
      }

      id = R.id.settings_autoupload_toggle_switch;
      final SwitchCompat settingsAutouploadToggleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadToggleSwitch == null) {
        break missingId;
      }

      id = R.id.settings_autoupload_video_layout;
      final RelativeLayout settingsAutouploadVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadVideoLayout == null) {
        break missingId;
      }

      id = R.id.settings_autoupload_video_switch;
      final SwitchCompat settingsAutouploadVideoSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadVideoSwitch == null) {
        break missingId;
      }

      id = R.id.settings_autoupload_wifi_layout;
      final RelativeLayout settingsAutouploadWifiLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadWifiLayout == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all twenty children were found.
      id = R.id.settings_autoupload_wifi_switch;
      final SwitchCompat settingsAutouploadWifiSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutouploadWifiSwitch == null) {
        break missingId;
      }

      // The ScrollView cast runs only after every lookup passed, so a root of some other class
      // fails here with ClassCastException even though no id is missing.
      return new FragmentAutouploadBinding((ScrollView) rootView, settingsAutouploadBatteryOptimization,
          settingsAutouploadBatteryOptimizationStatus, settingsAutouploadChargingLayout, settingsAutouploadChargingSwitch,
          settingsAutouploadDisableBatteryOptimizations, settingsAutouploadGalleryLabel, settingsAutouploadGalleryLayout,
          settingsAutouploadGalleryName, settingsAutouploadLayout, settingsAutouploadRawLayout,
          settingsAutouploadRawSwitch, settingsAutouploadStatsLayout, settingsAutouploadStatsText,
          settingsAutouploadStatsTitle, settingsAutouploadToggleLayout, settingsAutouploadToggleSwitch,
          settingsAutouploadVideoLayout, settingsAutouploadVideoSwitch, settingsAutouploadWifiLayout,
          settingsAutouploadWifiSwitch);
    }
    // Reached only by a break. getResourceName turns the integer id into its full resource name
    // for the message, e.g. a missing stats_title yields the name of
    // R.id.settings_autoupload_stats_title after the fixed prefix.
    final String resourceName = rootView.getResources().getResourceName(id);
    // The views already found are discarded and no binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
