/*
 * Holds typed references to the views of the fragment_folder_browse_thumbnail layout, whose root
 * is a LinearLayout. The inflate overloads create the layout and hand its root to bind. bind looks
 * up fifteen required children by id in a fixed order and builds the binding only when all are
 * present; otherwise it throws, naming the first one absent. After construction the object only
 * exposes these final references, so it can be kept alongside the view it describes.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;
import com.garnolin.android.widgets.WidthSizedFrameLayout;

public final class FragmentFolderBrowseThumbnailBinding implements ViewBinding {

  /**
   * Root view returned by getRoot. bind casts the given view to LinearLayout only after all
   * fifteen lookups succeed, so a wrong root type surfaces as ClassCastException rather than as
   * the missing-view error.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView belowImageTitle;

  @NonNull
  public final FrameLayout chooserIndicator;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final TextView dragMessage;

  @NonNull
  public final ImageView favoriteindicator;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView iconOverlay;

  /**
   * Unlike the root, this is a child found by R.id.layout, and it must be a WidthSizedFrameLayout.
   */
  @NonNull
  public final WidthSizedFrameLayout layout;

  @NonNull
  public final ImageView offlineindicator;

  /**
   * Typed only as View, so no widget-specific methods are available without a cast.
   */
  @NonNull
  public final View scrim;

  @NonNull
  public final ImageView selectedIndicator;

  @NonNull
  public final TextView sizeIndicator;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView typeIcon;

  /**
   * Private; bind is the sole caller, so each argument has passed its null check.
   */
  private FragmentFolderBrowseThumbnailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView belowImageTitle, @NonNull FrameLayout chooserIndicator,
      @NonNull ImageView dragHandle, @NonNull TextView dragMessage,
      @NonNull ImageView favoriteindicator, @NonNull ImageView icon, @NonNull ImageView iconOverlay,
      @NonNull WidthSizedFrameLayout layout, @NonNull ImageView offlineindicator,
      @NonNull View scrim, @NonNull ImageView selectedIndicator, @NonNull TextView sizeIndicator,
      @NonNull TextView subtitle, @NonNull TextView title, @NonNull ImageView typeIcon) {
    this.rootView = rootView;
    this.belowImageTitle = belowImageTitle;
    this.chooserIndicator = chooserIndicator;
    this.dragHandle = dragHandle;
    this.dragMessage = dragMessage;
    this.favoriteindicator = favoriteindicator;
    this.icon = icon;
    this.iconOverlay = iconOverlay;
    this.layout = layout;
    this.offlineindicator = offlineindicator;
    this.scrim = scrim;
    this.selectedIndicator = selectedIndicator;
    this.sizeIndicator = sizeIndicator;
    this.subtitle = subtitle;
    this.title = title;
    this.typeIcon = typeIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFolderBrowseThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout attributes are not turned into LayoutParams. Use
    // the three-argument form when the container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFolderBrowseThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so the inflater returns the layout's own root. The manual
    // addView below then attaches it when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_folder_browse_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFolderBrowseThumbnailBinding bind(@NonNull View rootView) {
    // Looks up each child view; the first one missing is reported by its resource name.
    int id;
    // Each check breaks out of this labeled block on null, skipping the constructor. id is
    // assigned before every lookup, so the code after the block reports the view that was not
    // found.
    missingId: {
      id = R.id.below_image_title;
      TextView belowImageTitle = ViewBindings.findChildViewById(rootView, id);
      if (belowImageTitle == null) {
        break missingId;
      }

      id = R.id.chooserIndicator;
      FrameLayout chooserIndicator = ViewBindings.findChildViewById(rootView, id);
      if (chooserIndicator == null) {
        break missingId;
      }

      id = R.id.dragHandle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.dragMessage;
      TextView dragMessage = ViewBindings.findChildViewById(rootView, id);
      if (dragMessage == null) {
        break missingId;
      }

      id = R.id.favoriteindicator;
      ImageView favoriteindicator = ViewBindings.findChildViewById(rootView, id);
      if (favoriteindicator == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon_overlay;
      ImageView iconOverlay = ViewBindings.findChildViewById(rootView, id);
      if (iconOverlay == null) {
        break missingId;
      }

      id = R.id.layout;
      // The declared type sets the cast inside findChildViewById, so a view with this id but of
      // another class throws ClassCastException rather than returning null.
      WidthSizedFrameLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.offlineindicator;
      ImageView offlineindicator = ViewBindings.findChildViewById(rootView, id);
      if (offlineindicator == null) {
        break missingId;
      }

      id = R.id.scrim;
      View scrim = ViewBindings.findChildViewById(rootView, id);
      if (scrim == null) {
        break missingId;
      }

      id = R.id.selectedIndicator;
      ImageView selectedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (selectedIndicator == null) {
        break missingId;
      }

      id = R.id.sizeIndicator;
      TextView sizeIndicator = ViewBindings.findChildViewById(rootView, id);
      if (sizeIndicator == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.typeIcon;
      ImageView typeIcon = ViewBindings.findChildViewById(rootView, id);
      if (typeIcon == null) {
        break missingId;
      }

      return new FragmentFolderBrowseThumbnailBinding((LinearLayout) rootView, belowImageTitle,
          chooserIndicator, dragHandle, dragMessage, favoriteindicator, icon, iconOverlay, layout,
          offlineindicator, scrim, selectedIndicator, sizeIndicator, subtitle, title, typeIcon);
    }
    // For example, if scrim is missing, id still equals R.id.scrim here and the message ends with
    // id/scrim.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
