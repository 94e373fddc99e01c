/*
 * Binds the sort dialog layout, which holds two text fields for sort method and direction, each
 * inside a Material TextInputLayout. inflate builds fragment_dialog_sort and calls bind. bind
 * looks up the direction field, the direction layout, the method field and the method layout in
 * that order, and stops at the first one that is absent. Callers get both each inner field and the
 * TextInputLayout around it.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.garnolin.android.R;

public final class FragmentDialogSortBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText nodeSortDirection;

  /**
   * Kept alongside nodeSortDirection because the field and its TextInputLayout are separate views
   * with separate IDs; bind succeeds only if both exist.
   */
  @NonNull
  public final TextInputLayout nodeSortDirectionLayout;

  @NonNull
  public final EditText nodeSortMethod;

  @NonNull
  public final TextInputLayout nodeSortMethodLayout;

  private FragmentDialogSortBinding(@NonNull LinearLayout rootView,
      @NonNull EditText nodeSortDirection,
      @NonNull TextInputLayout nodeSortDirectionLayout, @NonNull EditText nodeSortMethod,
      @NonNull TextInputLayout nodeSortMethodLayout) {
    this.rootView = rootView;
    this.nodeSortDirection = nodeSortDirection;
    this.nodeSortDirectionLayout = nodeSortDirectionLayout;
    this.nodeSortMethod = nodeSortMethod;
    this.nodeSortMethodLayout = nodeSortMethodLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogSortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dialog_sort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogSortBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID for the error below.
    int id;
    // Lookups stop at the first failure. If node_sort_method and node_sort_method_layout are both
    // absent, the error names only node_sort_method, and the second one surfaces only after the
    // first is present.
    missingId: {
      id = R.id.node_sort_direction;
      EditText nodeSortDirection = ViewBindings.findChildViewById(rootView, id);
      if (nodeSortDirection == null) {
        break missingId;
      }

      id = R.id.node_sort_direction_layout;
      TextInputLayout nodeSortDirectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (nodeSortDirectionLayout == null) {
        break missingId;
      }

      id = R.id.node_sort_method;
      EditText nodeSortMethod = ViewBindings.findChildViewById(rootView, id);
      if (nodeSortMethod == null) {
        break missingId;
      }

      id = R.id.node_sort_method_layout;
      TextInputLayout nodeSortMethodLayout = ViewBindings.findChildViewById(rootView, id);
      if (nodeSortMethodLayout == null) {
        break missingId;
      }

      // The root cast comes last, so a root of the wrong type is detected only after all four
      // children were found.
      return new FragmentDialogSortBinding((LinearLayout) rootView, nodeSortDirection,
          nodeSortDirectionLayout, nodeSortMethod, nodeSortMethodLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
