/*
 * Holds typed references to the fragment_followed_user_header layout, whose root is a
 * ParallaxHeader containing a scrim, two images and a title. The inflate overloads inflate the
 * layout and pass the root to bind, which looks up four children by id and throws, naming the
 * first absent one. The root itself is stored twice, as rootView and as listHeader.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;
import com.garnolin.android.widgets.ParallaxHeader;

public final class FragmentFollowedUserHeaderBinding implements ViewBinding {

  @NonNull
  private final ParallaxHeader rootView;

  @NonNull
  public final LinearLayout bottomScrim;

  @NonNull
  public final ImageView headerImage;

  /**
   * Same object as the root: bind casts rootView rather than searching for a child, so listHeader
   * == getRoot().
   */
  @NonNull
  public final ParallaxHeader listHeader;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView userImage;

  private FragmentFollowedUserHeaderBinding(@NonNull ParallaxHeader rootView,
      @NonNull LinearLayout bottomScrim, @NonNull ImageView headerImage,
      @NonNull ParallaxHeader listHeader, @NonNull TextView title, @NonNull ImageView userImage) {
    this.rootView = rootView;
    this.bottomScrim = bottomScrim;
    this.headerImage = headerImage;
    this.listHeader = listHeader;
    this.title = title;
    this.userImage = userImage;
  }

  @Override
  @NonNull
  public ParallaxHeader getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFollowedUserHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFollowedUserHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the header's own root comes back. When attachToParent is true,
    // the header is added to parent by hand, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_followed_user_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFollowedUserHeaderBinding bind(@NonNull View rootView) {
    // Looks up each child view; the first one missing is reported by its resource name.
    int id;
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

      // No id is set here. If the root is not a ParallaxHeader, the ClassCastException comes after
      // bottomScrim and headerImage were found but before title is checked.
      ParallaxHeader listHeader = (ParallaxHeader) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.userImage;
      ImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      return new FragmentFollowedUserHeaderBinding((ParallaxHeader) rootView, bottomScrim,
          headerImage, listHeader, title, userImage);
    }
    // id names the last lookup tried, so a missing userImage gives a message ending in
    // id/userImage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
