/*
 * Binds the photo stream layout, a FrameLayout root, to typed fields: a drag-select recycler view,
 * a swipe-refresh layout and two included empty-state layouts. inflate creates the layout and
 * passes its root to bind. bind finds each view, and for each included layout it hands the found
 * view to that layout's own binding class, so both sub-bindings are ready on return. Any missing
 * ID stops bind with a NullPointerException naming that ID.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;
import com.garnolin.android.widgets.DragSelectRecyclerView;

public final class FragmentPhotoStreamBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NothingAvailableBinding nothingAvailable;

  @NonNull
  public final NothingAvailable2Binding nothingAvailable2;

  @NonNull
  public final DragSelectRecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private FragmentPhotoStreamBinding(@NonNull FrameLayout rootView,
      @NonNull NothingAvailableBinding nothingAvailable,
      @NonNull NothingAvailable2Binding nothingAvailable2,
      @NonNull DragSelectRecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.nothingAvailable = nothingAvailable;
    this.nothingAvailable2 = nothingAvailable2;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoStreamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the code below so that bind always receives the inflated root itself.
    View root = inflater.inflate(R.layout.fragment_photo_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoStreamBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.nothingAvailable;
      // Included layouts are looked up as a plain View, because the type of their root is handled
      // by the nested binding's bind, which receives the view next.
      View nothingAvailable = ViewBindings.findChildViewById(rootView, id);
      if (nothingAvailable == null) {
        break missingId;
      }
      // Called only after the null check, so the nested bind always gets a real view; if it
      // throws, that exception passes straight out of this method.
      NothingAvailableBinding binding_nothingAvailable = NothingAvailableBinding.bind(nothingAvailable);

      id = R.id.nothingAvailable2;
      View nothingAvailable2 = ViewBindings.findChildViewById(rootView, id);
      if (nothingAvailable2 == null) {
        break missingId;
      }
      NothingAvailable2Binding binding_nothingAvailable2 = NothingAvailable2Binding.bind(nothingAvailable2);

      id = R.id.recyclerView;
      // DragSelectRecyclerView is a project widget; the unchecked generic assignment throws
      // ClassCastException if the view with this ID is of another class.
      DragSelectRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      return new FragmentPhotoStreamBinding((FrameLayout) rootView, binding_nothingAvailable,
          binding_nothingAvailable2, recyclerView, swipeRefresh);
    }
    // Example: if both included layouts are found but recyclerView is absent, id is
    // R.id.recyclerView at this point, so the message names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
