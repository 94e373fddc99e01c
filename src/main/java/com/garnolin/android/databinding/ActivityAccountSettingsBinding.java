/*
 * Binds the account settings screen to typed fields. inflate builds the tree from
 * R.layout.activity_account_settings, adds it to a parent only when asked, and passes the root to
 * bind. bind resolves the content frame, profile image, its card, and the progress bar with its
 * layout by id. The root serves as both getRoot and accountSettingsLayout.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class ActivityAccountSettingsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The root itself: bind fills it by casting rootView, so no lookup by id backs this field.
   */
  @NonNull
  public final FrameLayout accountSettingsLayout;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final CardView profileImageLayout;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final FrameLayout progressLayout;

  private ActivityAccountSettingsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout accountSettingsLayout, @NonNull FrameLayout contentFrame,
      @NonNull ImageView profileImage, @NonNull CardView profileImageLayout,
      @NonNull ProgressBar progress, @NonNull FrameLayout progressLayout) {
    this.rootView = rootView;
    this.accountSettingsLayout = accountSettingsLayout;
    this.contentFrame = contentFrame;
    this.profileImage = profileImage;
    this.profileImageLayout = profileImageLayout;
    this.progress = progress;
    this.progressLayout = progressLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only supplies layout params; when attachToParent is
    // true, addView attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_account_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountSettingsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error path with the id that was not found.
    int id;
    missingId: {
      // The root cast comes before any lookup, so a root that is not a FrameLayout throws
      // ClassCastException before any missing id can be reported.
      FrameLayout accountSettingsLayout = (FrameLayout) rootView;

      // The five lookups run in field order and the first missing one wins; if both progress and
      // progressLayout are missing, the message names progress.
      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.profile_image;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.profile_image_layout;
      CardView profileImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileImageLayout == null) {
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

      return new ActivityAccountSettingsBinding((FrameLayout) rootView, accountSettingsLayout,
          contentFrame, profileImage, profileImageLayout, progress, progressLayout);
    }
    // getResourceName gives the package:type/name form of the id, so the message names the missing
    // view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
