/*
 * Binds the TV photo stream header layout, whose only bound view is its LinearLayout root. inflate
 * creates the view from that resource, optionally adds it to a parent, and hands it to bind. bind
 * wraps the root without any child lookup, so it cannot fail for a missing view.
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

public final class FragmentTvPhotoStreamHeaderBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  /**
   * The header container; this is the layout's root view itself.
   */
  @NonNull
  public final LinearLayout tvHeader;

  private FragmentTvPhotoStreamHeaderBinding(
      @NonNull LinearLayout rootView,
      @NonNull LinearLayout tvHeader) {
    this.rootView = rootView;
    this.tvHeader = tvHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTvPhotoStreamHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTvPhotoStreamHeaderBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // A non-null parent only supplies layout params here. attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.fragment_tv_photo_stream_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTvPhotoStreamHeaderBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Both fields receive the same root cast to LinearLayout; a root of any other type throws
    // ClassCastException.
    LinearLayout tvHeader = (LinearLayout) rootView;
    return new FragmentTvPhotoStreamHeaderBinding((LinearLayout) rootView, tvHeader);
  }
}
