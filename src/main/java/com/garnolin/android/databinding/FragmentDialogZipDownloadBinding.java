/*
 * Binds the ZIP download dialog, whose root is a ScrollView rather than a LinearLayout, so getRoot
 * and the constructor take ScrollView. inflate builds fragment_dialog_zip_download and calls bind.
 * bind resolves the download and cancel buttons, an image and a text view by ID, and only then
 * casts the root. A missing child ends in a NullPointerException naming its resource, and a root
 * of another type ends in a ClassCastException.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class FragmentDialogZipDownloadBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button downloadZip;

  @NonNull
  public final Button zipDownloadCancel;

  @NonNull
  public final ImageView zipDownloadImage;

  @NonNull
  public final TextView zipDownloadText;

  private FragmentDialogZipDownloadBinding(@NonNull ScrollView rootView,
      @NonNull Button downloadZip, @NonNull Button zipDownloadCancel,
      @NonNull ImageView zipDownloadImage, @NonNull TextView zipDownloadText) {
    this.rootView = rootView;
    this.downloadZip = downloadZip;
    this.zipDownloadCancel = zipDownloadCancel;
    this.zipDownloadImage = zipDownloadImage;
    this.zipDownloadText = zipDownloadText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView itself; the return type is narrowed from the interface's View so
    // callers need no cast.
    return rootView;
  }

  @NonNull
  public static FragmentDialogZipDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogZipDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dialog_zip_download, parent, false);
    // parent must be non-null here: with attachToParent true and a null parent, addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogZipDownloadBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID for the error below.
    int id;
    missingId: {
      // download_zip is tried first, so it is the one named if several views are missing.
      id = R.id.download_zip;
      Button downloadZip = ViewBindings.findChildViewById(rootView, id);
      if (downloadZip == null) {
        break missingId;
      }

      id = R.id.zip_download_cancel;
      Button zipDownloadCancel = ViewBindings.findChildViewById(rootView, id);
      if (zipDownloadCancel == null) {
        break missingId;
      }

      id = R.id.zip_download_image;
      ImageView zipDownloadImage = ViewBindings.findChildViewById(rootView, id);
      if (zipDownloadImage == null) {
        break missingId;
      }

      id = R.id.zip_download_text;
      TextView zipDownloadText = ViewBindings.findChildViewById(rootView, id);
      if (zipDownloadText == null) {
        break missingId;
      }

      // The ScrollView cast happens after the four child lookups, so a missing child is reported
      // before a wrong root type.
      return new FragmentDialogZipDownloadBinding((ScrollView) rootView, downloadZip,
          zipDownloadCancel, zipDownloadImage, zipDownloadText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
