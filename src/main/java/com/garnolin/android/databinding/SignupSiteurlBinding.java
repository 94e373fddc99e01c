/*
 * Binds the signup_siteurl layout, exposing its title, a nickname text field with its surrounding
 * input layout and label, and a confirm button as typed fields. Both inflate overloads funnel into
 * bind, which finds each required child by id and fails on the first one it cannot find. The root
 * LinearLayout doubles as the signupSiteurlLayout field. Once built, the references are final and
 * tied to that one view tree.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.garnolin.android.R;

public final class SignupSiteurlBinding implements ViewBinding {
  /**
   * Same object as signupSiteurlLayout; getRoot hands it out for adding to a screen or container.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button signupSiteurlButton;

  @NonNull
  public final LinearLayout signupSiteurlLayout;

  @NonNull
  public final EditText signupSiteurlNickname;

  @NonNull
  public final TextInputLayout signupSiteurlNicknameLayout;

  @NonNull
  public final TextView signupSiteurlNicknameText;

  @NonNull
  public final TextView signupSiteurlTitle;

  private SignupSiteurlBinding(@NonNull LinearLayout rootView, @NonNull Button signupSiteurlButton,
      @NonNull LinearLayout signupSiteurlLayout, @NonNull EditText signupSiteurlNickname,
      @NonNull TextInputLayout signupSiteurlNicknameLayout,
      @NonNull TextView signupSiteurlNicknameText, @NonNull TextView signupSiteurlTitle) {
    this.rootView = rootView;
    this.signupSiteurlButton = signupSiteurlButton;
    this.signupSiteurlLayout = signupSiteurlLayout;
    this.signupSiteurlNickname = signupSiteurlNickname;
    this.signupSiteurlNicknameLayout = signupSiteurlNicknameLayout;
    this.signupSiteurlNicknameText = signupSiteurlNicknameText;
    this.signupSiteurlTitle = signupSiteurlTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignupSiteurlBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for a detached root: no parent, no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignupSiteurlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the return value as the layout root while still using the
    // parent for layout parameters; a null parent with attachToParent true fails at the addView
    // below.
    View root = inflater.inflate(R.layout.signup_siteurl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignupSiteurlBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block acts as a single exit for every missing view; id always holds the last id
    // tried, which is the one that was absent when a break occurs.
    missingId: {
      id = R.id.signup_siteurl_button;
      Button signupSiteurlButton = ViewBindings.findChildViewById(rootView, id);
      if (signupSiteurlButton == null) {
        break missingId;
      }

      // The layout field is taken from the root by cast, not by id, so a root of another type
      // fails here with ClassCastException rather than with the missing-view message.
      LinearLayout signupSiteurlLayout = (LinearLayout) rootView;

      id = R.id.signup_siteurl_nickname;
      EditText signupSiteurlNickname = ViewBindings.findChildViewById(rootView, id);
      if (signupSiteurlNickname == null) {
        break missingId;
      }

      id = R.id.signup_siteurl_nickname_layout;
      // The material TextInputLayout is looked up separately from the EditText it wraps. Both must
      // be present, and the nickname field is checked first, so if both are absent the message
      // names signup_siteurl_nickname.
      TextInputLayout signupSiteurlNicknameLayout = ViewBindings.findChildViewById(rootView, id);
      if (signupSiteurlNicknameLayout == null) {
        break missingId;
      }

      id = R.id.signup_siteurl_nickname_text;
      TextView signupSiteurlNicknameText = ViewBindings.findChildViewById(rootView, id);
      if (signupSiteurlNicknameText == null) {
        break missingId;
      }

      id = R.id.signup_siteurl_title;
      TextView signupSiteurlTitle = ViewBindings.findChildViewById(rootView, id);
      if (signupSiteurlTitle == null) {
        break missingId;
      }

      return new SignupSiteurlBinding((LinearLayout) rootView, signupSiteurlButton,
          signupSiteurlLayout, signupSiteurlNickname, signupSiteurlNicknameLayout,
          signupSiteurlNicknameText, signupSiteurlTitle);
    }
    // Only a break reaches this point; the id's resource name makes the NullPointerException say
    // which view the layout lacked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
