/*
 * Binds the user browse row layout to typed fields. The inflate overloads create the row and pass
 * its root to bind. bind resolves nine children by ID in a fixed order and hands them, with the
 * root, to the private constructor; it can also be used on a row view created elsewhere. The
 * FrameLayout root is cast and stored twice, as rootView and as layout.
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

public final class FragmentUserBrowseRowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout contentHolderLayout;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView iconOverlay;

  /**
   * Alias of rootView; both come from the same cast in bind.
   */
  @NonNull
  public final FrameLayout layout;

  @NonNull
  public final ImageView selectedIndicator;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView supertitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView titleBackground;

  @NonNull
  public final LinearLayout titleLayout;

  /**
   * Reached only from bind, after each looked-up view has passed its null check.
   */
  private FragmentUserBrowseRowBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout contentHolderLayout, @NonNull ImageView icon,
      @NonNull ImageView iconOverlay, @NonNull FrameLayout layout,
      @NonNull ImageView selectedIndicator, @NonNull TextView subtitle,
      @NonNull TextView supertitle, @NonNull TextView title, @NonNull ImageView titleBackground,
      @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.contentHolderLayout = contentHolderLayout;
    this.icon = icon;
    this.iconOverlay = iconOverlay;
    this.layout = layout;
    this.selectedIndicator = selectedIndicator;
    this.subtitle = subtitle;
    this.supertitle = supertitle;
    this.title = title;
    this.titleBackground = titleBackground;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserBrowseRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes produce no LayoutParams, and the container
    // applies its default params when the view is added later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserBrowseRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while keeping attachToRoot false lets the inflater build LayoutParams
    // without attaching. inflate then returns the row root itself, which is what bind needs.
    View root = inflater.inflate(R.layout.fragment_user_browse_row, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; a null parent with attachToParent true throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserBrowseRowBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource ID.
    int id;
    // The labeled block is left early on the first null lookup. Because id is written before each
    // search, the code after the block knows which ID was missing. Example: if only title_layout
    // is absent, the eight earlier lookups succeed and the message reports title_layout.
    missingId: {
      id = R.id.content_holder_layout;
      LinearLayout contentHolderLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentHolderLayout == null) {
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

      // Cast rather than looked up, because findChildViewById does not match the root itself; a
      // root that is not a FrameLayout throws ClassCastException.
      FrameLayout layout = (FrameLayout) rootView;

      id = R.id.selectedIndicator;
      ImageView selectedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (selectedIndicator == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.supertitle;
      TextView supertitle = ViewBindings.findChildViewById(rootView, id);
      if (supertitle == null) {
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

      id = R.id.title_layout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      return new FragmentUserBrowseRowBinding((FrameLayout) rootView, contentHolderLayout, icon,
          iconOverlay, layout, selectedIndicator, subtitle, supertitle, title, titleBackground,
          titleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
