/*
 * Binds the footer_storage_usage layout to typed view references: inflate builds the view tree and
 * hands its root to bind, which looks up each required child by id and either builds the binding
 * or throws naming the first id it could not find. The root view is held twice, as the private
 * root returned by getRoot and as the public sizeLayout field, because bind casts the root itself
 * into sizeLayout instead of looking it up.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

/**
 * A class implementing the {@link ViewBinding} used as a binding interface to access views in the parent layout.
 */
public final class FooterStorageUsageBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as sizeLayout, since bind passes the cast root for
   * both.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Field containing the view with the ID {@code @id/availableText}.
   */
  @NonNull
  public final TextView availableText;

  /**
   * Field containing the root view of the layout.
   */
  @NonNull
  public final LinearLayout sizeLayout;

  /**
   * Field containing the view with the ID {@code @id/sizeProgress}.
   */
  @NonNull
  public final ProgressBar sizeProgress;

  /**
   * Field containing the view with the ID {@code @id/usedText}.
   */
  @NonNull
  public final TextView usedText;

  private FooterStorageUsageBinding(@NonNull final LinearLayout xmlRoot,
      @NonNull final TextView availableText, @NonNull final LinearLayout sizeLayout,
      @NonNull final ProgressBar sizeProgress, @NonNull final TextView usedText) {
    this.rootView = xmlRoot;
    this.availableText = availableText;
    this.sizeLayout = sizeLayout;
    this.sizeProgress = sizeProgress;
    this.usedText = usedText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return this.rootView;
  }

  @NonNull
  public static FooterStorageUsageBinding inflate(@NonNull final LayoutInflater inflater) {
    // With a null parent the inflater builds no layout params for the root, and the view comes
    // back unattached.
    return FooterStorageUsageBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static FooterStorageUsageBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    // False is passed here whatever attachToRoot says, so root only supplies layout params and
    // inflate returns the new LinearLayout; the attach happens below and then needs a non-null
    // root.
    final View root_ = inflater.inflate(R.layout.footer_storage_usage, root, false);
    if (attachToRoot) {
      root.addView(root_);
    }
    return FooterStorageUsageBinding.bind(root_);
  }

  @NonNull
  public static FooterStorageUsageBinding bind(@NonNull final View rootView) {
    int id;
    missingId:
    {
      id = R.id.availableText;
      final TextView availableText = ViewBindings.findChildViewById(rootView, id);
      if (availableText == null) {
        break missingId;
      }

      // No lookup is made here: the root itself is cast, so a root that is not a LinearLayout
      // fails with ClassCastException before sizeProgress is checked.
      final LinearLayout sizeLayout = (LinearLayout) rootView;

      id = R.id.sizeProgress;
      final ProgressBar sizeProgress = ViewBindings.findChildViewById(rootView, id);
      if (sizeProgress == null) {
        break missingId;
      }

      id = R.id.usedText;
      final TextView usedText = ViewBindings.findChildViewById(rootView, id);
      if (usedText == null) {
        break missingId;
      }

      return new FooterStorageUsageBinding((LinearLayout) rootView, availableText, sizeLayout,
          sizeProgress, usedText);
    }
    // id still holds the last id tried, so the message names the first missing view; e.g. if only
    // usedText is absent, the two earlier lookups succeed and the name of R.id.usedText is
    // reported.
    final String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
