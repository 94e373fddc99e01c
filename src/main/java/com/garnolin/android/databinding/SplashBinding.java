/*
 * Binds the splash layout, which has a LinearLayout root and no child views referenced by id. bind
 * does no lookups; it rejects a null root and exposes the root both through getRoot and as
 * splashLayout.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garnolin.android.R;

public final class SplashBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout splashLayout;

  private SplashBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout splashLayout) {
    this.rootView = rootView;
    this.splashLayout = splashLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach false keeps the returned view as the layout root; a true attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    // Without this check, casting null would pass and the binding would store null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a LinearLayout.
    LinearLayout splashLayout = (LinearLayout) rootView;

    return new SplashBinding((LinearLayout) rootView, splashLayout);
  }
}
