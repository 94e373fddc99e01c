/*
 * Gives typed access to the views of the upload queue row layout. Either inflate overload creates
 * the row and passes its root to bind. bind finds each required child by resource ID in a fixed
 * order and builds the binding through the private constructor; it also works on a row that
 * already exists. The root FrameLayout is cast rather than searched for, so it is held both as
 * rootView and as the public layout field.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class FragmentUploadQueueRowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton cancelUpload;

  @NonNull
  public final LinearLayout contentHolderLayout;

  @NonNull
  public final TextView error;

  @NonNull
  public final ImageView icon;

  /**
   * Same object as rootView, since bind assigns the cast root to both.
   */
  @NonNull
  public final FrameLayout layout;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ImageView successIndicator;

  @NonNull
  public final TextView supertitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView titleBackground;

  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final ImageView typeIcon;

  @NonNull
  public final TextView warning;

  private FragmentUploadQueueRowBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton cancelUpload, @NonNull LinearLayout contentHolderLayout,
      @NonNull TextView error, @NonNull ImageView icon, @NonNull FrameLayout layout,
      @NonNull TextView subtitle, @NonNull ImageView successIndicator,
      @NonNull TextView supertitle, @NonNull TextView title, @NonNull ImageView titleBackground,
      @NonNull LinearLayout titleLayout, @NonNull ImageView typeIcon, @NonNull TextView warning) {
    this.rootView = rootView;
    this.cancelUpload = cancelUpload;
    this.contentHolderLayout = contentHolderLayout;
    this.error = error;
    this.icon = icon;
    this.layout = layout;
    this.subtitle = subtitle;
    this.successIndicator = successIndicator;
    this.supertitle = supertitle;
    this.title = title;
    this.titleBackground = titleBackground;
    this.titleLayout = titleLayout;
    this.typeIcon = typeIcon;
    this.warning = warning;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUploadQueueRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root element's layout_ attributes are not turned into
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUploadQueueRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can build LayoutParams from the root's layout_
    // attributes. Attaching is left to addView below, so bind receives the row root, not the
    // parent.
    View root = inflater.inflate(R.layout.fragment_upload_queue_row, parent, false);
    // If attachToParent is true, parent must not be null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUploadQueueRowBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource ID.
    int id;
    // Each lookup sets id before searching, so after a break id holds the ID that failed, and only
    // the first missing view in this order is reported. Example: if icon is absent, cancelUpload,
    // content_holder_layout and error resolve, then id is set to R.id.icon, the lookup returns
    // null, and the exception names icon.
    missingId: {
      id = R.id.cancelUpload;
      ImageButton cancelUpload = ViewBindings.findChildViewById(rootView, id);
      if (cancelUpload == null) {
        break missingId;
      }

      id = R.id.content_holder_layout;
      LinearLayout contentHolderLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentHolderLayout == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root is cast instead. id is not
      // updated here, and a root that is not a FrameLayout fails with ClassCastException rather
      // than the missing-view message.
      FrameLayout layout = (FrameLayout) rootView;

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.successIndicator;
      ImageView successIndicator = ViewBindings.findChildViewById(rootView, id);
      if (successIndicator == null) {
        break missingId;
      }

      id = R.id.supertitle;
      TextView supertitle = ViewBindings.findChildViewById(rootView, id);
      if (supertitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_background;
      ImageView titleBackground = ViewBindings.findChildViewById(rootView, id);
      if (titleBackground == null) {
        break missingId;
      }

      id = R.id.title_layout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.typeIcon;
      ImageView typeIcon = ViewBindings.findChildViewById(rootView, id);
      if (typeIcon == null) {
        break missingId;
      }

      id = R.id.warning;
      TextView warning = ViewBindings.findChildViewById(rootView, id);
      if (warning == null) {
        break missingId;
      }

      return new FragmentUploadQueueRowBinding((FrameLayout) rootView, cancelUpload,
          contentHolderLayout, error, icon, layout, subtitle, successIndicator, supertitle, title,
          titleBackground, titleLayout, typeIcon, warning);
    }
    // getResourceName gives the package:type/entry name of the failed ID, so the message points at
    // the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
