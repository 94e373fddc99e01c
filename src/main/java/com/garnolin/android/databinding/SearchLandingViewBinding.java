/*
 * Binds the search_landing_view layout, a FrameLayout search bar with an icon and a text view
 * inside. inflate builds the tree, and bind treats the root itself as the search bar. It then
 * resolves the icon and the text in that order and throws for the first one missing.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class SearchLandingViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView, exposed under its own name.
   */
  @NonNull
  public final FrameLayout searchBar;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final TextView searchText;

  private SearchLandingViewBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout searchBar,
      @NonNull ImageView searchIcon, @NonNull TextView searchText) {
    this.rootView = rootView;
    this.searchBar = searchBar;
    this.searchIcon = searchIcon;
    this.searchText = searchText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchLandingViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchLandingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_landing_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchLandingViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root cast comes first here, so a root that is not a FrameLayout fails with
      // ClassCastException before any child is searched.
      FrameLayout searchBar = (FrameLayout) rootView;

      id = R.id.search_icon;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.search_text;
      TextView searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as searchBar, so both fields reference
      // one view.
      return new SearchLandingViewBinding((FrameLayout) rootView, searchBar, searchIcon, searchText);
    }
    // id holds search_icon or search_text, whichever lookup returned null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
