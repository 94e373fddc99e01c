/*
 * Binds the intro_card layout: a RelativeLayout root with a content area, a titles container and
 * large and small title TextViews. bind looks up each child by ID and builds the binding only when
 * all four are found. Otherwise it throws, naming the ID that failed. The inflate overloads only
 * create the tree and hand it to bind.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class IntroCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout introCardContent;

  @NonNull
  public final TextView introCardLargeTitle;

  /**
   * This is the root itself rather than a child found by ID, so it is the same object that getRoot
   * returns.
   */
  @NonNull
  public final RelativeLayout introCardLayout;

  @NonNull
  public final TextView introCardSmallTitle;

  @NonNull
  public final RelativeLayout introTitles;

  private IntroCardBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout introCardContent, @NonNull TextView introCardLargeTitle,
      @NonNull RelativeLayout introCardLayout, @NonNull TextView introCardSmallTitle,
      @NonNull RelativeLayout introTitles) {
    this.rootView = rootView;
    this.introCardContent = introCardContent;
    this.introCardLargeTitle = introCardLargeTitle;
    this.introCardLayout = introCardLayout;
    this.introCardSmallTitle = introCardSmallTitle;
    this.introTitles = introTitles;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate receives false so that it returns the card root itself; attaching happens on the
    // next lines only when the caller asks for it.
    View root = inflater.inflate(R.layout.intro_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroCardBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in field order: content, large title, the root cast, small title, then titles.
    // For example, a layout missing both titles and the small title reports
    // intro_card_small_title, because that check comes first.
    missingId: {
      id = R.id.intro_card_content;
      RelativeLayout introCardContent = ViewBindings.findChildViewById(rootView, id);
      if (introCardContent == null) {
        break missingId;
      }

      id = R.id.intro_card_large_title;
      TextView introCardLargeTitle = ViewBindings.findChildViewById(rootView, id);
      if (introCardLargeTitle == null) {
        break missingId;
      }

      // The cast sits between lookups only to follow field order. It cannot break out of the
      // block, but it throws ClassCastException for a root that is not a RelativeLayout.
      RelativeLayout introCardLayout = (RelativeLayout) rootView;

      id = R.id.intro_card_small_title;
      TextView introCardSmallTitle = ViewBindings.findChildViewById(rootView, id);
      if (introCardSmallTitle == null) {
        break missingId;
      }

      id = R.id.intro_titles;
      RelativeLayout introTitles = ViewBindings.findChildViewById(rootView, id);
      if (introTitles == null) {
        break missingId;
      }

      return new IntroCardBinding((RelativeLayout) rootView, introCardContent, introCardLargeTitle,
          introCardLayout, introCardSmallTitle, introTitles);
    }
    // id still holds the ID whose lookup returned null, because each assignment comes just before
    // its own lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
