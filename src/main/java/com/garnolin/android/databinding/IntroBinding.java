/*
 * Binds the intro layout: a ConstraintLayout root holding a button row, a ViewPager2 of cards and
 * a DotIndicator. The inflate overloads build the tree and call bind. bind resolves each child by
 * ID in field order, then either builds the binding or throws, naming the first ID it could not
 * find. All fields are final, so a binding keeps the views that were found when it was created.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator;
import com.garnolin.android.R;

public final class IntroBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout introButtonLayout;

  @NonNull
  public final ViewPager2 introCards;

  @NonNull
  public final DotIndicator introDots;

  /**
   * This is the root under a second name, so it is the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout introLayout;

  private IntroBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout introButtonLayout, @NonNull ViewPager2 introCards,
      @NonNull DotIndicator introDots, @NonNull ConstraintLayout introLayout) {
    this.rootView = rootView;
    this.introButtonLayout = introButtonLayout;
    this.introCards = introCards;
    this.introDots = introDots;
    this.introLayout = introLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating detached and adding the view afterwards keeps root equal to the layout's root,
    // which bind then casts to ConstraintLayout.
    View root = inflater.inflate(R.layout.intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump to the error path, and id always holds the ID
    // being sought at the moment of the break. For example, if intro_cards is absent, the break
    // leaves id at R.id.intro_cards and the exception names that resource.
    missingId: {
      id = R.id.intro_button_layout;
      LinearLayout introButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (introButtonLayout == null) {
        break missingId;
      }

      id = R.id.intro_cards;
      ViewPager2 introCards = ViewBindings.findChildViewById(rootView, id);
      if (introCards == null) {
        break missingId;
      }

      id = R.id.intro_dots;
      DotIndicator introDots = ViewBindings.findChildViewById(rootView, id);
      if (introDots == null) {
        break missingId;
      }

      // No lookup is needed here because the root is this view, so this step cannot trigger the
      // break. The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      ConstraintLayout introLayout = (ConstraintLayout) rootView;

      return new IntroBinding((ConstraintLayout) rootView, introButtonLayout, introCards, introDots,
          introLayout);
    }
    // getResourceName turns the numeric ID into its full resource name so that the message can be
    // read.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
