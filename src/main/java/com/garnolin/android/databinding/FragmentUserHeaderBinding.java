/*
 * Binds the user header layout, whose root is the ParallaxHeader widget, to typed fields. inflate
 * creates the view tree, and bind resolves the six required children by ID, casting the root
 * instead of searching for it, then builds the binding. A missing child ends in an exception
 * naming its resource. The root is kept as rootView and again as listHeader.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;
import com.garnolin.android.widgets.ParallaxHeader;

public final class FragmentUserHeaderBinding implements ViewBinding {
  @NonNull
  private final ParallaxHeader rootView;

  @NonNull
  public final LinearLayout bottomScrim;

  @NonNull
  public final ImageView headerImage;

  /**
   * The same ParallaxHeader instance as rootView.
   */
  @NonNull
  public final ParallaxHeader listHeader;

  @NonNull
  public final LinearLayout topScrim;

  @NonNull
  public final ImageView userImage;

  @NonNull
  public final CardView userImageCrop;

  @NonNull
  public final TextView userTitle;

  private FragmentUserHeaderBinding(@NonNull ParallaxHeader rootView,
      @NonNull LinearLayout bottomScrim, @NonNull ImageView headerImage,
      @NonNull ParallaxHeader listHeader, @NonNull LinearLayout topScrim,
      @NonNull ImageView userImage, @NonNull CardView userImageCrop, @NonNull TextView userTitle) {
    this.rootView = rootView;
    this.bottomScrim = bottomScrim;
    this.headerImage = headerImage;
    this.listHeader = listHeader;
    this.topScrim = topScrim;
    this.userImage = userImage;
    this.userImageCrop = userImageCrop;
    this.userTitle = userTitle;
  }

  @Override
  @NonNull
  public ParallaxHeader getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the returned view is the header itself. The parent only
    // supplies LayoutParams, and attaching happens below when asked, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_user_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserHeaderBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource ID.
    int id;
    // A null result breaks out with id still set to the ID just searched for, so only the first
    // missing view in this order is named. For example, if userImageCrop is absent, the message
    // names userImageCrop even if userTitle is also absent.
    missingId: {
      id = R.id.bottomScrim;
      LinearLayout bottomScrim = ViewBindings.findChildViewById(rootView, id);
      if (bottomScrim == null) {
        break missingId;
      }

      id = R.id.headerImage;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      // The root is not searched for, since lookups cover only its descendants. A root of another
      // type fails here with ClassCastException, before the remaining lookups run.
      ParallaxHeader listHeader = (ParallaxHeader) rootView;

      id = R.id.topScrim;
      LinearLayout topScrim = ViewBindings.findChildViewById(rootView, id);
      if (topScrim == null) {
        break missingId;
      }

      id = R.id.userImage;
      ImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.userImageCrop;
      CardView userImageCrop = ViewBindings.findChildViewById(rootView, id);
      if (userImageCrop == null) {
        break missingId;
      }

      id = R.id.userTitle;
      TextView userTitle = ViewBindings.findChildViewById(rootView, id);
      if (userTitle == null) {
        break missingId;
      }

      return new FragmentUserHeaderBinding((ParallaxHeader) rootView, bottomScrim, headerImage,
          listHeader, topScrim, userImage, userImageCrop, userTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
