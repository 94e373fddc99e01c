/*
 * Inflates or wraps one row layout that shows an email TextView beside a close ImageButton, and
 * gives callers typed access to both. inflate hands the view to bind, which looks up close and
 * then email. It returns a binding only when both exist; otherwise it throws, naming the first ID
 * that is absent.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class FragmentEditGrantsRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton close;

  @NonNull
  public final TextView email;

  private FragmentEditGrantsRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton close, @NonNull TextView email) {
    this.rootView = rootView;
    this.close = close;
    this.email = email;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditGrantsRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditGrantsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself. A given parent only lends its layout params,
    // and the root is added by hand when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_edit_grants_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditGrantsRowBinding bind(@NonNull View rootView) {
    // Each failed lookup records its ID so the exception can name the missing view.
    int id;
    missingId: {
      ImageButton close = ViewBindings.findChildViewById(rootView, R.id.close);
      if (close == null) {
        id = R.id.close;
        break missingId;
      }
      TextView email = ViewBindings.findChildViewById(rootView, R.id.email);
      if (email == null) {
        id = R.id.email;
        break missingId;
      }
      return new FragmentEditGrantsRowBinding((LinearLayout) rootView, close, email);
    }
    // For example, if close is found but email is absent, the message is "Missing required view
    // with ID: " followed by a name of the form package:id/email.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
