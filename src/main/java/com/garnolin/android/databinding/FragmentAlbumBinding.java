/*
 * Binds the fragment_album layout, whose root is a FrameLayout, to typed fields for a button, a
 * toolbar, a drag-select list, a swipe-refresh container and a top scrim. inflate creates the tree
 * and passes its root to bind. bind resolves the five children by id in a fixed order and either
 * builds the binding or throws for the first id that is missing, so a returned binding never holds
 * a null field.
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

/**
 * A class implementing the {@link ViewBinding} used as a binding interface to access views in the parent layout.
 */
public final class FragmentAlbumBinding implements ViewBinding {
  /**
   * Not looked up by id: bind casts the view it was given, so this is whatever root inflate
   * produced or the caller passed.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Field containing the view with the ID {@code @id/chooserButton}.
   */
  @NonNull
  public final Button chooserButton;

  /**
   * Field containing the view with the ID {@code @id/multiselectToolbar}.
   */
  @NonNull
  public final Toolbar multiselectToolbar;

  /**
   * Field containing the view with the ID {@code @id/recyclerView}.
   */
  @NonNull
  public final DragSelectRecyclerView recyclerView;

  /**
   * Field containing the view with the ID {@code @id/swipeRefresh}.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Field containing the view with the ID {@code @id/topScrim}.
   */
  @NonNull
  public final LinearLayout topScrim;

  /**
   * Only bind calls this, after every lookup has succeeded, which is what the non-null field
   * declarations rely on.
   */
  private FragmentAlbumBinding(@NonNull final FrameLayout xmlRoot,
      @NonNull final Button chooserButton, @NonNull final Toolbar multiselectToolbar,
      @NonNull final DragSelectRecyclerView recyclerView,
      @NonNull final SwipeRefreshLayout swipeRefresh, @NonNull final LinearLayout topScrim) {
    this.rootView = xmlRoot;
    this.chooserButton = chooserButton;
    this.multiselectToolbar = multiselectToolbar;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.topScrim = topScrim;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return this.rootView;
  }

  @NonNull
  public static FragmentAlbumBinding inflate(@NonNull final LayoutInflater inflater) {
    return FragmentAlbumBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlbumBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    // Passing root with false lets the FrameLayout take layout params from the parent without
    // being added yet; the add happens below only when asked, and then root must not be null.
    final View root_ = inflater.inflate(R.layout.fragment_album, root, false);
    if (attachToRoot) {
      root.addView(root_);
    }
    return FragmentAlbumBinding.bind(root_);
  }

  @NonNull
  public static FragmentAlbumBinding bind(@NonNull final View rootView) {
    int id;
    // The labelled block is a single exit for failed lookups: each break jumps past the return to
    // the exception, and id keeps the value that failed.
    missingId:
    {
      id = R.id.chooserButton;
      final Button chooserButton = ViewBindings.findChildViewById(rootView, id);
      if (chooserButton == null) {
        break missingId;
      }

      id = R.id.multiselectToolbar;
      final Toolbar multiselectToolbar = ViewBindings.findChildViewById(rootView, id);
      if (multiselectToolbar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      // findChildViewById is generic, so its result is cast to the declared type at this
      // assignment; a view with this id but another class throws ClassCastException instead of the
      // missing-view error.
      final DragSelectRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      final SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.topScrim;
      final LinearLayout topScrim = ViewBindings.findChildViewById(rootView, id);
      if (topScrim == null) {
        break missingId;
      }

      // The root cast happens last, only once all five children were found.
      return new FragmentAlbumBinding((FrameLayout) rootView, chooserButton, multiselectToolbar,
          recyclerView, swipeRefresh, topScrim);
    }
    final String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
