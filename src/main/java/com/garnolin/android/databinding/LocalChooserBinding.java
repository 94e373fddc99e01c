/*
 * Wraps the views of the local_chooser layout: a FrameLayout root that also serves as viewLayout,
 * a FrameLayout for albums, an album RecyclerView and a DragSelectRecyclerView for images. Callers
 * either inflate the layout, which passes the new root to bind, or call bind on a view tree they
 * already have. bind looks up each child id in turn and builds the binding only when all three are
 * found. The first absent id ends the search and is named in a NullPointerException.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;
import com.garnolin.android.widgets.DragSelectRecyclerView;

@SuppressWarnings("ALL")
public final class LocalChooserBinding implements ViewBinding {
  /**
   * The root of the bound tree, returned by getRoot; it is the same object as viewLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout albumLayout;

  @NonNull
  public final RecyclerView albumRecyclerView;

  @NonNull
  public final DragSelectRecyclerView imageRecyclerView;

  @NonNull
  public final FrameLayout viewLayout;

  private LocalChooserBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout albumLayout,
      @NonNull RecyclerView albumRecyclerView,
      @NonNull DragSelectRecyclerView imageRecyclerView, @NonNull FrameLayout viewLayout) {
    this.rootView = rootView;
    this.albumLayout = albumLayout;
    this.albumRecyclerView = albumRecyclerView;
    this.imageRecyclerView = imageRecyclerView;
    this.viewLayout = viewLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocalChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while false keeps the
    // root detached so the attach step below happens only when asked; attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.local_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalChooserBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.albumLayout;
      FrameLayout albumLayout = ViewBindings.findChildViewById(rootView, id);
      if (albumLayout == null) {
        break missingId;
      }

      id = R.id.albumRecyclerView;
      RecyclerView albumRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (albumRecyclerView == null) {
        break missingId;
      }

      id = R.id.imageRecyclerView;
      DragSelectRecyclerView imageRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (imageRecyclerView == null) {
        break missingId;
      }

      // The root itself is the view layout, so a root that is not a FrameLayout fails this cast
      // with a ClassCastException, after all child lookups have passed.
      FrameLayout viewLayout = (FrameLayout) rootView;

      return new LocalChooserBinding((FrameLayout) rootView, albumLayout, albumRecyclerView,
          imageRecyclerView, viewLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
