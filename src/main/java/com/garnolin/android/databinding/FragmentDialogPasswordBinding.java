/*
 * Binds the password dialog layout: an EditText for input and three TextViews for hint, label and
 * title, all under a LinearLayout root. inflate turns fragment_dialog_password into views and
 * delegates to bind, which resolves the four IDs in turn and constructs the binding only once all
 * are found. The fields are final and public, so callers read the views directly and the bound set
 * cannot change afterwards.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class FragmentDialogPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText password;

  @NonNull
  public final TextView passwordHint;

  @NonNull
  public final TextView passwordLabel;

  @NonNull
  public final TextView passwordTitle;

  private FragmentDialogPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull EditText password, @NonNull TextView passwordHint, @NonNull TextView passwordLabel,
      @NonNull TextView passwordTitle) {
    this.rootView = rootView;
    this.password = password;
    this.passwordHint = passwordHint;
    this.passwordLabel = passwordLabel;
    this.passwordTitle = passwordTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only for layout params; attaching is done by the addView call
    // below.
    View root = inflater.inflate(R.layout.fragment_dialog_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogPasswordBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID for the error below.
    int id;
    missingId: {
      id = R.id.password;
      // The assignment casts the lookup's generic result to EditText, so a view of another class
      // under the password ID fails here with ClassCastException rather than the missing-view
      // error.
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.password_hint;
      TextView passwordHint = ViewBindings.findChildViewById(rootView, id);
      if (passwordHint == null) {
        break missingId;
      }

      id = R.id.password_label;
      TextView passwordLabel = ViewBindings.findChildViewById(rootView, id);
      if (passwordLabel == null) {
        break missingId;
      }

      id = R.id.password_title;
      TextView passwordTitle = ViewBindings.findChildViewById(rootView, id);
      if (passwordTitle == null) {
        break missingId;
      }

      return new FragmentDialogPasswordBinding((LinearLayout) rootView, password, passwordHint,
          passwordLabel, passwordTitle);
    }
    // getResourceName turns the ID into a full name such as com.garnolin.android:id/password_hint,
    // so the message says which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
