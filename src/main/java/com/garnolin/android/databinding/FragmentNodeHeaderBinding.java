/*
 * Binds the fragment_node_header layout, whose root is a ParallaxHeader containing a header image,
 * a bottom scrim and two title texts. inflate creates the tree and calls bind. bind finds
 * bottomScrim and headerImage, takes the root itself as listHeader, then finds secondaryTitle and
 * title. It returns a holder, or throws with the first missing id.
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

public final class FragmentNodeHeaderBinding implements ViewBinding {
  @NonNull
  private final ParallaxHeader rootView;

  @NonNull
  public final LinearLayout bottomScrim;

  @NonNull
  public final ImageView headerImage;

  /**
   * Same object as the root; bind fills it by a cast, not by a lookup.
   */
  @NonNull
  public final ParallaxHeader listHeader;

  @NonNull
  public final TextView secondaryTitle;

  @NonNull
  public final TextView title;

  /**
   * Private; bind is the only caller, and it calls only after every lookup has succeeded.
   */
  private FragmentNodeHeaderBinding(@NonNull ParallaxHeader rootView,
      @NonNull LinearLayout bottomScrim, @NonNull ImageView headerImage,
      @NonNull ParallaxHeader listHeader, @NonNull TextView secondaryTitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.bottomScrim = bottomScrim;
    this.headerImage = headerImage;
    this.listHeader = listHeader;
    this.secondaryTitle = secondaryTitle;
    this.title = title;
  }

  /**
   * Returns ParallaxHeader rather than View, narrowing the ViewBinding return type so callers need
   * no cast.
   */
  @Override
  @NonNull
  public ParallaxHeader getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNodeHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNodeHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_node_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNodeHeaderBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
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

      // The cast sits between lookups but does not change id, so a missing secondaryTitle is still
      // reported under its own id. A root that is not a ParallaxHeader throws ClassCastException
      // here, before secondaryTitle is searched.
      ParallaxHeader listHeader = (ParallaxHeader) rootView;

      id = R.id.secondaryTitle;
      TextView secondaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (secondaryTitle == null) {
        break missingId;
      }

      // title is looked up last, so if both titles are absent the error names secondaryTitle.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new FragmentNodeHeaderBinding((ParallaxHeader) rootView, bottomScrim, headerImage,
          listHeader, secondaryTitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
