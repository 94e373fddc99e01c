/*
 * Binds the intro_buttons layout, a LinearLayout holding three buttons that are exposed as fields.
 * The inflate overloads create the tree and delegate to bind, which finds each button by ID in
 * turn and stops at the first one that is absent. A caller keeps the returned object to reach the
 * buttons without searching the view tree again.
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

public final class IntroButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button introLogin;

  @NonNull
  public final Button introSearch;

  @NonNull
  public final Button introSignup;

  private IntroButtonsBinding(@NonNull LinearLayout rootView, @NonNull Button introLogin,
      @NonNull Button introSearch, @NonNull Button introSignup) {
    this.rootView = rootView;
    this.introLogin = introLogin;
    this.introSearch = introSearch;
    this.introSignup = introSignup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; the manual addView keeps the returned view
    // the LinearLayout root.
    View root = inflater.inflate(R.layout.intro_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroButtonsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run login, then search, then signup. If both search and signup are missing, only
    // intro_search is reported, because the block is left at the first null.
    missingId: {
      id = R.id.intro_login;
      Button introLogin = ViewBindings.findChildViewById(rootView, id);
      if (introLogin == null) {
        break missingId;
      }

      id = R.id.intro_search;
      Button introSearch = ViewBindings.findChildViewById(rootView, id);
      if (introSearch == null) {
        break missingId;
      }

      id = R.id.intro_signup;
      Button introSignup = ViewBindings.findChildViewById(rootView, id);
      if (introSignup == null) {
        break missingId;
      }

      // The root is reached only after all three buttons are found. The cast throws
      // ClassCastException if the layout root is not a LinearLayout.
      return new IntroButtonsBinding((LinearLayout) rootView, introLogin, introSearch, introSignup);
    }
    // A missing view is reported as a NullPointerException whose message is the fixed prefix
    // followed by the resource name of the ID that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
