/*
 * Binds the fragment_dialog_auth layout, a LinearLayout with a title text and username and
 * password fields, to typed references. inflate creates the tree and hands its root to bind, which
 * finds the three children by id and either returns the binding or throws for the first missing
 * one.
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

/**
 * A class implementing the {@link ViewBinding} used as a binding interface to access views in the parent layout.
 */
public final class FragmentDialogAuthBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Field containing the view with the ID {@code @id/password}.
   */
  @NonNull
  public final EditText password;

  /**
   * Field containing the view with the ID {@code @id/title}.
   */
  @NonNull
  public final TextView title;

  /**
   * Field containing the view with the ID {@code @id/username}.
   */
  @NonNull
  public final EditText username;

  /**
   * Parameters follow the lookup order in bind: password, title, username.
   */
  private FragmentDialogAuthBinding(@NonNull final LinearLayout xmlRoot,
      @NonNull final EditText password, @NonNull final TextView title,
      @NonNull final EditText username) {
    this.rootView = xmlRoot;
    this.password = password;
    this.title = title;
    this.username = username;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return this.rootView;
  }

  @NonNull
  public static FragmentDialogAuthBinding inflate(@NonNull final LayoutInflater inflater) {
    return FragmentDialogAuthBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogAuthBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    // The inflated LinearLayout is returned and bound even when attachToRoot is true, since
    // inflate itself is told not to attach; addView then needs a non-null root.
    final View root_ = inflater.inflate(R.layout.fragment_dialog_auth, root, false);
    if (attachToRoot) {
      root.addView(root_);
    }
    return FragmentDialogAuthBinding.bind(root_);
  }

  @NonNull
  public static FragmentDialogAuthBinding bind(@NonNull final View rootView) {
    int id;
    missingId:
    {
      // password is checked first, so a layout with neither password nor username reports password
      // and the username lookup never runs.
      id = R.id.password;
      final EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.title;
      final TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.username;
      final EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all three lookups succeed.
      return new FragmentDialogAuthBinding((LinearLayout) rootView, password, title, username);
    }
    // getResourceName expands the stored int id into its full name for the message.
    final String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
