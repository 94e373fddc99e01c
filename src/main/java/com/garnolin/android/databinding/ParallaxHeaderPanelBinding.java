/*
 * Binds the parallax_header_panel layout, whose FrameLayout root holds a coordinator, an app bar,
 * a collapsing toolbar, two toolbars, title views and a progress panel. inflate creates the tree
 * and defers to bind, which resolves twelve required children by ID in a fixed order and stops at
 * the first one missing. It builds the binding only when all twelve resolve, so every public field
 * is set and non-null for the life of the object.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.garnolin.android.R;
import com.garnolin.android.widgets.ParallaxCollapsingToolbarLayout;

public final class ParallaxHeaderPanelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Toolbar actionbar;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ParallaxCollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final Toolbar innerToolbar;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final TextView progressTitle;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final LinearLayout toolbarTitleLayout;

  /**
   * Private, so instances come only from bind. It stores the references as given without checking
   * them.
   */
  private ParallaxHeaderPanelBinding(@NonNull FrameLayout rootView, @NonNull Toolbar actionbar,
      @NonNull AppBarLayout appBarLayout,
      @NonNull ParallaxCollapsingToolbarLayout collapsingToolbar,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull LinearLayout headerLayout,
      @NonNull TextView headerTitle, @NonNull Toolbar innerToolbar, @NonNull ProgressBar progress,
      @NonNull FrameLayout progressLayout, @NonNull TextView progressTitle,
      @NonNull TextView toolbarTitle, @NonNull LinearLayout toolbarTitleLayout) {
    this.rootView = rootView;
    this.actionbar = actionbar;
    this.appBarLayout = appBarLayout;
    this.collapsingToolbar = collapsingToolbar;
    this.coordinatorLayout = coordinatorLayout;
    this.headerLayout = headerLayout;
    this.headerTitle = headerTitle;
    this.innerToolbar = innerToolbar;
    this.progress = progress;
    this.progressLayout = progressLayout;
    this.progressTitle = progressTitle;
    this.toolbarTitle = toolbarTitle;
    this.toolbarTitleLayout = toolbarTitleLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParallaxHeaderPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Short form for building a detached panel; the result's root has no parent until the caller
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParallaxHeaderPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is used only to create LayoutParams for the root. attachToRoot is false
    // so the returned View is the panel root that bind expects, not the parent.
    View root = inflater.inflate(R.layout.parallax_header_panel, parent, false);
    // Attaching by hand keeps bind working on the panel root. A true flag with a null parent fails
    // with NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParallaxHeaderPanelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A labelled block: any failed lookup breaks out to the error code after it, while success
    // returns from inside, so the throw is reached only when a view is missing.
    missingId: {
      id = R.id.actionbar;
      Toolbar actionbar = ViewBindings.findChildViewById(rootView, id);
      if (actionbar == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      // The lookup is generic, so a view with this ID that is not a
      // ParallaxCollapsingToolbarLayout fails here with ClassCastException rather than taking the
      // missing-view path.
      ParallaxCollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.innerToolbar;
      Toolbar innerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (innerToolbar == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progress_title;
      TextView progressTitle = ViewBindings.findChildViewById(rootView, id);
      if (progressTitle == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.toolbarTitleLayout;
      LinearLayout toolbarTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitleLayout == null) {
        break missingId;
      }

      // The root cast to FrameLayout happens last, so a mismatched root type surfaces only after
      // all twelve children were found.
      return new ParallaxHeaderPanelBinding((FrameLayout) rootView, actionbar, appBarLayout,
          collapsingToolbar, coordinatorLayout, headerLayout, headerTitle, innerToolbar, progress,
          progressLayout, progressTitle, toolbarTitle, toolbarTitleLayout);
    }
    // Reached only through a break, with id still holding the ID of the view that was null. For
    // example, if actionbar is found but app_bar_layout is not, the message names app_bar_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
