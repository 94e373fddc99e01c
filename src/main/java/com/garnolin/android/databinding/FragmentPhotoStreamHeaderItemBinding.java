/*
 * Binds one photo stream header item layout, a RelativeLayout root containing a header text view
 * and a select button, to typed fields. inflate builds the layout and forwards its root to bind.
 * bind looks up both views and throws a NullPointerException naming the first ID it cannot find.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class FragmentPhotoStreamHeaderItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView photoStreamListHeader;

  /**
   * A plain Button found by ID; this class sets no listener on it.
   */
  @NonNull
  public final Button selectButton;

  private FragmentPhotoStreamHeaderItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView photoStreamListHeader, @NonNull Button selectButton) {
    this.rootView = rootView;
    this.photoStreamListHeader = photoStreamListHeader;
    this.selectButton = selectButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoStreamHeaderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoStreamHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters; attachment is done explicitly so that bind gets the
    // item root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_photo_stream_header_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoStreamHeaderItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.photo_stream_list_header;
      TextView photoStreamListHeader = ViewBindings.findChildViewById(rootView, id);
      if (photoStreamListHeader == null) {
        break missingId;
      }

      id = R.id.select_button;
      // Looked up only after the header text is found; if both views are absent, the error names
      // photo_stream_list_header because the break happens first.
      Button selectButton = ViewBindings.findChildViewById(rootView, id);
      if (selectButton == null) {
        break missingId;
      }

      // The cast requires the item root to be a RelativeLayout; otherwise it throws
      // ClassCastException rather than the missing-view error.
      return new FragmentPhotoStreamHeaderItemBinding((RelativeLayout) rootView,
          photoStreamListHeader, selectButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
