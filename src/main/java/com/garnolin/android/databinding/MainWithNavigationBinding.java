/*
 * Binds the main_with_navigation layout: a FrameLayout root, also exposed as mainParentView,
 * holding a coordinator layout with an app bar, a content frame, a multi-select toolbar and two
 * top tab rows. One row has gallery and photo tabs, the other follow and shared-with-me tabs.
 * inflate creates the tree and gives its root to bind, or bind is called on an existing tree. bind
 * resolves ten child ids in a fixed order and builds the binding only if each is found; the first
 * absent id ends the lookups and its resource name goes into a NullPointerException.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.garnolin.android.R;

@SuppressWarnings("ALL")
public final class MainWithNavigationBinding implements ViewBinding {
  /**
   * Returned by getRoot; the same object as mainParentView.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppBarLayout actionbarHeader;

  @NonNull
  public final FrameLayout contentFrame;

  /**
   * Found by id below the root rather than being the root, unlike mainParentView.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final Toolbar mainMultiselectToolbar;

  @NonNull
  public final FrameLayout mainParentView;

  /**
   * The four TabItem fields are looked up by id like any other view and must each be found for
   * bind to succeed.
   */
  @NonNull
  public final TabItem meTabGalleries;

  @NonNull
  public final TabItem meTabPhotos;

  @NonNull
  public final TabLayout meTopTabLayout;

  @NonNull
  public final TabItem sharingTabFollow;

  @NonNull
  public final TabItem sharingTabSharedWithMe;

  @NonNull
  public final TabLayout sharingTopTabLayout;

  /**
   * Private; bind is the only caller, and it passes the root twice, as rootView and as
   * mainParentView.
   */
  private MainWithNavigationBinding(@NonNull FrameLayout rootView,
      @NonNull AppBarLayout actionbarHeader, @NonNull FrameLayout contentFrame,
      @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull Toolbar mainMultiselectToolbar, @NonNull FrameLayout mainParentView,
      @NonNull TabItem meTabGalleries, @NonNull TabItem meTabPhotos,
      @NonNull TabLayout meTopTabLayout, @NonNull TabItem sharingTabFollow,
      @NonNull TabItem sharingTabSharedWithMe, @NonNull TabLayout sharingTopTabLayout) {
    this.rootView = rootView;
    this.actionbarHeader = actionbarHeader;
    this.contentFrame = contentFrame;
    this.coordinatorLayout = coordinatorLayout;
    this.mainMultiselectToolbar = mainMultiselectToolbar;
    this.mainParentView = mainParentView;
    this.meTabGalleries = meTabGalleries;
    this.meTabPhotos = meTabPhotos;
    this.meTopTabLayout = meTopTabLayout;
    this.sharingTabFollow = sharingTabFollow;
    this.sharingTabSharedWithMe = sharingTabSharedWithMe;
    this.sharingTopTabLayout = sharingTopTabLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainWithNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainWithNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater derive layout params while leaving the root detached; the
    // root is added to parent only when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.main_with_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainWithNavigationBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Each lookup sets id before searching, so after a break id still holds the one that failed,
      // which is what the message below reports.
      id = R.id.actionbar_header;
      AppBarLayout actionbarHeader = ViewBindings.findChildViewById(rootView, id);
      if (actionbarHeader == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.mainMultiselectToolbar;
      Toolbar mainMultiselectToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mainMultiselectToolbar == null) {
        break missingId;
      }

      // The root cast sits between lookups; a root that is not a FrameLayout throws
      // ClassCastException here, before any of the tab lookups run.
      FrameLayout mainParentView = (FrameLayout) rootView;

      id = R.id.meTabGalleries;
      TabItem meTabGalleries = ViewBindings.findChildViewById(rootView, id);
      if (meTabGalleries == null) {
        break missingId;
      }

      id = R.id.meTabPhotos;
      TabItem meTabPhotos = ViewBindings.findChildViewById(rootView, id);
      if (meTabPhotos == null) {
        break missingId;
      }

      id = R.id.meTopTabLayout;
      TabLayout meTopTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (meTopTabLayout == null) {
        break missingId;
      }

      id = R.id.sharingTabFollow;
      TabItem sharingTabFollow = ViewBindings.findChildViewById(rootView, id);
      if (sharingTabFollow == null) {
        break missingId;
      }

      id = R.id.sharingTabSharedWithMe;
      TabItem sharingTabSharedWithMe = ViewBindings.findChildViewById(rootView, id);
      if (sharingTabSharedWithMe == null) {
        break missingId;
      }

      id = R.id.sharingTopTabLayout;
      TabLayout sharingTopTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (sharingTopTabLayout == null) {
        break missingId;
      }

      return new MainWithNavigationBinding((FrameLayout) rootView, actionbarHeader, contentFrame,
          coordinatorLayout, mainMultiselectToolbar, mainParentView, meTabGalleries, meTabPhotos,
          meTopTabLayout, sharingTabFollow, sharingTabSharedWithMe, sharingTopTabLayout);
    }
    // The message carries the full resource name, e.g. "com.garnolin.android:id/meTopTabLayout".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
