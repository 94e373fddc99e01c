/*
 * Binds the keyword layout, whose root is a single TextView exposed as title. inflate creates it
 * and calls bind, which checks for null and casts the root. There is no child lookup, so a
 * binding's root and title are always the same object.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garnolin.android.R;

public final class KeywordBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * This is the root view itself, cast in bind rather than found by ID.
   */
  @NonNull
  public final TextView title;

  private KeywordBinding(@NonNull TextView rootView, @NonNull TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static KeywordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeywordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached returns the TextView root, which bind casts; a later addView attaches it
    // when requested.
    View root = inflater.inflate(R.layout.keyword, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeywordBinding bind(@NonNull View rootView) {
    // With no lookups to report a missing view, the null root is rejected here with the message
    // "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the keyword layout root is not a TextView.
    TextView title = (TextView) rootView;

    return new KeywordBinding((TextView) rootView, title);
  }
}
