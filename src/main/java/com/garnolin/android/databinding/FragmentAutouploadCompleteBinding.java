/*
 * Binds the fragment_autoupload_complete layout, whose only bound view is its root of the
 * IndentForStatusBarFrameLayout type; with no child ids to look up, bind reduces to a null check
 * and a cast.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garnolin.android.R;
import com.garnolin.android.widgets.IndentForStatusBarFrameLayout;

/**
 * A class implementing the {@link ViewBinding} used as a binding interface to access views in the parent layout.
 */
public final class FragmentAutouploadCompleteBinding implements ViewBinding {
  @NonNull
  private final IndentForStatusBarFrameLayout rootView;

  private FragmentAutouploadCompleteBinding(
      @NonNull final IndentForStatusBarFrameLayout xmlRoot) {
    this.rootView = xmlRoot;
  }

  @Override
  @NonNull
  public IndentForStatusBarFrameLayout getRoot() {
    return this.rootView;
  }

  @NonNull
  public static FragmentAutouploadCompleteBinding inflate(@NonNull final LayoutInflater inflater) {
    return FragmentAutouploadCompleteBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAutouploadCompleteBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    // The inflater gets false so the inflated root, not the parent, reaches bind; it is added to
    // root afterwards only on request.
    final View root_ = inflater.inflate(R.layout.fragment_autoupload_complete, root, false);
    if (attachToRoot) {
      root.addView(root_);
    }
    return FragmentAutouploadCompleteBinding.bind(root_);
  }

  @NonNull
  public static FragmentAutouploadCompleteBinding bind(@NonNull final View rootView) {
    // With no lookups there is no id to report, so a null view is rejected with the parameter name
    // as message; a non-null view of another class fails at the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentAutouploadCompleteBinding((IndentForStatusBarFrameLayout) rootView);
  }
}
