/*
 * Inflates or wraps the folder browse screen: a FrameLayout root holding a chooser button, a
 * multiselect Toolbar, a SwipeRefreshLayout, a DragSelectRecyclerView and a top scrim. bind looks
 * up the five children in alphabetical ID order, takes the root itself as frameLayout, and throws
 * a NullPointerException naming the first ID that is absent. A finished binding therefore holds
 * every view non-null, and frameLayout and getRoot return the same object.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;
import com.garnolin.android.widgets.DragSelectRecyclerView;

public final class FragmentFolderBrowseBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button chooserButton;

  /**
   * The same instance as rootView; it is not looked up by ID.
   */
  @NonNull
  public final FrameLayout frameLayout;

  /**
   * The AppCompat Toolbar class, so a platform android.widget.Toolbar under this ID would fail the
   * assignment in bind.
   */
  @NonNull
  public final Toolbar multiselectToolbar;

  @NonNull
  public final DragSelectRecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final LinearLayout topScrim;

  private FragmentFolderBrowseBinding(@NonNull FrameLayout rootView,
      @NonNull Button chooserButton, @NonNull FrameLayout frameLayout,
      @NonNull Toolbar multiselectToolbar, @NonNull DragSelectRecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull LinearLayout topScrim) {
    this.rootView = rootView;
    this.chooserButton = chooserButton;
    this.frameLayout = frameLayout;
    this.multiselectToolbar = multiselectToolbar;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.topScrim = topScrim;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFolderBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the root are dropped, so callers that know the
    // container should pass it to the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFolderBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_folder_browse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFolderBrowseBinding bind(@NonNull View rootView) {
    // Each failed lookup records its ID so the exception can name the missing view.
    int id;
    missingId: {
      Button chooserButton = ViewBindings.findChildViewById(rootView, R.id.chooserButton);
      if (chooserButton == null) {
        id = R.id.chooserButton;
        break missingId;
      }
      // The cast happens before the remaining lookups. A root that is not a FrameLayout fails here
      // with a ClassCastException even when multiselectToolbar or later views are also missing,
      // but only once chooserButton has been found.
      FrameLayout frameLayout = (FrameLayout) rootView;
      Toolbar multiselectToolbar = ViewBindings.findChildViewById(rootView, R.id.multiselectToolbar);
      if (multiselectToolbar == null) {
        id = R.id.multiselectToolbar;
        break missingId;
      }
      DragSelectRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
      if (recyclerView == null) {
        id = R.id.recyclerView;
        break missingId;
      }
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, R.id.swipeRefresh);
      if (swipeRefresh == null) {
        id = R.id.swipeRefresh;
        break missingId;
      }
      LinearLayout topScrim = ViewBindings.findChildViewById(rootView, R.id.topScrim);
      if (topScrim == null) {
        id = R.id.topScrim;
        break missingId;
      }
      return new FragmentFolderBrowseBinding((FrameLayout) rootView, chooserButton, frameLayout,
          multiselectToolbar, recyclerView, swipeRefresh, topScrim);
    }
    // For example, with chooserButton and multiselectToolbar found but recyclerView absent, the
    // message names an ID ending in id/recyclerView, and swipeRefresh and topScrim are never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
