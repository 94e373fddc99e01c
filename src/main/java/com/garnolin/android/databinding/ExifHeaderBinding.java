/*
 * Inflates or wraps the exif_header layout, a TableRow whose only looked-up child is a
 * section-header text view. The root TableRow is exposed twice, through getRoot and as
 * infoSectionHeader, and both point to the same object. Both inflate overloads lead to bind, which
 * is the only caller of the private constructor.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class ExifHeaderBinding implements ViewBinding {
  @NonNull
  private final TableRow rootView;

  /**
   * Same object as rootView; the two references are kept in separate fields.
   */
  @NonNull
  public final TableRow infoSectionHeader;

  @NonNull
  public final TextView sectionHeader;

  private ExifHeaderBinding(@NonNull TableRow rootView, @NonNull TableRow infoSectionHeader,
      @NonNull TextView sectionHeader) {
    this.rootView = rootView;
    this.infoSectionHeader = infoSectionHeader;
    this.sectionHeader = sectionHeader;
  }

  @Override
  @NonNull
  public TableRow getRoot() {
    return rootView;
  }

  @NonNull
  public static ExifHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExifHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only provides layout params; attaching happens through
    // addView when attachToParent is true and parent is non-null.
    View root = inflater.inflate(R.layout.exif_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExifHeaderBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its ID below.
    int id;
    missingId: {
      // findChildViewById searches only below the root, so the row that plays the
      // info_section_header role is taken by casting the root rather than by lookup. A root that
      // is not a TableRow throws ClassCastException here.
      TableRow infoSectionHeader = (TableRow) rootView;

      // section_header is the only lookup, so it is the only ID the error path can report.
      id = R.id.section_header;
      TextView sectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (sectionHeader == null) {
        break missingId;
      }

      return new ExifHeaderBinding((TableRow) rootView, infoSectionHeader, sectionHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
