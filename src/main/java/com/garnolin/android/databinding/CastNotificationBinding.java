/*
 * Inflates or wraps the cast_notification layout: a RelativeLayout holding an icon, pause, play
 * and remove buttons, and title and subtitle text views. Both inflate overloads lead into bind,
 * which looks up the six child views in a fixed order and hands them to the private constructor.
 * The binding only stores references. It sets no listeners or content, so wiring the buttons and
 * filling in the text are left to the caller.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class CastNotificationBinding implements ViewBinding {
  /**
   * Private; getRoot returns it typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The public final fields are assigned once in the constructor and cannot be pointed at other
   * views afterwards.
   */
  @NonNull
  public final ImageView iconView;

  @NonNull
  public final ImageButton pauseView;

  @NonNull
  public final ImageButton playView;

  @NonNull
  public final ImageButton removeView;

  @NonNull
  public final TextView subTitleView;

  @NonNull
  public final TextView titleView;

  private CastNotificationBinding(@NonNull RelativeLayout rootView, @NonNull ImageView iconView,
      @NonNull ImageButton pauseView, @NonNull ImageButton playView,
      @NonNull ImageButton removeView, @NonNull TextView subTitleView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.pauseView = pauseView;
    this.playView = playView;
    this.removeView = removeView;
    this.subTitleView = subTitleView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CastNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so getRoot returns a view that has no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CastNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching, when requested, happens through
    // addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.cast_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CastNotificationBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its ID below.
    int id;
    // The six lookups run in sequence. A failure breaks out with id set to that view's ID, and the
    // lookups after it are never tried.
    missingId: {
      id = R.id.iconView;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.pauseView;
      ImageButton pauseView = ViewBindings.findChildViewById(rootView, id);
      if (pauseView == null) {
        break missingId;
      }

      id = R.id.playView;
      ImageButton playView = ViewBindings.findChildViewById(rootView, id);
      if (playView == null) {
        break missingId;
      }

      id = R.id.removeView;
      ImageButton removeView = ViewBindings.findChildViewById(rootView, id);
      if (removeView == null) {
        break missingId;
      }

      id = R.id.subTitleView;
      TextView subTitleView = ViewBindings.findChildViewById(rootView, id);
      if (subTitleView == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // rootView must be a RelativeLayout for this cast to succeed; otherwise it throws
      // ClassCastException.
      return new CastNotificationBinding((RelativeLayout) rootView, iconView, pauseView, playView,
          removeView, subTitleView, titleView);
    }
    // The NullPointerException names only the first missing view by resource name; any later
    // missing IDs go unreported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
