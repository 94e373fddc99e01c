/*
 * Inflates or wraps the dialog_bib_tagging_prompt layout: a ScrollView holding two buttons, an
 * image and two text views. Every instance is built by bind, reached directly or through either
 * inflate overload. bind resolves the five child views once, so code that shows the prompt reads
 * the fields instead of searching the tree. A missing ID aborts with an exception that names it.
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

public final class DialogBibTaggingPromptBinding implements ViewBinding {
  /**
   * The ScrollView root; bind casts the given view to this type before building the binding.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnMaybeLater;

  @NonNull
  public final Button btnTagYes;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  private DialogBibTaggingPromptBinding(@NonNull ScrollView rootView,
      @NonNull Button btnMaybeLater, @NonNull Button btnTagYes, @NonNull ImageView imageView,
      @NonNull TextView textView, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.btnMaybeLater = btnMaybeLater;
    this.btnTagYes = btnTagYes;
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
  public static DialogBibTaggingPromptBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the returned root is detached, and the caller adds getRoot() to its
    // own container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBibTaggingPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent, if given, only contributes layout params. Attaching is
    // done by addView, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_bib_tagging_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBibTaggingPromptBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its ID below.
    int id;
    // The label serves as an exit. Any null lookup breaks out with id left at the failed ID, and
    // the return inside the block is the only way to succeed.
    missingId: {
      id = R.id.btn_maybe_later;
      Button btnMaybeLater = ViewBindings.findChildViewById(rootView, id);
      if (btnMaybeLater == null) {
        break missingId;
      }

      id = R.id.btn_tag_yes;
      Button btnTagYes = ViewBindings.findChildViewById(rootView, id);
      if (btnTagYes == null) {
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

      // Reached only after all five lookups succeeded; the root must be a ScrollView, or this cast
      // throws ClassCastException.
      return new DialogBibTaggingPromptBinding((ScrollView) rootView, btnMaybeLater, btnTagYes,
          imageView, textView, textView2);
    }
    // id here is the first of btn_maybe_later, btn_tag_yes, imageView, textView and textView2, in
    // that order, that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
