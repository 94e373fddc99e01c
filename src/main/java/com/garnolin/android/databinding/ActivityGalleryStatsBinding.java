/*
 * Wraps the views of the activity_gallery_stats layout: inflate builds the view tree from that
 * layout and hands it to bind, which looks up the single required PortalView by ID and keeps it
 * alongside the root so callers reach both through fields and getRoot instead of repeated lookups.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

import io.ionic.portals.PortalView;

public final class ActivityGalleryStatsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PortalView galleryStatsPortal;

  private ActivityGalleryStatsBinding(@NonNull ConstraintLayout rootView,
      @NonNull PortalView galleryStatsPortal) {
    this.rootView = rootView;
    this.galleryStatsPortal = galleryStatsPortal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGalleryStatsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGalleryStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added by hand, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_gallery_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGalleryStatsBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required view was not found.
    int id;
    missingId: {
      id = R.id.gallery_stats_portal;
      PortalView galleryStatsPortal = ViewBindings.findChildViewById(rootView, id);
      if (galleryStatsPortal == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivityGalleryStatsBinding((ConstraintLayout) rootView, galleryStatsPortal);
    }
    // The numeric ID is turned into its resource name so the exception message says which view was
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
