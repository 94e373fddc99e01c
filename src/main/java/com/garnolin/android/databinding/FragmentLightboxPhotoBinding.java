/*
 * Wraps the fragment_lightbox_photo layout, whose only bound view is its FrameLayout root. inflate
 * builds the tree and calls bind. bind checks for null and stores the same root both as rootView
 * and as frameLayout. No descendants are looked up, so bind fails only on a null root or a root
 * that is not a FrameLayout.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garnolin.android.R;

public final class FragmentLightboxPhotoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  private FragmentLightboxPhotoBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout frameLayout) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLightboxPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLightboxPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_lightbox_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLightboxPhotoBinding bind(@NonNull View rootView) {
    // With no lookups to fail, this explicit check is what reports a null root, using the
    // parameter name as its message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout frameLayout = (FrameLayout) rootView;

    return new FragmentLightboxPhotoBinding((FrameLayout) rootView, frameLayout);
  }
}
