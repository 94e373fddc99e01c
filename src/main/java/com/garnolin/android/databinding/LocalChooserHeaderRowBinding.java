/*
 * Binds the local_chooser_header_row layout: a FrameLayout root, also exposed as layout, holding a
 * RelativeLayout content holder, a header TextView and a select Button. inflate creates the tree
 * and passes it to bind, or bind can be called on an existing tree. bind resolves the three child
 * ids in order (content holder, title, then button) and throws a NullPointerException naming the
 * first one it cannot find.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

@SuppressWarnings("ALL")
public final class LocalChooserHeaderRowBinding implements ViewBinding {
  /**
   * Returned by getRoot and the same object as the public layout field.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout contentHolderLayout;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final FrameLayout layout;

  @NonNull
  public final Button selectButton;

  private LocalChooserHeaderRowBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout contentHolderLayout, @NonNull TextView headerTitle,
      @NonNull FrameLayout layout, @NonNull Button selectButton) {
    this.rootView = rootView;
    this.contentHolderLayout = contentHolderLayout;
    this.headerTitle = headerTitle;
    this.layout = layout;
    this.selectButton = selectButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalChooserHeaderRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocalChooserHeaderRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without attaching; the attach happens below only when
    // asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.local_chooser_header_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalChooserHeaderRowBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.content_holder_layout;
      RelativeLayout contentHolderLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentHolderLayout == null) {
        break missingId;
      }

      id = R.id.header_title;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      // Taking the root as layout sits between lookups; a root that is not a FrameLayout throws
      // ClassCastException here, before the select button is looked up, so that lookup never runs.
      FrameLayout layout = (FrameLayout) rootView;

      id = R.id.select_button;
      Button selectButton = ViewBindings.findChildViewById(rootView, id);
      if (selectButton == null) {
        break missingId;
      }

      return new LocalChooserHeaderRowBinding((FrameLayout) rootView, contentHolderLayout,
          headerTitle, layout, selectButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
