/*
 * Binds the folder browse grid row layout, a ConstraintLayout root with nine child views that are
 * looked up by id. inflate builds the view from the grid row resource, optionally adds it to a
 * parent, and then hands it to bind. bind is also the entry point for a view inflated elsewhere.
 * bind resolves the children one at a time in a fixed order and constructs the binding only when
 * all nine are found, so every public field is non-null once an instance exists.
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

public final class FragmentFolderBrowseGridRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cardOverflow;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final ImageView iconOverlay;

  /**
   * Same object that getRoot() returns; bind fills it by casting the root rather than by searching
   * for a child.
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

  private FragmentFolderBrowseGridRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cardOverflow, @NonNull CheckBox checkBox, @NonNull ImageView dragHandle,
      @NonNull ImageView iconOverlay, @NonNull ConstraintLayout layout,
      @NonNull TextView sizeIndicator, @NonNull TextView subtitle, @NonNull TextView title,
      @NonNull ImageView titleBackground, @NonNull ImageView typeIcon) {
    this.rootView = rootView;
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
  public static FragmentFolderBrowseGridRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: there is no parent, so no parent-derived layout params and no
    // attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFolderBrowseGridRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater size the root's layout params for
    // that parent without adding it. The addView below does the attaching and needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_folder_browse_grid_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFolderBrowseGridRowBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The check order decides which id gets reported. If both checkBox and title are absent, the
      // search stops at checkBox and the exception names it, because title is never reached.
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

      // The root itself serves as this view, so no lookup or null check applies. A root that is
      // not a ConstraintLayout throws ClassCastException here instead of the missing-view
      // exception.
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

      return new FragmentFolderBrowseGridRowBinding((ConstraintLayout) rootView, cardOverflow,
          checkBox, dragHandle, iconOverlay, layout, sizeIndicator, subtitle, title,
          titleBackground, typeIcon);
    }
    // Reached only through a break, at which point id still holds the last id tried, which is the
    // one that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
