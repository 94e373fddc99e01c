/*
 * Binds the intro_collage layout, a ConstraintLayout root with one background ImageView. inflate
 * creates the tree and calls bind, which requires that ImageView to be found by ID. When it is
 * missing, bind throws an exception naming the ID instead of returning a binding.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class IntroCollageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView introCollageBackground;

  private IntroCollageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView introCollageBackground) {
    this.rootView = rootView;
    this.introCollageBackground = introCollageBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroCollageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroCollageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the ConstraintLayout that bind casts, not
    // the parent.
    View root = inflater.inflate(R.layout.intro_collage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroCollageBinding bind(@NonNull View rootView) {
    int id;
    // There is a single lookup, so the block either returns a binding or leaves with id set to
    // intro_collage_background.
    missingId: {
      id = R.id.intro_collage_background;
      ImageView introCollageBackground = ViewBindings.findChildViewById(rootView, id);
      if (introCollageBackground == null) {
        break missingId;
      }

      // The cast runs only after the child is found, and it throws ClassCastException if the root
      // is another type.
      return new IntroCollageBinding((ConstraintLayout) rootView, introCollageBackground);
    }
    // The resource name replaces the raw integer so the failure identifies the view by its ID
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
