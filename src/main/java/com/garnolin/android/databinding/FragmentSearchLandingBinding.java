/*
 * Binds the fragment_search_landing layout, rooted at an IndentForStatusBarFrameLayout, to typed
 * fields for its bookmarked, recent, progress and welcome views. inflate produces the root, and
 * bind resolves thirteen children by id in the order of the fields. Two of them, nothingAvailable
 * and recent, are wrapped by their own bindings' bind methods before the lookups go on. The first
 * missing id stops the search and is reported in a NullPointerException, and an instance is built
 * only after every lookup succeeds.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;
import com.garnolin.android.widgets.DragSelectRecyclerView;
import com.garnolin.android.widgets.IndentForStatusBarFrameLayout;

public final class FragmentSearchLandingBinding implements ViewBinding {
  @NonNull
  private final IndentForStatusBarFrameLayout rootView;

  @NonNull
  public final LinearLayout bookmarkedLayout;

  @NonNull
  public final DragSelectRecyclerView bookmarkedRecyclerView;

  @NonNull
  public final TextView bookmarkedTitle;

  /**
   * A nested binding built from the view with id nothingAvailable; its own fields are reached
   * through it.
   */
  @NonNull
  public final NothingAvailableBinding nothingAvailable;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final FrameLayout progressLayout;

  /**
   * Also a nested binding, over the view with id recent; recentLayout is a separate LinearLayout
   * with its own lookup.
   */
  @NonNull
  public final FragmentEditableBrowseBinding recent;

  @NonNull
  public final LinearLayout recentLayout;

  @NonNull
  public final FrameLayout searchWelcome;

  @NonNull
  public final Button searchWelcomeButton;

  @NonNull
  public final TextView searchWelcomeTitle;

  @NonNull
  public final NestedScrollView suggestedNodesLayout;

  /**
   * Looked up under resource id view_all, so error messages use that name, not viewAll.
   */
  @NonNull
  public final Button viewAll;

  private FragmentSearchLandingBinding(@NonNull IndentForStatusBarFrameLayout rootView,
      @NonNull LinearLayout bookmarkedLayout,
      @NonNull DragSelectRecyclerView bookmarkedRecyclerView,
      @NonNull TextView bookmarkedTitle, @NonNull NothingAvailableBinding nothingAvailable,
      @NonNull ProgressBar progress, @NonNull FrameLayout progressLayout,
      @NonNull FragmentEditableBrowseBinding recent, @NonNull LinearLayout recentLayout,
      @NonNull FrameLayout searchWelcome, @NonNull Button searchWelcomeButton,
      @NonNull TextView searchWelcomeTitle, @NonNull NestedScrollView suggestedNodesLayout,
      @NonNull Button viewAll) {
    this.rootView = rootView;
    this.bookmarkedLayout = bookmarkedLayout;
    this.bookmarkedRecyclerView = bookmarkedRecyclerView;
    this.bookmarkedTitle = bookmarkedTitle;
    this.nothingAvailable = nothingAvailable;
    this.progress = progress;
    this.progressLayout = progressLayout;
    this.recent = recent;
    this.recentLayout = recentLayout;
    this.searchWelcome = searchWelcome;
    this.searchWelcomeButton = searchWelcomeButton;
    this.searchWelcomeTitle = searchWelcomeTitle;
    this.suggestedNodesLayout = suggestedNodesLayout;
    this.viewAll = viewAll;
  }

  @Override
  @NonNull
  public IndentForStatusBarFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchLandingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchLandingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching means parent only shapes the layout params, and
    // bind always receives the inflated root.
    View root = inflater.inflate(R.layout.fragment_search_landing, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchLandingBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error
    int id;
    missingId: {
      id = R.id.bookmarkedLayout;
      LinearLayout bookmarkedLayout = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkedLayout == null) {
        break missingId;
      }

      id = R.id.bookmarkedRecyclerView;
      DragSelectRecyclerView bookmarkedRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkedRecyclerView == null) {
        break missingId;
      }

      id = R.id.bookmarkedTitle;
      TextView bookmarkedTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkedTitle == null) {
        break missingId;
      }

      id = R.id.nothingAvailable;
      // Kept as a plain View so the nested binding can resolve its own children.
      View nothingAvailable = ViewBindings.findChildViewById(rootView, id);
      if (nothingAvailable == null) {
        break missingId;
      }
      // The nested bind runs before the later lookups, and an exception from it leaves this method
      // directly, bypassing the throw at the end of this method.
      NothingAvailableBinding binding_nothingAvailable = NothingAvailableBinding.bind(nothingAvailable);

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

      id = R.id.recent;
      View recent = ViewBindings.findChildViewById(rootView, id);
      if (recent == null) {
        break missingId;
      }
      // Same pattern as nothingAvailable: FragmentEditableBrowseBinding.bind receives the found
      // view, and its result, not the view, is stored.
      FragmentEditableBrowseBinding binding_recent = FragmentEditableBrowseBinding.bind(recent);

      id = R.id.recentLayout;
      LinearLayout recentLayout = ViewBindings.findChildViewById(rootView, id);
      if (recentLayout == null) {
        break missingId;
      }

      id = R.id.searchWelcome;
      FrameLayout searchWelcome = ViewBindings.findChildViewById(rootView, id);
      if (searchWelcome == null) {
        break missingId;
      }

      id = R.id.searchWelcomeButton;
      Button searchWelcomeButton = ViewBindings.findChildViewById(rootView, id);
      if (searchWelcomeButton == null) {
        break missingId;
      }

      id = R.id.searchWelcomeTitle;
      TextView searchWelcomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (searchWelcomeTitle == null) {
        break missingId;
      }

      id = R.id.suggestedNodesLayout;
      NestedScrollView suggestedNodesLayout = ViewBindings.findChildViewById(rootView, id);
      if (suggestedNodesLayout == null) {
        break missingId;
      }

      id = R.id.view_all;
      Button viewAll = ViewBindings.findChildViewById(rootView, id);
      if (viewAll == null) {
        break missingId;
      }

      // The root cast requires an IndentForStatusBarFrameLayout; another root type throws
      // ClassCastException even though all thirteen children were found.
      return new FragmentSearchLandingBinding((IndentForStatusBarFrameLayout) rootView,
          bookmarkedLayout, bookmarkedRecyclerView, bookmarkedTitle, binding_nothingAvailable,
          progress, progressLayout, binding_recent, recentLayout, searchWelcome,
          searchWelcomeButton, searchWelcomeTitle, suggestedNodesLayout, viewAll);
    }
    // For example, if the suggested-nodes scroll view is absent, id here is
    // R.id.suggestedNodesLayout and the message ends with id/suggestedNodesLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
