/*
 * Inflates or wraps the activity_webview layout and keeps direct references to a progress bar, its
 * FrameLayout container, a web view, a banner text view and a close button. Both inflate overloads
 * end in bind, and bind is also public for a view tree that already exists. bind is the only
 * caller of the private constructor, so every instance comes from a successful lookup of all five
 * IDs. After that, code reads the fields instead of searching the tree again, and getRoot returns
 * the root typed as ConstraintLayout.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class ActivityWebviewBinding implements ViewBinding {
  /**
   * Private, so callers reach the root only through getRoot; bind casts the given view to
   * ConstraintLayout, so a layout with another root type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final WebView webView;

  @NonNull
  public final TextView webViewBanner;

  @NonNull
  public final ImageButton webViewCloseButton;

  private ActivityWebviewBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressBar progress,
      @NonNull FrameLayout progressLayout, @NonNull WebView webView,
      @NonNull TextView webViewBanner, @NonNull ImageButton webViewCloseButton) {
    this.rootView = rootView;
    this.progress = progress;
    this.progressLayout = progressLayout;
    this.webView = webView;
    this.webViewBanner = webViewBanner;
    this.webViewCloseButton = webViewCloseButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root has no parent and takes no layout
    // params from one; the caller must add getRoot() somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, even when attachToParent is true, so a given parent only supplies
    // layout params. A true attachToParent with a null parent fails at addView with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebviewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its ID below.
    int id;
    // Views are checked in the listed order, and the first ID that is not found is the one
    // reported. A layout missing both progress and web_view names only progress.
    missingId: {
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

      id = R.id.web_view_banner;
      TextView webViewBanner = ViewBindings.findChildViewById(rootView, id);
      if (webViewBanner == null) {
        break missingId;
      }

      id = R.id.web_view_close_button;
      ImageButton webViewCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (webViewCloseButton == null) {
        break missingId;
      }

      // All five lookups returned non-null views by this point, which is what lets every field
      // carry @NonNull.
      return new ActivityWebviewBinding((ConstraintLayout) rootView, progress, progressLayout,
          webView, webViewBanner, webViewCloseButton);
    }
    // getResourceName turns the numeric ID into its full resource name, in the form
    // package:type/entry, so the message names the missing view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
