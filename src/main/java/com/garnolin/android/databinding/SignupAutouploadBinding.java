/*
 * Binds the signup_autoupload layout, a LinearLayout root with a continue button. bind finds the
 * button by ID and then exposes the root a second time as signupAutouploadLayout. When the button
 * is absent it throws a NullPointerException naming signup_autoupload_continue.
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

public final class SignupAutouploadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button signupAutouploadContinue;

  /**
   * Same object as rootView; both come from the one root cast in bind.
   */
  @NonNull
  public final LinearLayout signupAutouploadLayout;

  private SignupAutouploadBinding(@NonNull LinearLayout rootView,
      @NonNull Button signupAutouploadContinue, @NonNull LinearLayout signupAutouploadLayout) {
    this.rootView = rootView;
    this.signupAutouploadContinue = signupAutouploadContinue;
    this.signupAutouploadLayout = signupAutouploadLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignupAutouploadBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is detached, and its root has no LayoutParams from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignupAutouploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.signup_autoupload, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, since addView is called on it
      // unchecked.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignupAutouploadBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.signup_autoupload_continue;
      Button signupAutouploadContinue = ViewBindings.findChildViewById(rootView, id);
      if (signupAutouploadContinue == null) {
        break missingId;
      }

      // The cast runs after the button is found, so a root that is not a LinearLayout throws
      // ClassCastException rather than the missing-view error.
      LinearLayout signupAutouploadLayout = (LinearLayout) rootView;

      return new SignupAutouploadBinding((LinearLayout) rootView, signupAutouploadContinue,
          signupAutouploadLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
