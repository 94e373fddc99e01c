/*
 * Binds the subscribe screen to typed fields. inflate builds the tree from
 * R.layout.activity_subscribe, adds it to a parent only when asked, and passes the root to bind.
 * bind looks up the confirmation button, email text and layout, the progress bar with its layout,
 * and a WebView by id, then keeps them with the FrameLayout root. Any missing id stops binding
 * with an exception that names it.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class ActivitySubscribeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button confirmationButton;

  @NonNull
  public final TextView confirmationEmail;

  @NonNull
  public final RelativeLayout confirmationLayout;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final FrameLayout progressLayout;

  /**
   * Bound like the other children, by id under the root; this class only holds the reference and
   * does not configure the WebView.
   */
  @NonNull
  public final WebView webView;

  private ActivitySubscribeBinding(@NonNull FrameLayout rootView,
      @NonNull Button confirmationButton, @NonNull TextView confirmationEmail,
      @NonNull RelativeLayout confirmationLayout, @NonNull ProgressBar progress,
      @NonNull FrameLayout progressLayout, @NonNull WebView webView) {
    this.rootView = rootView;
    this.confirmationButton = confirmationButton;
    this.confirmationEmail = confirmationEmail;
    this.confirmationLayout = confirmationLayout;
    this.progress = progress;
    this.progressLayout = progressLayout;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubscribeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent only lends layout params; attachment happens through
    // addView, so passing true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_subscribe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubscribeBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error path with the id that was not found.
    int id;
    missingId: {
      // Six lookups run in field order and the first missing one is reported; with
      // confirmation_email and web_view both absent, the message names confirmation_email.
      id = R.id.confirmation_button;
      Button confirmationButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmationButton == null) {
        break missingId;
      }

      id = R.id.confirmation_email;
      TextView confirmationEmail = ViewBindings.findChildViewById(rootView, id);
      if (confirmationEmail == null) {
        break missingId;
      }

      id = R.id.confirmation_layout;
      RelativeLayout confirmationLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmationLayout == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast only after all six lookups pass, so a root that is not a FrameLayout
      // yields ClassCastException rather than the missing-view error.
      return new ActivitySubscribeBinding((FrameLayout) rootView, confirmationButton,
          confirmationEmail, confirmationLayout, progress, progressLayout, webView);
    }
    // getResourceName turns the numeric id into a readable name such as one ending in id/web_view
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
