/*
 * Binds the what's-new dialog layout: a title, a subtitle, body text, an image and one button
 * inside a LinearLayout root. inflate creates fragment_dialog_whats_new and passes the tree to
 * bind. bind resolves the five child views by ID in alphabetical field order and builds the
 * binding only when all are present. An absent view ends bind with a NullPointerException whose
 * message carries that view's resource name, so no partially bound instance is returned.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class FragmentDialogWhatsNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button whatsNewButton;

  @NonNull
  public final TextView whatsNewContent;

  @NonNull
  public final ImageView whatsNewImage;

  @NonNull
  public final TextView whatsNewSubtitle;

  @NonNull
  public final TextView whatsNewTitle;

  private FragmentDialogWhatsNewBinding(@NonNull LinearLayout rootView,
      @NonNull Button whatsNewButton, @NonNull TextView whatsNewContent,
      @NonNull ImageView whatsNewImage, @NonNull TextView whatsNewSubtitle,
      @NonNull TextView whatsNewTitle) {
    this.rootView = rootView;
    this.whatsNewButton = whatsNewButton;
    this.whatsNewContent = whatsNewContent;
    this.whatsNewImage = whatsNewImage;
    this.whatsNewSubtitle = whatsNewSubtitle;
    this.whatsNewTitle = whatsNewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogWhatsNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogWhatsNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false even when attachToParent is true, because the addView call below
    // does the attaching. parent still lets the inflater build fitting layout params for the root.
    View root = inflater.inflate(R.layout.fragment_dialog_whats_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogWhatsNewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID for the error below.
    int id;
    missingId: {
      id = R.id.whats_new_button;
      Button whatsNewButton = ViewBindings.findChildViewById(rootView, id);
      if (whatsNewButton == null) {
        break missingId;
      }

      id = R.id.whats_new_content;
      TextView whatsNewContent = ViewBindings.findChildViewById(rootView, id);
      if (whatsNewContent == null) {
        break missingId;
      }

      id = R.id.whats_new_image;
      // The assignment narrows the lookup result to ImageView, so a view of another class under
      // whats_new_image fails with ClassCastException rather than the missing-view error.
      ImageView whatsNewImage = ViewBindings.findChildViewById(rootView, id);
      if (whatsNewImage == null) {
        break missingId;
      }

      id = R.id.whats_new_subtitle;
      TextView whatsNewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (whatsNewSubtitle == null) {
        break missingId;
      }

      id = R.id.whats_new_title;
      TextView whatsNewTitle = ViewBindings.findChildViewById(rootView, id);
      if (whatsNewTitle == null) {
        break missingId;
      }

      return new FragmentDialogWhatsNewBinding((LinearLayout) rootView, whatsNewButton,
          whatsNewContent, whatsNewImage, whatsNewSubtitle, whatsNewTitle);
    }
    // Reached only through a break, so id holds whichever of the five IDs was tried last; it comes
    // from R, so getResources can resolve its name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
