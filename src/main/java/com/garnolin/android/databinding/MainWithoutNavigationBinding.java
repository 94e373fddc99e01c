/*
 * Binds the main_without_navigation layout: a FrameLayout root, also exposed as mainParentView,
 * holding an IndentForStatusBarLinearLayout header and a content frame. inflate builds the tree
 * and passes its root to bind, which can also be called on an existing tree. bind looks up the
 * header and then the content frame, and throws a NullPointerException naming the first one
 * absent.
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
import com.garnolin.android.widgets.IndentForStatusBarLinearLayout;

@SuppressWarnings("ALL")
public final class MainWithoutNavigationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Shares its id, actionbar_header, with the AppBarLayout field of MainWithNavigationBinding, but
   * here the view found under that id must be an IndentForStatusBarLinearLayout.
   */
  @NonNull
  public final IndentForStatusBarLinearLayout actionbarHeader;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final FrameLayout mainParentView;

  private MainWithoutNavigationBinding(@NonNull FrameLayout rootView,
      @NonNull IndentForStatusBarLinearLayout actionbarHeader,
      @NonNull FrameLayout contentFrame, @NonNull FrameLayout mainParentView) {
    this.rootView = rootView;
    this.actionbarHeader = actionbarHeader;
    this.contentFrame = contentFrame;
    this.mainParentView = mainParentView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainWithoutNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainWithoutNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; the root is attached below when attachToParent is true,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.main_without_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainWithoutNavigationBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.actionbar_header;
      IndentForStatusBarLinearLayout actionbarHeader = ViewBindings.findChildViewById(rootView, id);
      if (actionbarHeader == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      // Cast after both lookups, so missing views are reported before a wrong root type raises
      // ClassCastException.
      FrameLayout mainParentView = (FrameLayout) rootView;

      return new MainWithoutNavigationBinding((FrameLayout) rootView, actionbarHeader, contentFrame,
          mainParentView);
    }
    // The name comes back in package:type/entry form, for example
    // "com.garnolin.android:id/content_frame" when the content frame is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
