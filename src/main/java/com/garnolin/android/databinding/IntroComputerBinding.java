/*
 * Binds the intro_computer layout, a ConstraintLayout root with two ImageViews: a background and a
 * second image. inflate builds the tree and calls bind, which looks up both children by ID in
 * field order. bind returns a binding only when both are present; otherwise it throws for the
 * first one missing.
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

public final class IntroComputerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Both image fields are non-null whenever a binding exists, because the constructor is private
   * and bind fails instead of passing null.
   */
  @NonNull
  public final ImageView introComputerBackground;

  @NonNull
  public final ImageView introSunflowerComputer;

  private IntroComputerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView introComputerBackground, @NonNull ImageView introSunflowerComputer) {
    this.rootView = rootView;
    this.introComputerBackground = introComputerBackground;
    this.introSunflowerComputer = introSunflowerComputer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroComputerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroComputerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, contributes layout parameters, and the following lines decide on
    // attachment separately.
    View root = inflater.inflate(R.layout.intro_computer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroComputerBinding bind(@NonNull View rootView) {
    int id;
    // The background is checked before the second image. If both are missing, the error names
    // intro_computer_background, because the block is left at that first null.
    missingId: {
      id = R.id.intro_computer_background;
      ImageView introComputerBackground = ViewBindings.findChildViewById(rootView, id);
      if (introComputerBackground == null) {
        break missingId;
      }

      id = R.id.intro_sunflower_computer;
      ImageView introSunflowerComputer = ViewBindings.findChildViewById(rootView, id);
      if (introSunflowerComputer == null) {
        break missingId;
      }

      // This is reached only after both lookups succeed; the root cast throws ClassCastException
      // if the layout root is not a ConstraintLayout.
      return new IntroComputerBinding((ConstraintLayout) rootView, introComputerBackground,
          introSunflowerComputer);
    }
    // id holds whichever of the two IDs was being sought when the block was left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
