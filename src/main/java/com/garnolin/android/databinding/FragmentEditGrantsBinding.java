/*
 * Inflates the grants-editing layout, or wraps an existing view of it, and keeps typed references
 * to its root and its single RecyclerView. Both inflate paths end in bind, which looks up the
 * child and throws a NullPointerException naming the ID when it is absent, so a binding instance
 * always holds non-null views.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;
import com.garnolin.android.widgets.IndentForStatusBarLinearLayout;

public final class FragmentEditGrantsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type is the concrete root class rather
   * than View.
   */
  @NonNull
  private final IndentForStatusBarLinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentEditGrantsBinding(@NonNull IndentForStatusBarLinearLayout rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public IndentForStatusBarLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditGrantsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditGrantsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view and returning the parent in its
    // place, while a given parent still supplies layout params. With attachToParent true the
    // parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_edit_grants, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditGrantsBinding bind(@NonNull View rootView) {
    // Each failed lookup records its ID so the exception can name the missing view.
    int id;
    missingId: {
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
      if (recyclerView == null) {
        id = R.id.recyclerView;
        break missingId;
      }
      return new FragmentEditGrantsBinding((IndentForStatusBarLinearLayout) rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
