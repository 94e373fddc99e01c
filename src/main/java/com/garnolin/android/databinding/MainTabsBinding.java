/*
 * Binds the main_tabs layout: a FrameLayout root, also exposed as tabLayout, containing a
 * LinearLayout of tab buttons for home, sales, search, shared and stories. inflate creates the
 * tree and forwards its root to bind, or bind can be applied to an existing tree. bind resolves
 * six child ids in the order shown and returns a binding only if all are present. Otherwise the
 * first missing id is reported by name in a NullPointerException.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

@SuppressWarnings("ALL")
public final class MainTabsBinding implements ViewBinding {
  /**
   * Same object as tabLayout, returned by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button tabButtonHome;

  @NonNull
  public final LinearLayout tabButtonLayout;

  @NonNull
  public final Button tabButtonSales;

  @NonNull
  public final Button tabButtonSearch;

  @NonNull
  public final Button tabButtonShared;

  @NonNull
  public final Button tabButtonStories;

  @NonNull
  public final FrameLayout tabLayout;

  /**
   * Reached only from bind, after every child lookup has succeeded.
   */
  private MainTabsBinding(@NonNull FrameLayout rootView, @NonNull Button tabButtonHome,
      @NonNull LinearLayout tabButtonLayout, @NonNull Button tabButtonSales,
      @NonNull Button tabButtonSearch, @NonNull Button tabButtonShared,
      @NonNull Button tabButtonStories, @NonNull FrameLayout tabLayout) {
    this.rootView = rootView;
    this.tabButtonHome = tabButtonHome;
    this.tabButtonLayout = tabButtonLayout;
    this.tabButtonSales = tabButtonSales;
    this.tabButtonSearch = tabButtonSearch;
    this.tabButtonShared = tabButtonShared;
    this.tabButtonStories = tabButtonStories;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainTabsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params but the inflater does not attach; attaching is done below
    // only when attachToParent is true, in which case parent must be non-null.
    View root = inflater.inflate(R.layout.main_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainTabsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Lookups stop at the first null, so if tabButtonHome and tabButtonStories are both missing,
      // only tabButtonHome appears in the message.
      id = R.id.tabButtonHome;
      Button tabButtonHome = ViewBindings.findChildViewById(rootView, id);
      if (tabButtonHome == null) {
        break missingId;
      }

      id = R.id.tabButtonLayout;
      LinearLayout tabButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabButtonLayout == null) {
        break missingId;
      }

      id = R.id.tabButtonSales;
      Button tabButtonSales = ViewBindings.findChildViewById(rootView, id);
      if (tabButtonSales == null) {
        break missingId;
      }

      id = R.id.tabButtonSearch;
      Button tabButtonSearch = ViewBindings.findChildViewById(rootView, id);
      if (tabButtonSearch == null) {
        break missingId;
      }

      id = R.id.tabButtonShared;
      Button tabButtonShared = ViewBindings.findChildViewById(rootView, id);
      if (tabButtonShared == null) {
        break missingId;
      }

      id = R.id.tabButtonStories;
      Button tabButtonStories = ViewBindings.findChildViewById(rootView, id);
      if (tabButtonStories == null) {
        break missingId;
      }

      // Cast last, after all lookups, so a missing view is reported before a root of the wrong
      // type would raise ClassCastException.
      FrameLayout tabLayout = (FrameLayout) rootView;

      return new MainTabsBinding((FrameLayout) rootView, tabButtonHome, tabButtonLayout,
          tabButtonSales, tabButtonSearch, tabButtonShared, tabButtonStories, tabLayout);
    }
    // This yields e.g. "com.garnolin.android:id/tabButtonShared" for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
