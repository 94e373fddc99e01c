/*
 * Inflates or wraps a browse layout whose root is a FrameLayout containing a
 * DragSelectRecyclerView. bind finds that one child by R.id.recyclerView and then either returns
 * the binding or throws a NullPointerException naming the ID.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;
import com.garnolin.android.widgets.DragSelectRecyclerView;

public final class FragmentEditableBrowseBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as DragSelectRecyclerView, so a view of another class under this ID fails the assignment
   * in bind with a ClassCastException. The grants binding uses the same ID but types it as
   * RecyclerView.
   */
  @NonNull
  public final DragSelectRecyclerView recyclerView;

  private FragmentEditableBrowseBinding(@NonNull FrameLayout rootView,
      @NonNull DragSelectRecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditableBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditableBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot true would make the inflater return the parent, not the layout's
    // root. Attaching is therefore done by hand, so bind always gets the inflated view.
    View root = inflater.inflate(R.layout.fragment_editable_browse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditableBrowseBinding bind(@NonNull View rootView) {
    // Each failed lookup records its ID so the exception can name the missing view.
    int id;
    missingId: {
      DragSelectRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
      if (recyclerView == null) {
        id = R.id.recyclerView;
        break missingId;
      }
      return new FragmentEditableBrowseBinding((FrameLayout) rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
