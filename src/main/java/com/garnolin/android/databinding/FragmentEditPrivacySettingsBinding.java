/*
 * Inflates or wraps the privacy settings screen: a FrameLayout root over a scrolling body with
 * privacy-level buttons, an icon and subtitle, a restrict switch, an email invite section and a
 * password section. Callers reach every control through public final fields, set once in the
 * private constructor. bind looks up 26 child views one after another in alphabetical ID order and
 * builds the binding only if all are found. The first absent ID ends the search and is reported in
 * a NullPointerException, so the views after it are never looked up.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.garnolin.android.R;

public final class FragmentEditPrivacySettingsBinding implements ViewBinding {
  /**
   * Kept private so that callers read the root through getRoot, typed as FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The three buttons that share the edit_privacy_button_ prefix are bound independently, and bind
   * does not check which container holds them.
   */
  @NonNull
  public final Button editPrivacyButtonPrivate;

  @NonNull
  public final Button editPrivacyButtonPublic;

  @NonNull
  public final Button editPrivacyButtonUnlisted;

  @NonNull
  public final ImageView editPrivacyIcon;

  @NonNull
  public final TextView editPrivacyIconSubtitle;

  @NonNull
  public final Button editPrivacyInviteAcceptedButton;

  /**
   * The invite, pending and accepted buttons are found separately from the pending and accepted
   * RelativeLayouts further down, and the binding does not tie a button to its layout.
   */
  @NonNull
  public final Button editPrivacyInviteButton;

  @NonNull
  public final Button editPrivacyInvitePendingButton;

  @NonNull
  public final Button editPrivacyPasswordButton;

  /**
   * Typed as ConstraintLayout. If the view with this ID is of another class, the assignment in
   * bind fails with a ClassCastException rather than yielding null.
   */
  @NonNull
  public final ConstraintLayout editPrivacyRestrictButtonLayout;

  @NonNull
  public final LinearLayout editPrivacyRestrictLayout;

  @NonNull
  public final SwitchCompat editPrivacyRestrictSwitch;

  @NonNull
  public final TextView editPrivacyRestrictTitle;

  /**
   * Found below the root, so the root FrameLayout is not itself the scroll container.
   */
  @NonNull
  public final NestedScrollView editPrivacyScrollview;

  /**
   * A Guideline is a ConstraintLayout helper view, but it is required like any other child:
   * removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final RelativeLayout privacyInviteAcceptedLayout;

  /**
   * The EditText and its TextInputLayout are looked up by separate IDs, and bind does not check
   * that one is nested in the other.
   */
  @NonNull
  public final EditText privacyInviteEmail;

  @NonNull
  public final Button privacyInviteEmailAdd;

  /**
   * Typed as the Material TextInputLayout, so the layout must use that class or a subclass for the
   * cast to pass.
   */
  @NonNull
  public final TextInputLayout privacyInviteEmailLayout;

  @NonNull
  public final TextView privacyInviteLabel;

  @NonNull
  public final RelativeLayout privacyInvitePendingLayout;

  @NonNull
  public final LinearLayout privacyInviteSublayout;

  /**
   * The password field and the hint field below are distinct EditTexts. The hint field's ID has no
   * underscore between password and hint, which sorts it last in lookup order.
   */
  @NonNull
  public final EditText privacyPasswordEdittext;

  @NonNull
  public final TextView privacyPasswordLabel;

  @NonNull
  public final LinearLayout privacyPasswordSublayout;

  @NonNull
  public final EditText privacyPasswordhintEdittext;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each field is non-null.
   * The arguments must stay in field order, because many parameters share a type and a swapped
   * pair would still compile.
   */
  private FragmentEditPrivacySettingsBinding(@NonNull FrameLayout rootView,
      @NonNull Button editPrivacyButtonPrivate, @NonNull Button editPrivacyButtonPublic,
      @NonNull Button editPrivacyButtonUnlisted, @NonNull ImageView editPrivacyIcon,
      @NonNull TextView editPrivacyIconSubtitle,
      @NonNull Button editPrivacyInviteAcceptedButton, @NonNull Button editPrivacyInviteButton,
      @NonNull Button editPrivacyInvitePendingButton, @NonNull Button editPrivacyPasswordButton,
      @NonNull ConstraintLayout editPrivacyRestrictButtonLayout,
      @NonNull LinearLayout editPrivacyRestrictLayout,
      @NonNull SwitchCompat editPrivacyRestrictSwitch, @NonNull TextView editPrivacyRestrictTitle,
      @NonNull NestedScrollView editPrivacyScrollview, @NonNull Guideline guideline,
      @NonNull RelativeLayout privacyInviteAcceptedLayout, @NonNull EditText privacyInviteEmail,
      @NonNull Button privacyInviteEmailAdd,
      @NonNull TextInputLayout privacyInviteEmailLayout, @NonNull TextView privacyInviteLabel,
      @NonNull RelativeLayout privacyInvitePendingLayout,
      @NonNull LinearLayout privacyInviteSublayout, @NonNull EditText privacyPasswordEdittext,
      @NonNull TextView privacyPasswordLabel, @NonNull LinearLayout privacyPasswordSublayout,
      @NonNull EditText privacyPasswordhintEdittext) {
    this.rootView = rootView;
    this.editPrivacyButtonPrivate = editPrivacyButtonPrivate;
    this.editPrivacyButtonPublic = editPrivacyButtonPublic;
    this.editPrivacyButtonUnlisted = editPrivacyButtonUnlisted;
    this.editPrivacyIcon = editPrivacyIcon;
    this.editPrivacyIconSubtitle = editPrivacyIconSubtitle;
    this.editPrivacyInviteAcceptedButton = editPrivacyInviteAcceptedButton;
    this.editPrivacyInviteButton = editPrivacyInviteButton;
    this.editPrivacyInvitePendingButton = editPrivacyInvitePendingButton;
    this.editPrivacyPasswordButton = editPrivacyPasswordButton;
    this.editPrivacyRestrictButtonLayout = editPrivacyRestrictButtonLayout;
    this.editPrivacyRestrictLayout = editPrivacyRestrictLayout;
    this.editPrivacyRestrictSwitch = editPrivacyRestrictSwitch;
    this.editPrivacyRestrictTitle = editPrivacyRestrictTitle;
    this.editPrivacyScrollview = editPrivacyScrollview;
    this.guideline = guideline;
    this.privacyInviteAcceptedLayout = privacyInviteAcceptedLayout;
    this.privacyInviteEmail = privacyInviteEmail;
    this.privacyInviteEmailAdd = privacyInviteEmailAdd;
    this.privacyInviteEmailLayout = privacyInviteEmailLayout;
    this.privacyInviteLabel = privacyInviteLabel;
    this.privacyInvitePendingLayout = privacyInvitePendingLayout;
    this.privacyInviteSublayout = privacyInviteSublayout;
    this.privacyPasswordEdittext = privacyPasswordEdittext;
    this.privacyPasswordLabel = privacyPasswordLabel;
    this.privacyPasswordSublayout = privacyPasswordSublayout;
    this.privacyPasswordhintEdittext = privacyPasswordhintEdittext;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout that bind cast, and the covariant return type spares callers a
    // cast.
    return rootView;
  }

  @NonNull
  public static FragmentEditPrivacySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditPrivacySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done below rather than by the inflater, because the inflater would otherwise
    // return the parent and bind would receive the wrong view. A null parent with attachToParent
    // true fails at addView.
    View root = inflater.inflate(R.layout.fragment_edit_privacy_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditPrivacySettingsBinding bind(@NonNull View rootView) {
    // Each failed lookup records its ID so the exception can name the missing view.
    int id;
    // Control leaves this block only by return or by break, and every break follows an assignment
    // to id, so the code after the block always has an ID to report.
    missingId: {
      // Each lookup searches the descendants of rootView, not rootView itself, and gives null when
      // rootView is not a ViewGroup. If an ID occurs more than once, the first match in child
      // order is bound.
      Button editPrivacyButtonPrivate = ViewBindings.findChildViewById(rootView, R.id.edit_privacy_button_private);
      if (editPrivacyButtonPrivate == null) {
        id = R.id.edit_privacy_button_private;
        break missingId;
      }
      Button editPrivacyButtonPublic = ViewBindings.findChildViewById(rootView, R.id.edit_privacy_button_public);
      if (editPrivacyButtonPublic == null) {
        id = R.id.edit_privacy_button_public;
        break missingId;
      }
      Button editPrivacyButtonUnlisted = ViewBindings.findChildViewById(rootView, R.id.edit_privacy_button_unlisted);
      if (editPrivacyButtonUnlisted == null) {
        id = R.id.edit_privacy_button_unlisted;
        break missingId;
      }
      ImageView editPrivacyIcon = ViewBindings.findChildViewById(rootView, R.id.edit_privacy_icon);
      if (editPrivacyIcon == null) {
        id = R.id.edit_privacy_icon;
        break missingId;
      }
      TextView editPrivacyIconSubtitle = ViewBindings.findChildViewById(rootView, R.id.edit_privacy_icon_subtitle);
      if (editPrivacyIconSubtitle == null) {
        id = R.id.edit_privacy_icon_subtitle;
        break missingId;
      }
      // The accepted, plain and pending invite buttons are checked in that order because their IDs
      // sort that way. Reordering the lookups changes only which missing view is reported first.
      Button editPrivacyInviteAcceptedButton = ViewBindings.findChildViewById(rootView, R.id.edit_privacy_invite_accepted_button);
      if (editPrivacyInviteAcceptedButton == null) {
        id = R.id.edit_privacy_invite_accepted_button;
        break missingId;
      }
      Button editPrivacyInviteButton = ViewBindings.findChildViewById(rootView, R.id.edit_privacy_invite_button);
      if (editPrivacyInviteButton == null) {
        id = R.id.edit_privacy_invite_button;
        break missingId;
      }
      Button editPrivacyInvitePendingButton = ViewBindings.findChildViewById(rootView, R.id.edit_privacy_invite_pending_button);
      if (editPrivacyInvitePendingButton == null) {
        id = R.id.edit_privacy_invite_pending_button;
        break missingId;
      }
      Button editPrivacyPasswordButton = ViewBindings.findChildViewById(rootView, R.id.edit_privacy_password_button);
      if (editPrivacyPasswordButton == null) {
        id = R.id.edit_privacy_password_button;
        break missingId;
      }
      ConstraintLayout editPrivacyRestrictButtonLayout = ViewBindings.findChildViewById(rootView, R.id.edit_privacy_restrict_button_layout);
      if (editPrivacyRestrictButtonLayout == null) {
        id = R.id.edit_privacy_restrict_button_layout;
        break missingId;
      }
      LinearLayout editPrivacyRestrictLayout = ViewBindings.findChildViewById(rootView, R.id.edit_privacy_restrict_layout);
      if (editPrivacyRestrictLayout == null) {
        id = R.id.edit_privacy_restrict_layout;
        break missingId;
      }
      // SwitchCompat is the AppCompat class, so a platform android.widget.Switch under this ID
      // would fail the assignment here.
      SwitchCompat editPrivacyRestrictSwitch = ViewBindings.findChildViewById(rootView, R.id.edit_privacy_restrict_switch);
      if (editPrivacyRestrictSwitch == null) {
        id = R.id.edit_privacy_restrict_switch;
        break missingId;
      }
      TextView editPrivacyRestrictTitle = ViewBindings.findChildViewById(rootView, R.id.edit_privacy_restrict_title);
      if (editPrivacyRestrictTitle == null) {
        id = R.id.edit_privacy_restrict_title;
        break missingId;
      }
      NestedScrollView editPrivacyScrollview = ViewBindings.findChildViewById(rootView, R.id.edit_privacy_scrollview);
      if (editPrivacyScrollview == null) {
        id = R.id.edit_privacy_scrollview;
        break missingId;
      }
      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline);
      if (guideline == null) {
        id = R.id.guideline;
        break missingId;
      }
      RelativeLayout privacyInviteAcceptedLayout = ViewBindings.findChildViewById(rootView, R.id.privacy_invite_accepted_layout);
      if (privacyInviteAcceptedLayout == null) {
        id = R.id.privacy_invite_accepted_layout;
        break missingId;
      }
      EditText privacyInviteEmail = ViewBindings.findChildViewById(rootView, R.id.privacy_invite_email);
      if (privacyInviteEmail == null) {
        id = R.id.privacy_invite_email;
        break missingId;
      }
      Button privacyInviteEmailAdd = ViewBindings.findChildViewById(rootView, R.id.privacy_invite_email_add);
      if (privacyInviteEmailAdd == null) {
        id = R.id.privacy_invite_email_add;
        break missingId;
      }
      // For example, if everything up to privacy_invite_email_add is found but this layout is
      // missing, id becomes R.id.privacy_invite_email_layout and the seven later lookups are
      // skipped.
      TextInputLayout privacyInviteEmailLayout = ViewBindings.findChildViewById(rootView, R.id.privacy_invite_email_layout);
      if (privacyInviteEmailLayout == null) {
        id = R.id.privacy_invite_email_layout;
        break missingId;
      }
      TextView privacyInviteLabel = ViewBindings.findChildViewById(rootView, R.id.privacy_invite_label);
      if (privacyInviteLabel == null) {
        id = R.id.privacy_invite_label;
        break missingId;
      }
      RelativeLayout privacyInvitePendingLayout = ViewBindings.findChildViewById(rootView, R.id.privacy_invite_pending_layout);
      if (privacyInvitePendingLayout == null) {
        id = R.id.privacy_invite_pending_layout;
        break missingId;
      }
      LinearLayout privacyInviteSublayout = ViewBindings.findChildViewById(rootView, R.id.privacy_invite_sublayout);
      if (privacyInviteSublayout == null) {
        id = R.id.privacy_invite_sublayout;
        break missingId;
      }
      EditText privacyPasswordEdittext = ViewBindings.findChildViewById(rootView, R.id.privacy_password_edittext);
      if (privacyPasswordEdittext == null) {
        id = R.id.privacy_password_edittext;
        break missingId;
      }
      TextView privacyPasswordLabel = ViewBindings.findChildViewById(rootView, R.id.privacy_password_label);
      if (privacyPasswordLabel == null) {
        id = R.id.privacy_password_label;
        break missingId;
      }
      LinearLayout privacyPasswordSublayout = ViewBindings.findChildViewById(rootView, R.id.privacy_password_sublayout);
      if (privacyPasswordSublayout == null) {
        id = R.id.privacy_password_sublayout;
        break missingId;
      }
      EditText privacyPasswordhintEdittext = ViewBindings.findChildViewById(rootView, R.id.privacy_passwordhint_edittext);
      if (privacyPasswordhintEdittext == null) {
        id = R.id.privacy_passwordhint_edittext;
        break missingId;
      }
      // The FrameLayout cast comes after all lookups. A root of another type therefore passes
      // every search and then fails here with a ClassCastException instead of the missing-view
      // exception.
      return new FragmentEditPrivacySettingsBinding((FrameLayout) rootView,
          editPrivacyButtonPrivate, editPrivacyButtonPublic, editPrivacyButtonUnlisted,
          editPrivacyIcon, editPrivacyIconSubtitle, editPrivacyInviteAcceptedButton,
          editPrivacyInviteButton, editPrivacyInvitePendingButton, editPrivacyPasswordButton,
          editPrivacyRestrictButtonLayout, editPrivacyRestrictLayout, editPrivacyRestrictSwitch,
          editPrivacyRestrictTitle, editPrivacyScrollview, guideline,
          privacyInviteAcceptedLayout, privacyInviteEmail, privacyInviteEmailAdd,
          privacyInviteEmailLayout, privacyInviteLabel, privacyInvitePendingLayout,
          privacyInviteSublayout, privacyPasswordEdittext, privacyPasswordLabel,
          privacyPasswordSublayout, privacyPasswordhintEdittext);
    }
    // getResourceName gives a package:type/entry name, so a missing switch is reported as "Missing
    // required view with ID: " followed by a name ending in id/edit_privacy_restrict_switch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
