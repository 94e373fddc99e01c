/*
 * Binds the local_chooser_album_thumbnail layout, whose root is a WidthSizedFrameLayout holding
 * two ImageViews and a TextView. The inflate overloads create the tree and call bind. bind finds
 * the three children by ID and uses the root itself for the layout field. It builds the binding
 * only when all three are present and otherwise throws, naming the first missing ID.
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
import com.garnolin.android.widgets.WidthSizedFrameLayout;

public final class LocalChooserAlbumThumbnailBinding implements ViewBinding {
  @NonNull
  private final WidthSizedFrameLayout rootView;

  @NonNull
  public final ImageView checkmark;

  @NonNull
  public final ImageView icon;

  /**
   * This is the root cast to its own class; it is the same object that getRoot returns.
   */
  @NonNull
  public final WidthSizedFrameLayout layout;

  @NonNull
  public final TextView title;

  private LocalChooserAlbumThumbnailBinding(@NonNull WidthSizedFrameLayout rootView,
      @NonNull ImageView checkmark, @NonNull ImageView icon, @NonNull WidthSizedFrameLayout layout,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.checkmark = checkmark;
    this.icon = icon;
    this.layout = layout;
    this.title = title;
  }

  @Override
  @NonNull
  public WidthSizedFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalChooserAlbumThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocalChooserAlbumThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the WidthSizedFrameLayout root, which bind casts; attaching to
    // parent is a separate, optional step.
    View root = inflater.inflate(R.layout.local_chooser_album_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalChooserAlbumThumbnailBinding bind(@NonNull View rootView) {
    int id;
    // Order is checkmark, icon, the root cast, then title. For example, with icon and title both
    // missing, the block is left at icon and only R.id.icon is reported.
    missingId: {
      id = R.id.checkmark;
      ImageView checkmark = ViewBindings.findChildViewById(rootView, id);
      if (checkmark == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // This step cannot trigger the break, but the cast throws ClassCastException if the layout
      // root is not a WidthSizedFrameLayout.
      WidthSizedFrameLayout layout = (WidthSizedFrameLayout) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LocalChooserAlbumThumbnailBinding((WidthSizedFrameLayout) rootView, checkmark, icon,
          layout, title);
    }
    // id still holds the ID of the lookup that returned null, because each assignment comes just
    // before its lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
