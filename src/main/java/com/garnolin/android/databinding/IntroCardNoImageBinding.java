/*
 * Binds the intro_card_no_image layout, a RelativeLayout root with one title TextView. bind casts
 * the root, looks up the title by ID, and builds the binding or throws when the title is absent.
 * The inflate overloads create the tree and delegate to bind.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class IntroCardNoImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the root under a second name; it is never looked up by ID.
   */
  @NonNull
  public final RelativeLayout introCardLayout;

  @NonNull
  public final TextView introCardTitle;

  private IntroCardNoImageBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout introCardLayout, @NonNull TextView introCardTitle) {
    this.rootView = rootView;
    this.introCardLayout = introCardLayout;
    this.introCardTitle = introCardTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroCardNoImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroCardNoImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.intro_card_no_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroCardNoImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root cast comes first, before id is assigned. Java still allows id to be read after
      // the block because the only break is preceded by an assignment to id.
      RelativeLayout introCardLayout = (RelativeLayout) rootView;

      id = R.id.intro_card_title;
      // The search covers the root's descendants; a null result means the layout has no view with
      // intro_card_title.
      TextView introCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (introCardTitle == null) {
        break missingId;
      }

      return new IntroCardNoImageBinding((RelativeLayout) rootView, introCardLayout, introCardTitle);
    }
    // This can only be reached with id equal to R.id.intro_card_title, since that lookup is the
    // only one that can fail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
