/*
 * Binds the fragment_search layout, whose root is an IndentForStatusBarFrameLayout, to typed
 * fields. inflate produces the root and hands it to bind. bind checks each required child by id in
 * order and throws a NullPointerException naming the first one absent. The searchAll child is
 * wrapped by FragmentSearchBottomButtonBinding.bind, so the button inside it must also exist.
 * searchLayout is never looked up: it is the root itself, the same object getRoot returns.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.garnolin.android.R;
import com.garnolin.android.widgets.IndentForStatusBarFrameLayout;

public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private final IndentForStatusBarFrameLayout rootView;

  @NonNull
  public final TextView keywordsHeader;

  @NonNull
  public final LinearLayout keywordsLayout;

  @NonNull
  public final RecyclerView keywordsView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final RelativeLayout results;

  @NonNull
  public final RecyclerView resultsRecyclerView;

  /**
   * A nested binding rather than a view; its root is the view found under id searchAll, and its
   * button is reached through it.
   */
  @NonNull
  public final FragmentSearchBottomButtonBinding searchAll;

  /**
   * Holds the same object as rootView; bind sets it from the root instead of finding it by id.
   */
  @NonNull
  public final IndentForStatusBarFrameLayout searchLayout;

  @NonNull
  public final TabLayout searchTabs;

  @NonNull
  public final FrameLayout searchWelcome;

  @NonNull
  public final TextView searchWelcomeTitle;

  private FragmentSearchBinding(@NonNull IndentForStatusBarFrameLayout rootView,
      @NonNull TextView keywordsHeader, @NonNull LinearLayout keywordsLayout,
      @NonNull RecyclerView keywordsView, @NonNull ProgressBar progress,
      @NonNull FrameLayout progressLayout, @NonNull RelativeLayout results,
      @NonNull RecyclerView resultsRecyclerView,
      @NonNull FragmentSearchBottomButtonBinding searchAll,
      @NonNull IndentForStatusBarFrameLayout searchLayout, @NonNull TabLayout searchTabs,
      @NonNull FrameLayout searchWelcome, @NonNull TextView searchWelcomeTitle) {
    this.rootView = rootView;
    this.keywordsHeader = keywordsHeader;
    this.keywordsLayout = keywordsLayout;
    this.keywordsView = keywordsView;
    this.progress = progress;
    this.progressLayout = progressLayout;
    this.results = results;
    this.resultsRecyclerView = resultsRecyclerView;
    this.searchAll = searchAll;
    this.searchLayout = searchLayout;
    this.searchTabs = searchTabs;
    this.searchWelcome = searchWelcome;
    this.searchWelcomeTitle = searchWelcomeTitle;
  }

  @Override
  @NonNull
  public IndentForStatusBarFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not derived from any container.
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, since addView is called on it.
   */
  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps the returned view as the layout root, which
    // is what bind needs.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error
    int id;
    missingId: {
      id = R.id.keywordsHeader;
      TextView keywordsHeader = ViewBindings.findChildViewById(rootView, id);
      if (keywordsHeader == null) {
        break missingId;
      }

      id = R.id.keywordsLayout;
      LinearLayout keywordsLayout = ViewBindings.findChildViewById(rootView, id);
      if (keywordsLayout == null) {
        break missingId;
      }

      id = R.id.keywordsView;
      RecyclerView keywordsView = ViewBindings.findChildViewById(rootView, id);
      if (keywordsView == null) {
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

      id = R.id.results;
      RelativeLayout results = ViewBindings.findChildViewById(rootView, id);
      if (results == null) {
        break missingId;
      }

      id = R.id.resultsRecyclerView;
      RecyclerView resultsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (resultsRecyclerView == null) {
        break missingId;
      }

      id = R.id.searchAll;
      // Kept as a plain View because only the nested binding resolves what is inside it.
      View searchAll = ViewBindings.findChildViewById(rootView, id);
      if (searchAll == null) {
        break missingId;
      }
      // If the bottom button is absent, the nested bind throws its own NullPointerException naming
      // bottom_button, and that exception leaves this method directly instead of going through the
      // throw below.
      FragmentSearchBottomButtonBinding binding_searchAll = FragmentSearchBottomButtonBinding.bind(searchAll);

      // No id is assigned for this step, so if the root has another type the failure is a
      // ClassCastException here, not a missing-view message.
      IndentForStatusBarFrameLayout searchLayout = (IndentForStatusBarFrameLayout) rootView;

      id = R.id.searchTabs;
      TabLayout searchTabs = ViewBindings.findChildViewById(rootView, id);
      if (searchTabs == null) {
        break missingId;
      }

      id = R.id.searchWelcome;
      FrameLayout searchWelcome = ViewBindings.findChildViewById(rootView, id);
      if (searchWelcome == null) {
        break missingId;
      }

      id = R.id.searchWelcomeTitle;
      TextView searchWelcomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (searchWelcomeTitle == null) {
        break missingId;
      }

      return new FragmentSearchBinding((IndentForStatusBarFrameLayout) rootView, keywordsHeader,
          keywordsLayout, keywordsView, progress, progressLayout, results, resultsRecyclerView,
          binding_searchAll, searchLayout, searchTabs, searchWelcome, searchWelcomeTitle);
    }
    // id still holds the last lookup tried, so the message names the first missing view; for
    // example, it ends in id/searchTabs when the tab strip is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
