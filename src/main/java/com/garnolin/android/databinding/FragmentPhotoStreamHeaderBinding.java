/*
 * Binds the photo stream header layout, whose root is a ParallaxHeader, to its two filter chips
 * and a chip group. bind looks up the chips and the group among the root's descendants, while the
 * header itself is taken by casting the root. As a result, listHeader and getRoot() return the
 * same object. A missing chip or group ends bind with a NullPointerException naming that ID.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.garnolin.android.R;
import com.garnolin.android.widgets.ParallaxHeader;

public final class FragmentPhotoStreamHeaderBinding implements ViewBinding {
  @NonNull
  private final ParallaxHeader rootView;

  @NonNull
  public final Chip dateFilterChip;

  @NonNull
  public final ChipGroup filterChips;

  /**
   * The same object as rootView, with the same type.
   */
  @NonNull
  public final ParallaxHeader listHeader;

  @NonNull
  public final Chip typeFilterChip;

  private FragmentPhotoStreamHeaderBinding(@NonNull ParallaxHeader rootView,
      @NonNull Chip dateFilterChip, @NonNull ChipGroup filterChips,
      @NonNull ParallaxHeader listHeader, @NonNull Chip typeFilterChip) {
    this.rootView = rootView;
    this.dateFilterChip = dateFilterChip;
    this.filterChips = filterChips;
    this.listHeader = listHeader;
    this.typeFilterChip = typeFilterChip;
  }

  @Override
  @NonNull
  public ParallaxHeader getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoStreamHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoStreamHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_photo_stream_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoStreamHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.date_filter_chip;
      Chip dateFilterChip = ViewBindings.findChildViewById(rootView, id);
      if (dateFilterChip == null) {
        break missingId;
      }

      id = R.id.filter_chips;
      ChipGroup filterChips = ViewBindings.findChildViewById(rootView, id);
      if (filterChips == null) {
        break missingId;
      }

      // The header is the root itself, which findChildViewById does not search. It is therefore
      // obtained by a cast rather than a lookup and can never be missing; a root of another type
      // throws ClassCastException here.
      ParallaxHeader listHeader = (ParallaxHeader) rootView;

      id = R.id.type_filter_chip;
      Chip typeFilterChip = ViewBindings.findChildViewById(rootView, id);
      if (typeFilterChip == null) {
        break missingId;
      }

      // rootView is cast a second time for the private root field; both casts give the same
      // reference.
      return new FragmentPhotoStreamHeaderBinding((ParallaxHeader) rootView, dateFilterChip,
          filterChips, listHeader, typeFilterChip);
    }
    // Reached only through a break. id then holds the first absent ID in lookup order: date filter
    // chip, chip group, type filter chip.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
