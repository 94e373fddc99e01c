/*
 * Gives typed access to the signup_fullname_fields layout: first-name and last-name EditText
 * fields, each paired with a TextInputLayout, under a LinearLayout root. Both inflate overloads
 * inflate the resource and pass the root to bind. bind looks up each of the four views by id,
 * casts the root, and builds the binding. The binding is created only if all four are found;
 * otherwise a NullPointerException names the first missing id.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.garnolin.android.R;

public final class SignupFullnameFieldsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by its own id, independently of signupFirstnameParentLayout; bind does not check how
   * the two are nested.
   */
  @NonNull
  public final EditText signupFirstnameEditText;

  @NonNull
  public final TextInputLayout signupFirstnameParentLayout;

  @NonNull
  public final EditText signupLastnameEditText;

  /**
   * Required like the other three fields; a layout variant without it cannot be bound.
   */
  @NonNull
  public final TextInputLayout signupLastnameParentLayout;

  private SignupFullnameFieldsBinding(@NonNull LinearLayout rootView,
      @NonNull EditText signupFirstnameEditText,
      @NonNull TextInputLayout signupFirstnameParentLayout,
      @NonNull EditText signupLastnameEditText,
      @NonNull TextInputLayout signupLastnameParentLayout) {
    this.rootView = rootView;
    this.signupFirstnameEditText = signupFirstnameEditText;
    this.signupFirstnameParentLayout = signupFirstnameParentLayout;
    this.signupLastnameEditText = signupLastnameEditText;
    this.signupLastnameParentLayout = signupLastnameParentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignupFullnameFieldsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignupFullnameFieldsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent lets the root receive layout params suited to it; attaching is left to
    // addView below.
    View root = inflater.inflate(R.layout.signup_fullname_fields, parent, false);
    if (attachToParent) {
      // Runs only for attachToParent true, which therefore needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignupFullnameFieldsBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so a break leaves id naming the view that was not
    // found. If only the last-name input layout is missing, the first three lookups succeed and
    // the message names signup_lastname_parentLayout.
    missingId: {
      id = R.id.signup_firstname_editText;
      EditText signupFirstnameEditText = ViewBindings.findChildViewById(rootView, id);
      if (signupFirstnameEditText == null) {
        break missingId;
      }

      id = R.id.signup_firstname_parentLayout;
      TextInputLayout signupFirstnameParentLayout = ViewBindings.findChildViewById(rootView, id);
      if (signupFirstnameParentLayout == null) {
        break missingId;
      }

      id = R.id.signup_lastname_editText;
      EditText signupLastnameEditText = ViewBindings.findChildViewById(rootView, id);
      if (signupLastnameEditText == null) {
        break missingId;
      }

      id = R.id.signup_lastname_parentLayout;
      TextInputLayout signupLastnameParentLayout = ViewBindings.findChildViewById(rootView, id);
      if (signupLastnameParentLayout == null) {
        break missingId;
      }

      // This cast also checks the root type. A root other than a LinearLayout throws
      // ClassCastException here, after all four children were found.
      return new SignupFullnameFieldsBinding((LinearLayout) rootView, signupFirstnameEditText,
          signupFirstnameParentLayout, signupLastnameEditText, signupLastnameParentLayout);
    }
    // Reached only through a break, never by falling through, since the block returns on success.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
