/*
 * Binds the sort and filter screen to typed fields. inflate builds the tree from
 * R.layout.activity_sort_filter, adds it to a parent only when asked, and passes the root to bind.
 * bind resolves four EditText fields, each with its own TextInputLayout field, a clear button for
 * the date, and a LinearLayout by id. The NestedScrollView root fills both getRoot and
 * sortFilterScrollview. The first id that cannot be found ends binding with an exception naming
 * it.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.garnolin.android.R;

public final class ActivitySortFilterBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final EditText contentType;

  /**
   * Each EditText field has a TextInputLayout field beside it, and bind looks up each of the two
   * separately by its own id.
   */
  @NonNull
  public final TextInputLayout contentTypeLayout;

  @NonNull
  public final EditText filterDate;

  @NonNull
  public final ImageButton filterDateClear;

  @NonNull
  public final TextInputLayout filterDateLayout;

  @NonNull
  public final EditText sortDirection;

  @NonNull
  public final TextInputLayout sortDirectionLayout;

  @NonNull
  public final LinearLayout sortFilterLayout;

  /**
   * The same object as the root: bind fills it from the cast rootView, not by an id lookup.
   */
  @NonNull
  public final NestedScrollView sortFilterScrollview;

  @NonNull
  public final EditText sortMethod;

  @NonNull
  public final TextInputLayout sortMethodLayout;

  private ActivitySortFilterBinding(@NonNull NestedScrollView rootView,
      @NonNull EditText contentType, @NonNull TextInputLayout contentTypeLayout,
      @NonNull EditText filterDate, @NonNull ImageButton filterDateClear,
      @NonNull TextInputLayout filterDateLayout, @NonNull EditText sortDirection,
      @NonNull TextInputLayout sortDirectionLayout, @NonNull LinearLayout sortFilterLayout,
      @NonNull NestedScrollView sortFilterScrollview, @NonNull EditText sortMethod,
      @NonNull TextInputLayout sortMethodLayout) {
    this.rootView = rootView;
    this.contentType = contentType;
    this.contentTypeLayout = contentTypeLayout;
    this.filterDate = filterDate;
    this.filterDateClear = filterDateClear;
    this.filterDateLayout = filterDateLayout;
    this.sortDirection = sortDirection;
    this.sortDirectionLayout = sortDirectionLayout;
    this.sortFilterLayout = sortFilterLayout;
    this.sortFilterScrollview = sortFilterScrollview;
    this.sortMethod = sortMethod;
    this.sortMethodLayout = sortMethodLayout;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySortFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySortFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only supplies layout params; with attachToParent
    // true, addView attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_sort_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySortFilterBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error path with the id that was not found.
    int id;
    missingId: {
      // Ten lookups run in field order and stop at the first miss; if filter_date and sort_method
      // are both absent, the message names filter_date.
      id = R.id.content_type;
      EditText contentType = ViewBindings.findChildViewById(rootView, id);
      if (contentType == null) {
        break missingId;
      }

      id = R.id.content_type_layout;
      TextInputLayout contentTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentTypeLayout == null) {
        break missingId;
      }

      id = R.id.filter_date;
      EditText filterDate = ViewBindings.findChildViewById(rootView, id);
      if (filterDate == null) {
        break missingId;
      }

      id = R.id.filter_date_clear;
      ImageButton filterDateClear = ViewBindings.findChildViewById(rootView, id);
      if (filterDateClear == null) {
        break missingId;
      }

      id = R.id.filter_date_layout;
      TextInputLayout filterDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterDateLayout == null) {
        break missingId;
      }

      id = R.id.sort_direction;
      EditText sortDirection = ViewBindings.findChildViewById(rootView, id);
      if (sortDirection == null) {
        break missingId;
      }

      id = R.id.sort_direction_layout;
      TextInputLayout sortDirectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (sortDirectionLayout == null) {
        break missingId;
      }

      id = R.id.sort_filter_layout;
      LinearLayout sortFilterLayout = ViewBindings.findChildViewById(rootView, id);
      if (sortFilterLayout == null) {
        break missingId;
      }

      // The cast sits between lookups, so its order matters: a root of another type with all
      // children present passes the first eight lookups and then throws ClassCastException here. A
      // missing earlier id is reported first instead.
      NestedScrollView sortFilterScrollview = (NestedScrollView) rootView;

      id = R.id.sort_method;
      EditText sortMethod = ViewBindings.findChildViewById(rootView, id);
      if (sortMethod == null) {
        break missingId;
      }

      id = R.id.sort_method_layout;
      TextInputLayout sortMethodLayout = ViewBindings.findChildViewById(rootView, id);
      if (sortMethodLayout == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView for getRoot and once as sortFilterScrollview,
      // so both fields refer to one view.
      return new ActivitySortFilterBinding((NestedScrollView) rootView, contentType,
          contentTypeLayout, filterDate, filterDateClear, filterDateLayout, sortDirection,
          sortDirectionLayout, sortFilterLayout, sortFilterScrollview, sortMethod, sortMethodLayout);
    }
    // The int id becomes its package:type/name resource name, so the exception names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
