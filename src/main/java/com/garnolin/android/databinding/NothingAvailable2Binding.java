/*
 * Binds the nothing_available2 layout, a frame layout holding an empty-state icon, title and
 * button. bind looks up those three children in order and uses the root frame itself as
 * emptyStateLayout; both inflate methods pass their result to bind.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class NothingAvailable2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button emptyStateButton;

  @NonNull
  public final ImageView emptyStateIcon;

  /**
   * Same FrameLayout as rootView, exposed as a public field while rootView is reached through
   * getRoot.
   */
  @NonNull
  public final FrameLayout emptyStateLayout;

  @NonNull
  public final TextView emptyStateTitle;

  private NothingAvailable2Binding(@NonNull FrameLayout rootView,
      @NonNull Button emptyStateButton, @NonNull ImageView emptyStateIcon,
      @NonNull FrameLayout emptyStateLayout, @NonNull TextView emptyStateTitle) {
    this.rootView = rootView;
    this.emptyStateButton = emptyStateButton;
    this.emptyStateIcon = emptyStateIcon;
    this.emptyStateLayout = emptyStateLayout;
    this.emptyStateTitle = emptyStateTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NothingAvailable2Binding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): a detached view with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NothingAvailable2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; attachment, if asked for, happens through addView
    // below.
    View root = inflater.inflate(R.layout.nothing_available2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NothingAvailable2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // These ids are camel-case, so a missing button is reported under the name emptyStateButton.
      Button emptyStateButton = ViewBindings.findChildViewById(rootView, R.id.emptyStateButton);
      if (emptyStateButton == null) {
        id = R.id.emptyStateButton;
        break missingId;
      }

      ImageView emptyStateIcon = ViewBindings.findChildViewById(rootView, R.id.emptyStateIcon);
      if (emptyStateIcon == null) {
        id = R.id.emptyStateIcon;
        break missingId;
      }

      // The root cast sits between the icon and title checks; with a wrong root type it throws
      // ClassCastException before the title is checked.
      FrameLayout emptyStateLayout = (FrameLayout) rootView;

      TextView emptyStateTitle = ViewBindings.findChildViewById(rootView, R.id.emptyStateTitle);
      if (emptyStateTitle == null) {
        id = R.id.emptyStateTitle;
        break missingId;
      }

      return new NothingAvailable2Binding((FrameLayout) rootView, emptyStateButton, emptyStateIcon,
          emptyStateLayout, emptyStateTitle);
    }
    // id holds the first missing id in the order button, icon, title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
