/*
 * Binds the toast_large layout, a SquareFrameLayout root holding an icon and a text view. Both
 * inflate paths end in bind, which casts the root, finds the two children by id, and builds the
 * object with final references. The root is exposed both through getRoot and as layout.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;
import com.garnolin.android.widgets.SquareFrameLayout;

public final class ToastLargeBinding implements ViewBinding {
  /**
   * Same object as the layout field.
   */
  @NonNull
  private final SquareFrameLayout rootView;

  @NonNull
  public final SquareFrameLayout layout;

  @NonNull
  public final ImageView toastIcon;

  @NonNull
  public final TextView toastText;

  private ToastLargeBinding(@NonNull SquareFrameLayout rootView, @NonNull SquareFrameLayout layout,
      @NonNull ImageView toastIcon, @NonNull TextView toastText) {
    this.rootView = rootView;
    this.layout = layout;
    this.toastIcon = toastIcon;
    this.toastText = toastText;
  }

  @Override
  @NonNull
  public SquareFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastLargeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastLargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the return value as the layout root; if attachToParent is true, parent
    // must be non-null for the addView below.
    View root = inflater.inflate(R.layout.toast_large, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastLargeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Unlike the lookups, the root cast runs first, so a root of the wrong type throws
      // ClassCastException before any child is checked.
      SquareFrameLayout layout = (SquareFrameLayout) rootView;

      // The icon is checked before the text; with both absent, the message names toastIcon.
      id = R.id.toastIcon;
      ImageView toastIcon = ViewBindings.findChildViewById(rootView, id);
      if (toastIcon == null) {
        break missingId;
      }

      id = R.id.toastText;
      TextView toastText = ViewBindings.findChildViewById(rootView, id);
      if (toastText == null) {
        break missingId;
      }

      return new ToastLargeBinding((SquareFrameLayout) rootView, layout, toastIcon, toastText);
    }
    // Only a break leads here; the absent child's resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
