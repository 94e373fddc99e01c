/*
 * Gives typed access to the signup_fullname layout: its LinearLayout root, a next button, a
 * subtitle and a terms text. The inflate overloads inflate the resource and delegate to bind. bind
 * casts the root first and then resolves the three children by id. A missing child makes it throw
 * a NullPointerException that names that child's resource id.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class SignupFullnameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same view as rootView, filled from the root cast rather than by id.
   */
  @NonNull
  public final LinearLayout signupFullnameLayout;

  @NonNull
  public final Button signupFullnameNext;

  @NonNull
  public final TextView signupFullnameSubtitle;

  @NonNull
  public final TextView signupFullnameTerms;

  private SignupFullnameBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout signupFullnameLayout, @NonNull Button signupFullnameNext,
      @NonNull TextView signupFullnameSubtitle, @NonNull TextView signupFullnameTerms) {
    this.rootView = rootView;
    this.signupFullnameLayout = signupFullnameLayout;
    this.signupFullnameNext = signupFullnameNext;
    this.signupFullnameSubtitle = signupFullnameSubtitle;
    this.signupFullnameTerms = signupFullnameTerms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignupFullnameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignupFullnameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params; attaching is done separately below.
    View root = inflater.inflate(R.layout.signup_fullname, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignupFullnameBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast comes before any id is assigned, which is safe because id is read only after a
      // break, and each break follows an assignment. A root of the wrong type fails here with
      // ClassCastException.
      LinearLayout signupFullnameLayout = (LinearLayout) rootView;

      // Lookups run in a fixed order, so with both the button and the subtitle missing, the
      // message names signup_fullname_next.
      id = R.id.signup_fullname_next;
      Button signupFullnameNext = ViewBindings.findChildViewById(rootView, id);
      if (signupFullnameNext == null) {
        break missingId;
      }

      id = R.id.signup_fullname_subtitle;
      TextView signupFullnameSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (signupFullnameSubtitle == null) {
        break missingId;
      }

      id = R.id.signup_fullname_terms;
      TextView signupFullnameTerms = ViewBindings.findChildViewById(rootView, id);
      if (signupFullnameTerms == null) {
        break missingId;
      }

      return new SignupFullnameBinding((LinearLayout) rootView, signupFullnameLayout,
          signupFullnameNext, signupFullnameSubtitle, signupFullnameTerms);
    }
    // id holds the id whose lookup returned null, and getResourceName expands it into a readable
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
