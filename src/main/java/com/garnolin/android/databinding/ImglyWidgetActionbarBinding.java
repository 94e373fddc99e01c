/*
 * Binds an action bar layout whose RelativeLayout root holds accept and cancel buttons from the
 * imported ly.img pesdk widgets package, plus a title box. inflate creates the view tree, and bind
 * looks up the three children by ID in order. It builds the binding only when all are found, and
 * names the first missing one in a NullPointerException.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

import ly.img.android.pesdk.ui.widgets.buttons.AcceptTextButton;
import ly.img.android.pesdk.ui.widgets.buttons.CancelTextButton;

public final class ImglyWidgetActionbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AcceptTextButton acceptButton;

  /**
   * A RelativeLayout found below the root by ID, not the root itself, which is reachable only
   * through getRoot.
   */
  @NonNull
  public final RelativeLayout actionBarTitleBox;

  @NonNull
  public final CancelTextButton cancelButton;

  private ImglyWidgetActionbarBinding(@NonNull RelativeLayout rootView,
      @NonNull AcceptTextButton acceptButton, @NonNull RelativeLayout actionBarTitleBox,
      @NonNull CancelTextButton cancelButton) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.actionBarTitleBox = actionBarTitleBox;
    this.cancelButton = cancelButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImglyWidgetActionbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImglyWidgetActionbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept detached during inflation, so bind receives the action bar root. The parent only
    // supplies LayoutParams, and addView attaches later, which requires a non-null parent.
    View root = inflater.inflate(R.layout.imgly_widget_actionbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImglyWidgetActionbarBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource ID.
    int id;
    // Lookups run acceptButton, actionBarTitleBox, then cancelButton. If the first two resolve and
    // cancelButton does not, id is R.id.cancelButton when the block is left, and that name goes
    // into the message.
    missingId: {
      id = R.id.acceptButton;
      AcceptTextButton acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.actionBarTitleBox;
      RelativeLayout actionBarTitleBox = ViewBindings.findChildViewById(rootView, id);
      if (actionBarTitleBox == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      CancelTextButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      return new ImglyWidgetActionbarBinding((RelativeLayout) rootView, acceptButton,
          actionBarTitleBox, cancelButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
