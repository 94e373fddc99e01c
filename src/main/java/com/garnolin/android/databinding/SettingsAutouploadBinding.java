/*
 * Binds the settings_autoupload layout, whose root is an IndentForStatusBarFrameLayout holding a
 * continue button. bind looks up the button and builds the binding if it is found; otherwise it
 * throws a NullPointerException naming continue_button.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;
import com.garnolin.android.widgets.IndentForStatusBarFrameLayout;

public final class SettingsAutouploadBinding implements ViewBinding {
  @NonNull
  private final IndentForStatusBarFrameLayout rootView;

  @NonNull
  public final Button continueButton;

  private SettingsAutouploadBinding(@NonNull IndentForStatusBarFrameLayout rootView,
      @NonNull Button continueButton) {
    this.rootView = rootView;
    this.continueButton = continueButton;
  }

  @Override
  @NonNull
  public IndentForStatusBarFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsAutouploadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsAutouploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies LayoutParams for the root without attaching it, so bind
    // always receives the layout root.
    View root = inflater.inflate(R.layout.settings_autoupload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsAutouploadBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.continue_button;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      // The root is cast to the custom frame layout type only after the button lookup; any other
      // root type throws ClassCastException here.
      return new SettingsAutouploadBinding((IndentForStatusBarFrameLayout) rootView, continueButton);
    }
    // Only continue_button can be missing, so id always holds it when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
