/*
 * Wraps the main_without_navigation_solid_app_bar layout and holds typed references to its outer
 * frame, the status-bar-indented header and the content frame. Both inflate methods end in bind,
 * and bind can also take a view that was inflated elsewhere. bind resolves every reference once,
 * and the object then only hands them out.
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

public final class MainWithoutNavigationSolidAppBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final IndentForStatusBarLinearLayout actionbarHeader;

  @NonNull
  public final FrameLayout contentFrame;

  /**
   * Same object as rootView; bind gets it by casting the root, not by a child lookup.
   */
  @NonNull
  public final FrameLayout mainParentView;

  private MainWithoutNavigationSolidAppBarBinding(@NonNull FrameLayout rootView,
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
  public static MainWithoutNavigationSolidAppBarBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainWithoutNavigationSolidAppBarBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the parent supply layout params without attaching the view,
    // and attaching is done separately below. When attachToParent is true, parent must be non-null
    // or addView throws.
    View root = inflater.inflate(R.layout.main_without_navigation_solid_app_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainWithoutNavigationSolidAppBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The header is looked up first, then the content frame; the first one missing sets id and
    // jumps past the return to the throw below.
    missingId: {
      IndentForStatusBarLinearLayout actionbarHeader = ViewBindings.findChildViewById(rootView, R.id.actionbar_header);
      if (actionbarHeader == null) {
        id = R.id.actionbar_header;
        break missingId;
      }

      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, R.id.content_frame);
      if (contentFrame == null) {
        id = R.id.content_frame;
        break missingId;
      }

      FrameLayout mainParentView = (FrameLayout) rootView;

      return new MainWithoutNavigationSolidAppBarBinding((FrameLayout) rootView, actionbarHeader,
          contentFrame, mainParentView);
    }
    // Turns the numeric id into its full resource name so the exception message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
