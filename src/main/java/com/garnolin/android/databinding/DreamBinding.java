/*
 * Inflates or wraps the dream layout, whose root is the app's IndentForStatusBarLinearLayout. It
 * keeps references to a content frame, an inner LinearLayout, a message text view, and two radio
 * buttons whose IDs refer to all albums and to a single album. Every instance comes from bind,
 * directly or through either inflate overload, and bind throws if any of the five IDs is missing.
 * getRoot returns the root under its custom type, so callers can use that class's own methods
 * without a cast.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;
import com.garnolin.android.widgets.IndentForStatusBarLinearLayout;

public final class DreamBinding implements ViewBinding {
  /**
   * Typed as the custom root class; bind casts the given view to it, so inflating a layout with
   * another root type fails with ClassCastException.
   */
  @NonNull
  private final IndentForStatusBarLinearLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  /**
   * The two radio buttons are separate fields, and this binding does nothing to keep their checked
   * states in sync.
   */
  @NonNull
  public final RadioButton daydreamAllAlbums;

  @NonNull
  public final LinearLayout daydreamLayout;

  @NonNull
  public final TextView daydreamMessage;

  @NonNull
  public final RadioButton daydreamSingleAlbum;

  private DreamBinding(@NonNull IndentForStatusBarLinearLayout rootView,
      @NonNull FrameLayout contentFrame, @NonNull RadioButton daydreamAllAlbums,
      @NonNull LinearLayout daydreamLayout, @NonNull TextView daydreamMessage,
      @NonNull RadioButton daydreamSingleAlbum) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.daydreamAllAlbums = daydreamAllAlbums;
    this.daydreamLayout = daydreamLayout;
    this.daydreamMessage = daydreamMessage;
    this.daydreamSingleAlbum = daydreamSingleAlbum;
  }

  @Override
  @NonNull
  public IndentForStatusBarLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DreamBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the returned root is detached and has no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DreamBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching, whatever attachToParent says. When it is true, the addView below
    // attaches the root, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.dream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DreamBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its ID below.
    int id;
    // Lookup order is content_frame, daydream_allAlbums, daydream_layout, daydream_message,
    // daydream_singleAlbum. The first one missing is the one reported, and the rest are not
    // checked.
    missingId: {
      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.daydream_allAlbums;
      RadioButton daydreamAllAlbums = ViewBindings.findChildViewById(rootView, id);
      if (daydreamAllAlbums == null) {
        break missingId;
      }

      id = R.id.daydream_layout;
      LinearLayout daydreamLayout = ViewBindings.findChildViewById(rootView, id);
      if (daydreamLayout == null) {
        break missingId;
      }

      id = R.id.daydream_message;
      TextView daydreamMessage = ViewBindings.findChildViewById(rootView, id);
      if (daydreamMessage == null) {
        break missingId;
      }

      id = R.id.daydream_singleAlbum;
      RadioButton daydreamSingleAlbum = ViewBindings.findChildViewById(rootView, id);
      if (daydreamSingleAlbum == null) {
        break missingId;
      }

      // Reached only when all five children were found; the cast then requires the root to be the
      // custom linear layout.
      return new DreamBinding((IndentForStatusBarLinearLayout) rootView, contentFrame,
          daydreamAllAlbums, daydreamLayout, daydreamMessage, daydreamSingleAlbum);
    }
    // Reached only by a break, so id names the lookup that failed; getResourceName turns it into
    // its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
