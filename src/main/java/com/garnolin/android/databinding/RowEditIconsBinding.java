/*
 * Binds the row_edit_icons layout, whose root is a ContentEditButtonHolder with delete and select
 * FrameLayouts beneath it. bind looks up the two children and stops at the first missing one with
 * a NullPointerException naming it. Otherwise it builds the binding from the two children and the
 * root.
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
import com.garnolin.android.widgets.ContentEditButtonHolder;

public final class RowEditIconsBinding implements ViewBinding {
  @NonNull
  private final ContentEditButtonHolder rootView;

  @NonNull
  public final FrameLayout editIconDelete;

  @NonNull
  public final FrameLayout editIconSelect;

  /**
   * Holds the root itself, the same object as rootView, typed as the custom holder.
   */
  @NonNull
  public final ContentEditButtonHolder editIcons;

  private RowEditIconsBinding(@NonNull ContentEditButtonHolder rootView,
      @NonNull FrameLayout editIconDelete, @NonNull FrameLayout editIconSelect,
      @NonNull ContentEditButtonHolder editIcons) {
    this.rootView = rootView;
    this.editIconDelete = editIconDelete;
    this.editIconSelect = editIconSelect;
    this.editIcons = editIcons;
  }

  @Override
  @NonNull
  public ContentEditButtonHolder getRoot() {
    return rootView;
  }

  @NonNull
  public static RowEditIconsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowEditIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the returned view is this layout's root, which bind casts.
    View root = inflater.inflate(R.layout.row_edit_icons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowEditIconsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If edit_icon_delete is missing, the break happens before id is reassigned, so the error
    // names edit_icon_delete and edit_icon_select is never searched.
    missingId: {
      id = R.id.edit_icon_delete;
      FrameLayout editIconDelete = ViewBindings.findChildViewById(rootView, id);
      if (editIconDelete == null) {
        break missingId;
      }

      id = R.id.edit_icon_select;
      FrameLayout editIconSelect = ViewBindings.findChildViewById(rootView, id);
      if (editIconSelect == null) {
        break missingId;
      }

      // Cast only after both children are found; a root of another type throws ClassCastException
      // instead of the missing-view error.
      ContentEditButtonHolder editIcons = (ContentEditButtonHolder) rootView;

      return new RowEditIconsBinding((ContentEditButtonHolder) rootView, editIconDelete,
          editIconSelect, editIcons);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
