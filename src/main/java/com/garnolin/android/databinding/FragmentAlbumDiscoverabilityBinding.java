/*
 * Wraps an inflated album discoverability layout whose root is a LinearLayout and exposes its card
 * and close icon as typed fields. Callers either inflate the layout through one of the two inflate
 * overloads or pass an already inflated view to bind. Both paths end in bind, which finds each
 * child by id and builds the instance only once every child is present, so a returned binding
 * never holds a null view.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class FragmentAlbumDiscoverabilityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView discoverabilityCard;

  @NonNull
  public final ImageView discoverabilityCloseIcon;

  private FragmentAlbumDiscoverabilityBinding(@NonNull LinearLayout rootView,
      @NonNull CardView discoverabilityCard, @NonNull ImageView discoverabilityCloseIcon) {
    this.rootView = rootView;
    this.discoverabilityCard = discoverabilityCard;
    this.discoverabilityCloseIcon = discoverabilityCloseIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlbumDiscoverabilityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlbumDiscoverabilityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attaching is
    // left to the explicit addView below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_album_discoverability, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlbumDiscoverabilityBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.discoverability_card;
      CardView discoverabilityCard = ViewBindings.findChildViewById(rootView, id);
      if (discoverabilityCard == null) {
        break missingId;
      }

      id = R.id.discoverability_close_icon;
      ImageView discoverabilityCloseIcon = ViewBindings.findChildViewById(rootView, id);
      if (discoverabilityCloseIcon == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a view of another type throws
      // ClassCastException here rather than the missing-view exception.
      return new FragmentAlbumDiscoverabilityBinding((LinearLayout) rootView, discoverabilityCard,
          discoverabilityCloseIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
