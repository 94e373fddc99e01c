/*
 * Binds the unread_preference_icon layout, exposing only its LinearLayout root. No children are
 * looked up; bind rejects a null root and casts it, and callers reach any inner views through
 * getRoot.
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

public final class UnreadPreferenceIconBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private UnreadPreferenceIconBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnreadPreferenceIconBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnreadPreferenceIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root because attach is false; attachToParent true with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.unread_preference_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnreadPreferenceIconBinding bind(@NonNull View rootView) {
    // A null root would pass the cast unchecked, so it is rejected here instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a LinearLayout.
    return new UnreadPreferenceIconBinding((LinearLayout) rootView);
  }
}
