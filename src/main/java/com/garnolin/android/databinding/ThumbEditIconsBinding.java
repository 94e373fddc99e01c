/*
 * Binds the thumb_edit_icons layout, whose root is the app's ContentEditButtonHolder containing
 * delete and select icon frames. bind looks up the two frames by id, then takes the root itself as
 * editIcons, and passes all three to the constructor. The first absent frame ends binding with an
 * exception naming it.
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

public final class ThumbEditIconsBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the same object as editIcons.
   */
  @NonNull
  private final ContentEditButtonHolder rootView;

  @NonNull
  public final FrameLayout editIconDelete;

  @NonNull
  public final FrameLayout editIconSelect;

  @NonNull
  public final ContentEditButtonHolder editIcons;

  private ThumbEditIconsBinding(@NonNull ContentEditButtonHolder rootView,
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
  public static ThumbEditIconsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is detached and has no parent-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThumbEditIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the holder itself comes back, not the parent; attaching is done with
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.thumb_edit_icons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThumbEditIconsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The delete frame is checked before the select frame. If both are absent, the message names
    // edit_icon_delete.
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

      // The cast comes after both lookups, so a root of another type containing both frames fails
      // here with ClassCastException.
      ContentEditButtonHolder editIcons = (ContentEditButtonHolder) rootView;

      return new ThumbEditIconsBinding((ContentEditButtonHolder) rootView, editIconDelete,
          editIconSelect, editIcons);
    }
    // Only a break reaches here; it reports the absent frame by resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
