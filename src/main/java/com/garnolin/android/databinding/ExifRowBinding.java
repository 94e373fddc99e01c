/*
 * Inflates or wraps the exif_row layout, a TableRow that holds a label text view and a value text
 * view. bind looks up the label, takes the root itself as infoRow, then looks up the value, and
 * builds the binding only when both text views exist. getRoot and infoRow return the same TableRow
 * instance.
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

public final class ExifRowBinding implements ViewBinding {
  @NonNull
  private final TableRow rootView;

  @NonNull
  public final TextView infoLabel;

  /**
   * Refers to the root row itself, the same object that getRoot returns.
   */
  @NonNull
  public final TableRow infoRow;

  @NonNull
  public final TextView infoValue;

  private ExifRowBinding(@NonNull TableRow rootView, @NonNull TextView infoLabel,
      @NonNull TableRow infoRow, @NonNull TextView infoValue) {
    this.rootView = rootView;
    this.infoLabel = infoLabel;
    this.infoRow = infoRow;
    this.infoValue = infoValue;
  }

  @Override
  @NonNull
  public TableRow getRoot() {
    return rootView;
  }

  @NonNull
  public static ExifRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the row comes back detached and the caller adds it to a
    // table.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExifRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches. A parent that is passed in supplies layout params, and the
    // explicit addView attaches the row only when attachToParent is true.
    View root = inflater.inflate(R.layout.exif_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExifRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its ID below.
    int id;
    missingId: {
      id = R.id.info_label;
      TextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
        break missingId;
      }

      // The root is cast instead of looked up because findChildViewById searches only below the
      // root. This cast runs after the info_label lookup, so a missing label is reported before a
      // wrong root type is detected.
      TableRow infoRow = (TableRow) rootView;

      id = R.id.info_value;
      TextView infoValue = ViewBindings.findChildViewById(rootView, id);
      if (infoValue == null) {
        break missingId;
      }

      return new ExifRowBinding((TableRow) rootView, infoLabel, infoRow, infoValue);
    }
    // id is info_label or info_value, whichever lookup returned null first; the cast to TableRow
    // never sets id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
