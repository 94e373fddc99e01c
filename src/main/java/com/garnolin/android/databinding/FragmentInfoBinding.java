/*
 * Binds the fragment_info layout, whose root is an IndentForStatusBarLinearLayout, to fields for
 * an image, a scroll view, a MapView and a table. inflate creates the tree and delegates to bind.
 * bind finds the four descendants in the order image, info_exif, info_map, info_table_layout, and
 * either returns a holder of all of them or throws naming the first one absent.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.garnolin.android.R;
import com.garnolin.android.widgets.IndentForStatusBarLinearLayout;

public final class FragmentInfoBinding implements ViewBinding {
  @NonNull
  private final IndentForStatusBarLinearLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ScrollView infoExif;

  @NonNull
  public final MapView infoMap;

  @NonNull
  public final TableLayout infoTableLayout;

  /**
   * Private, so a binding exists only after bind has found all four views, and its fields never
   * change afterwards.
   */
  private FragmentInfoBinding(@NonNull IndentForStatusBarLinearLayout rootView,
      @NonNull ImageView image, @NonNull ScrollView infoExif, @NonNull MapView infoMap,
      @NonNull TableLayout infoTableLayout) {
    this.rootView = rootView;
    this.image = image;
    this.infoExif = infoExif;
    this.infoMap = infoMap;
    this.infoTableLayout = infoTableLayout;
  }

  @Override
  @NonNull
  public IndentForStatusBarLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attach; the caller must add getRoot to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInfoBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.image;
      // A view with this id but of another class is not reported as missing: it fails at this
      // assignment with ClassCastException instead of returning null.
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.info_exif;
      ScrollView infoExif = ViewBindings.findChildViewById(rootView, id);
      if (infoExif == null) {
        break missingId;
      }

      id = R.id.info_map;
      MapView infoMap = ViewBindings.findChildViewById(rootView, id);
      if (infoMap == null) {
        break missingId;
      }

      id = R.id.info_table_layout;
      TableLayout infoTableLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoTableLayout == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is another view class, even after
      // all four lookups have succeeded.
      return new FragmentInfoBinding((IndentForStatusBarLinearLayout) rootView, image, infoExif,
          infoMap, infoTableLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
