/*
 * Binds the settings_offline layout, which has no children with IDs, so the binding holds nothing
 * but the IndentForStatusBarLinearLayout root.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garnolin.android.R;
import com.garnolin.android.widgets.IndentForStatusBarLinearLayout;

public final class SettingsOfflineBinding implements ViewBinding {
  @NonNull
  private final IndentForStatusBarLinearLayout rootView;

  private SettingsOfflineBinding(@NonNull IndentForStatusBarLinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public IndentForStatusBarLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsOfflineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsOfflineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so bind is handed the layout root even when a parent is
    // given.
    View root = inflater.inflate(R.layout.settings_offline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsOfflineBinding bind(@NonNull View rootView) {
    // No lookups means no ID to report, so a null root fails with a NullPointerException naming
    // the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not an IndentForStatusBarLinearLayout.
    return new SettingsOfflineBinding((IndentForStatusBarLinearLayout) rootView);
  }
}
