/*
 * Inflates or wraps the dialog_notification_request layout: a ScrollView holding a later button, a
 * notify button, an image and two text views. Both inflate overloads end in bind, which looks up
 * the five children by ID and passes them to the private constructor. The binding only holds
 * references; what the buttons do is decided by whoever uses the fields. A layout missing any of
 * the IDs makes bind throw rather than return.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class DialogNotificationRequestBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Several IDs, such as btn_maybe_later, imageView and textView, also appear in the bib tagging
   * prompt binding. Each lookup searches only the tree it is given, so the shared names resolve to
   * this layout's own views.
   */
  @NonNull
  public final Button btnMaybeLater;

  @NonNull
  public final Button btnNotifyMe;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  private DialogNotificationRequestBinding(@NonNull ScrollView rootView,
      @NonNull Button btnMaybeLater, @NonNull Button btnNotifyMe, @NonNull ImageView imageView,
      @NonNull TextView textView, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.btnMaybeLater = btnMaybeLater;
    this.btnNotifyMe = btnNotifyMe;
    this.imageView = imageView;
    this.textView = textView;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNotificationRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the result is a detached tree that the caller
    // must attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNotificationRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the explicit addView below does that, and it throws if
    // attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.dialog_notification_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNotificationRequestBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its ID below.
    int id;
    // Lookups run from btn_maybe_later to textView2. The first one that returns null ends the
    // block and leaves its ID in id.
    missingId: {
      id = R.id.btn_maybe_later;
      Button btnMaybeLater = ViewBindings.findChildViewById(rootView, id);
      if (btnMaybeLater == null) {
        break missingId;
      }

      id = R.id.btn_notify_me;
      Button btnNotifyMe = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifyMe == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ScrollView; another root type throws
      // ClassCastException, not the missing-view error.
      return new DialogNotificationRequestBinding((ScrollView) rootView, btnMaybeLater, btnNotifyMe,
          imageView, textView, textView2);
    }
    // The resource name replaces the raw integer ID in the message, so the failure points at the
    // entry name in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
