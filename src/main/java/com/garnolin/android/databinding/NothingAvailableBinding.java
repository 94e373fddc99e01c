/*
 * Binds the nothing_available layout: a linear layout with a button, an icon and an included login
 * section that has its own binding. bind resolves the button and icon, then finds the included
 * view and hands it to NothingAvailableLoginBinding.bind, so a failure inside the included section
 * comes out of that nested call. The resulting object exposes the nested binding rather than the
 * raw included view.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class NothingAvailableBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout nothingAvailable;

  @NonNull
  public final Button nothingAvailableButton;

  @NonNull
  public final ImageView nothingAvailableIcon;

  /**
   * Nested binding whose root is the view found under nothingAvailableLogin; its own fields give
   * access to the login and signup buttons.
   */
  @NonNull
  public final NothingAvailableLoginBinding nothingAvailableLogin;

  private NothingAvailableBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout nothingAvailable, @NonNull Button nothingAvailableButton,
      @NonNull ImageView nothingAvailableIcon,
      @NonNull NothingAvailableLoginBinding nothingAvailableLogin) {
    this.rootView = rootView;
    this.nothingAvailable = nothingAvailable;
    this.nothingAvailableButton = nothingAvailableButton;
    this.nothingAvailableIcon = nothingAvailableIcon;
    this.nothingAvailableLogin = nothingAvailableLogin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NothingAvailableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NothingAvailableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nothing_available, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NothingAvailableBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The cast comes first, so a root of the wrong type fails with ClassCastException before any
      // child is looked up.
      LinearLayout nothingAvailable = (LinearLayout) rootView;

      Button nothingAvailableButton = ViewBindings.findChildViewById(rootView, R.id.nothingAvailableButton);
      if (nothingAvailableButton == null) {
        id = R.id.nothingAvailableButton;
        break missingId;
      }

      ImageView nothingAvailableIcon = ViewBindings.findChildViewById(rootView, R.id.nothingAvailableIcon);
      if (nothingAvailableIcon == null) {
        id = R.id.nothingAvailableIcon;
        break missingId;
      }

      // Held as a plain View because only its existence is checked here; its type is enforced by
      // the nested bind.
      View nothingAvailableLogin = ViewBindings.findChildViewById(rootView, R.id.nothingAvailableLogin);
      if (nothingAvailableLogin == null) {
        id = R.id.nothingAvailableLogin;
        break missingId;
      }
      // Throws its own NullPointerException if the included section lacks its buttons, naming
      // button_login or button_signup instead of an id of this layout.
      NothingAvailableLoginBinding binding_nothingAvailableLogin = NothingAvailableLoginBinding.bind(nothingAvailableLogin);

      return new NothingAvailableBinding((LinearLayout) rootView, nothingAvailable,
          nothingAvailableButton, nothingAvailableIcon, binding_nothingAvailableLogin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
