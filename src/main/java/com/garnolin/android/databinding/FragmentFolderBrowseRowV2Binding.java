/*
 * Holds typed references to the views of the fragment_folder_browse_row_v2 layout so callers reach
 * each child without repeated lookups. Both inflate overloads inflate the layout and pass its root
 * to bind, which finds every required child by id and throws if one is absent. bind can also be
 * used on a view inflated elsewhere. getRoot returns the top ConstraintLayout for the caller to
 * place on screen.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class FragmentFolderBrowseRowV2Binding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cardChevron;

  @NonNull
  public final ImageView cardOverflow;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final ImageView iconOverlay;

  /**
   * Not a separate child: bind stores the root ConstraintLayout here as well, so layout and
   * getRoot() are the same object.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final TextView sizeIndicator;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView titleBackground;

  @NonNull
  public final ImageView typeIcon;

  /**
   * Private, so instances come only from bind, which passes views it has already checked for null.
   */
  private FragmentFolderBrowseRowV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cardChevron, @NonNull ImageView cardOverflow, @NonNull CheckBox checkBox,
      @NonNull ImageView dragHandle, @NonNull ImageView iconOverlay,
      @NonNull ConstraintLayout layout, @NonNull TextView sizeIndicator,
      @NonNull TextView subtitle, @NonNull TextView title, @NonNull ImageView titleBackground,
      @NonNull ImageView typeIcon) {
    this.rootView = rootView;
    this.cardChevron = cardChevron;
    this.cardOverflow = cardOverflow;
    this.checkBox = checkBox;
    this.dragHandle = dragHandle;
    this.iconOverlay = iconOverlay;
    this.layout = layout;
    this.sizeIndicator = sizeIndicator;
    this.subtitle = subtitle;
    this.title = title;
    this.titleBackground = titleBackground;
    this.typeIcon = typeIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFolderBrowseRowV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFolderBrowseRowV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root's layout attributes become LayoutParams for that container.
    // Attaching is done by hand so that the root, not the parent, goes to bind. With
    // attachToParent true, a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_folder_browse_row_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFolderBrowseRowV2Binding bind(@NonNull View rootView) {
    // Looks up each child view; the first one missing is reported by its resource name.
    int id;
    // Any failed lookup breaks out of this labeled block and skips the constructor. Because id is
    // set before each lookup, it still names the absent view when the error code below runs.
    missingId: {
      id = R.id.card_chevron;
      ImageView cardChevron = ViewBindings.findChildViewById(rootView, id);
      if (cardChevron == null) {
        break missingId;
      }

      id = R.id.card_overflow;
      ImageView cardOverflow = ViewBindings.findChildViewById(rootView, id);
      if (cardOverflow == null) {
        break missingId;
      }

      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.dragHandle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.icon_overlay;
      ImageView iconOverlay = ViewBindings.findChildViewById(rootView, id);
      if (iconOverlay == null) {
        break missingId;
      }

      // The root fills this field, so no id is checked. A root that is not a ConstraintLayout
      // throws ClassCastException here instead of the missing-view error.
      ConstraintLayout layout = (ConstraintLayout) rootView;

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

      id = R.id.title_background;
      ImageView titleBackground = ViewBindings.findChildViewById(rootView, id);
      if (titleBackground == null) {
        break missingId;
      }

      id = R.id.typeIcon;
      ImageView typeIcon = ViewBindings.findChildViewById(rootView, id);
      if (typeIcon == null) {
        break missingId;
      }

      return new FragmentFolderBrowseRowV2Binding((ConstraintLayout) rootView, cardChevron,
          cardOverflow, checkBox, dragHandle, iconOverlay, layout, sizeIndicator, subtitle, title,
          titleBackground, typeIcon);
    }
    // getResourceName gives the full resource name, so a missing title view yields a message
    // ending in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
