/*
 * Binds the node_help_buttons layout, a linear layout with a confirm button and a later button.
 * The inflate methods build the view and delegate to bind, which requires both buttons to be
 * present under the root before it creates the binding.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class NodeHelpButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button welcomeConfirm;

  @NonNull
  public final Button welcomeLater;

  private NodeHelpButtonsBinding(@NonNull LinearLayout rootView,
      @NonNull Button welcomeConfirm, @NonNull Button welcomeLater) {
    this.rootView = rootView;
    this.welcomeConfirm = welcomeConfirm;
    this.welcomeLater = welcomeLater;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NodeHelpButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NodeHelpButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; a true attachToParent then adds the view itself, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.node_help_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NodeHelpButtonsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Checked before welcomeLater, so when neither button exists the message names
      // welcome_confirm.
      Button welcomeConfirm = ViewBindings.findChildViewById(rootView, R.id.welcome_confirm);
      if (welcomeConfirm == null) {
        id = R.id.welcome_confirm;
        break missingId;
      }

      Button welcomeLater = ViewBindings.findChildViewById(rootView, R.id.welcome_later);
      if (welcomeLater == null) {
        id = R.id.welcome_later;
        break missingId;
      }

      // ClassCastException here if the root is not a LinearLayout; the missing-button checks above
      // have already passed by this point.
      return new NodeHelpButtonsBinding((LinearLayout) rootView, welcomeConfirm, welcomeLater);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the absence as a NullPointerException that carries the resource name, rather than
    // returning a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
