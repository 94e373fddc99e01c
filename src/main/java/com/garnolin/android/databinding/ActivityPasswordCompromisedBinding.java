/*
 * Holds the root and the one PortalView of the activity_password_compromised layout; either
 * inflate overload creates the view tree and passes it to bind, which finds the portal by its ID,
 * fails fast with a NullPointerException naming that ID if it is absent, and otherwise returns an
 * instance whose fields give direct access to both views.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

import io.ionic.portals.PortalView;

public final class ActivityPasswordCompromisedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PortalView passwordCompromisedPortal;

  private ActivityPasswordCompromisedBinding(@NonNull ConstraintLayout rootView,
      @NonNull PortalView passwordCompromisedPortal) {
    this.rootView = rootView;
    this.passwordCompromisedPortal = passwordCompromisedPortal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPasswordCompromisedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPasswordCompromisedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_password_compromised, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPasswordCompromisedBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required view was not found.
    int id;
    missingId: {
      id = R.id.password_compromised_portal;
      PortalView passwordCompromisedPortal = ViewBindings.findChildViewById(rootView, id);
      if (passwordCompromisedPortal == null) {
        break missingId;
      }

      // This cast assumes the inflated root is a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ActivityPasswordCompromisedBinding((ConstraintLayout) rootView,
          passwordCompromisedPortal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
