/*
 * Binds the fragment_lightbox layout: a FrameLayout root holding a pager layout, title and caption
 * texts with their full-size variants, a buy button, and scrim and mask views. inflate creates the
 * tree and calls bind. bind looks up thirteen descendants by id, takes the root itself as
 * frameLayout, and then builds the holder. The frameLayout field and getRoot refer to the same
 * object, so code may use either.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;
import com.garnolin.android.widgets.viewpager.SmugViewPagerLayout;

public final class FragmentLightboxBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buyButton;

  @NonNull
  public final FrameLayout buyLayout;

  @NonNull
  public final TextView caption;

  /**
   * Typed as plain View, so a view of any class with id caption_bg_mask satisfies the lookup.
   */
  @NonNull
  public final View captionBgMask;

  @NonNull
  public final LinearLayout captionLayout;

  /**
   * Not a child: bind stores the root view here, so this is the same object as rootView.
   */
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final TextView fullCaption;

  @NonNull
  public final FrameLayout fullCaptionLayout;

  @NonNull
  public final TextView fullTitle;

  @NonNull
  public final LinearLayout innerCaptionLayout;

  @NonNull
  public final LinearLayout innerFullCaptionLayout;

  /**
   * Custom pager layout class; bind requires the view with id pagerLayout to be of this type or a
   * subclass.
   */
  @NonNull
  public final SmugViewPagerLayout pagerLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout topScrim;

  private FragmentLightboxBinding(@NonNull FrameLayout rootView, @NonNull Button buyButton,
      @NonNull FrameLayout buyLayout, @NonNull TextView caption, @NonNull View captionBgMask,
      @NonNull LinearLayout captionLayout, @NonNull FrameLayout frameLayout,
      @NonNull TextView fullCaption, @NonNull FrameLayout fullCaptionLayout,
      @NonNull TextView fullTitle, @NonNull LinearLayout innerCaptionLayout,
      @NonNull LinearLayout innerFullCaptionLayout, @NonNull SmugViewPagerLayout pagerLayout,
      @NonNull TextView title, @NonNull LinearLayout topScrim) {
    this.rootView = rootView;
    this.buyButton = buyButton;
    this.buyLayout = buyLayout;
    this.caption = caption;
    this.captionBgMask = captionBgMask;
    this.captionLayout = captionLayout;
    this.frameLayout = frameLayout;
    this.fullCaption = fullCaption;
    this.fullCaptionLayout = fullCaptionLayout;
    this.fullTitle = fullTitle;
    this.innerCaptionLayout = innerCaptionLayout;
    this.innerFullCaptionLayout = innerFullCaptionLayout;
    this.pagerLayout = pagerLayout;
    this.title = title;
    this.topScrim = topScrim;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLightboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLightboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag given to the inflater is always false, and attaching, when asked for,
    // happens through addView. This way bind always receives the layout's own root; had the
    // inflater attached, it would have returned parent instead.
    View root = inflater.inflate(R.layout.fragment_lightbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLightboxBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      // Lookups run in field order, so when several ids are missing the error names the first in
      // this sequence, for example buyButton before title.
      id = R.id.buyButton;
      Button buyButton = ViewBindings.findChildViewById(rootView, id);
      if (buyButton == null) {
        break missingId;
      }

      id = R.id.buyLayout;
      FrameLayout buyLayout = ViewBindings.findChildViewById(rootView, id);
      if (buyLayout == null) {
        break missingId;
      }

      id = R.id.caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.caption_bg_mask;
      View captionBgMask = ViewBindings.findChildViewById(rootView, id);
      if (captionBgMask == null) {
        break missingId;
      }

      id = R.id.captionLayout;
      LinearLayout captionLayout = ViewBindings.findChildViewById(rootView, id);
      if (captionLayout == null) {
        break missingId;
      }

      // The root gets no lookup or null check: it is the view handed in, so the binding's
      // frameLayout is its own root. The cast throws ClassCastException if the root is not a
      // FrameLayout.
      FrameLayout frameLayout = (FrameLayout) rootView;

      id = R.id.fullCaption;
      TextView fullCaption = ViewBindings.findChildViewById(rootView, id);
      if (fullCaption == null) {
        break missingId;
      }

      id = R.id.fullCaptionLayout;
      FrameLayout fullCaptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (fullCaptionLayout == null) {
        break missingId;
      }

      id = R.id.fullTitle;
      TextView fullTitle = ViewBindings.findChildViewById(rootView, id);
      if (fullTitle == null) {
        break missingId;
      }

      id = R.id.innerCaptionLayout;
      LinearLayout innerCaptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (innerCaptionLayout == null) {
        break missingId;
      }

      id = R.id.innerFullCaptionLayout;
      LinearLayout innerFullCaptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (innerFullCaptionLayout == null) {
        break missingId;
      }

      id = R.id.pagerLayout;
      SmugViewPagerLayout pagerLayout = ViewBindings.findChildViewById(rootView, id);
      if (pagerLayout == null) {
        break missingId;
      }

      // title and fullTitle are separate ids; a layout that carries only one of them fails at the
      // lookup of the other.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.topScrim;
      LinearLayout topScrim = ViewBindings.findChildViewById(rootView, id);
      if (topScrim == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order. Several arguments share the
      // types TextView, LinearLayout and FrameLayout, so swapping two of them would still compile.
      return new FragmentLightboxBinding((FrameLayout) rootView, buyButton, buyLayout, caption,
          captionBgMask, captionLayout, frameLayout, fullCaption, fullCaptionLayout, fullTitle,
          innerCaptionLayout, innerFullCaptionLayout, pagerLayout, title, topScrim);
    }
    // Reached only by a break, with id holding the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
