/*
 * Wraps the root folder header layout, whose root is a ParallaxHeader; no child views are looked
 * up, so bind only checks and casts the root. inflate builds the layout and passes its root to
 * bind.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garnolin.android.R;
import com.garnolin.android.widgets.ParallaxHeader;

public final class FragmentRootFolderHeaderBinding implements ViewBinding {
  @NonNull
  private final ParallaxHeader rootView;

  @NonNull
  public final ParallaxHeader listHeader;

  private FragmentRootFolderHeaderBinding(@NonNull ParallaxHeader rootView,
      @NonNull ParallaxHeader listHeader) {
    this.rootView = rootView;
    this.listHeader = listHeader;
  }

  @Override
  @NonNull
  public ParallaxHeader getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRootFolderHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRootFolderHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_root_folder_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRootFolderHeaderBinding bind(@NonNull View rootView) {
    // An explicit null check takes the place of the missing-ID path used in the other bindings,
    // since there are no child lookups that could fail; a null root throws with the message
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // listHeader and the root are one object; a root of another class throws ClassCastException
    // here.
    ParallaxHeader listHeader = (ParallaxHeader) rootView;

    return new FragmentRootFolderHeaderBinding((ParallaxHeader) rootView, listHeader);
  }
}
