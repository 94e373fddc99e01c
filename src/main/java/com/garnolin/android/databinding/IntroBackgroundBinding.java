/*
 * Wraps the intro_background layout, whose root is a single ImageView, and gives callers typed
 * access to it. The inflate overloads build the view tree and pass it to bind, or bind can be
 * called on a tree inflated elsewhere. Both paths end in the private constructor, so in every
 * instance the root and the image field are the same object.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garnolin.android.R;

public final class IntroBackgroundBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  /**
   * Same object as rootView, because bind casts the root rather than searching for a child.
   */
  @NonNull
  public final ImageView introBackgroundImage;

  private IntroBackgroundBinding(@NonNull ImageView rootView,
      @NonNull ImageView introBackgroundImage) {
    this.rootView = rootView;
    this.introBackgroundImage = introBackgroundImage;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's own root, not the parent; a non-null
    // parent still supplies layout parameters. Passing attachToParent true with a null parent
    // makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.intro_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroBackgroundBinding bind(@NonNull View rootView) {
    // This is the only check bind makes, because there is no child lookup that could report a
    // missing view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ImageView introBackgroundImage = (ImageView) rootView;

    return new IntroBackgroundBinding((ImageView) rootView, introBackgroundImage);
  }
}
