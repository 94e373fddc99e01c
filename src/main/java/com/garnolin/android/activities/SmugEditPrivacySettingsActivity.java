/*
 * An abstract Android activity for editing a node's privacy level (private, unlisted or public)
 * and an optional access restriction, either a password or emailed invite grants. It works on
 * three settings objects: the parent's settings, the original node settings used as a baseline for
 * resets, and a modified copy that collects the edits. onCreate wires every control, loads the
 * three objects from saved state or the launching intent, and then init() replays the stored
 * values by invoking the same click handlers a user would trigger. The selected flags of the
 * buttons and the state of the switch hold the UI choice, and save() reads them back into the
 * modified copy. On back press that copy is returned with RESULT_OK. Subclasses supply every title
 * and error text through the abstract getters at the end.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.garnolin.android.R;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.data.SmugEditNodeSettings;
import com.garnolin.android.data.SmugEditParentSettings;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugGrant;
import com.garnolin.android.fragments.SmugMessageDialogFragment;
import com.garnolin.android.utils.SmugDisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the message dialog listener only to answer the prompt that back press shows for an
 * email that was typed but never added.
 */
public abstract class SmugEditPrivacySettingsActivity extends SmugBaseActivity implements SmugMessageDialogFragment.Listener {

    /**
     * Dialog id for the add-grant prompt; the dialog callbacks act only when they receive this id.
     */
    private static final int        ID_DIALOG_GRANT = 100;
    /**
     * These three keys serve both as intent extras and as keys in the saved instance state bundle,
     * so the two restore paths in onCreate read the same names.
     */
    public static final String      INTENT_SETTINGS_PARENT = "intent.settings.parent";
    public static final String      INTENT_SETTINGS_ORIGINAL = "intent.settings.original";
    public static final String      INTENT_SETTINGS_MODIFIED = "intent.settings.modified";
    /**
     * Cap on non-cancelled accepted plus pending grants; the add button refuses a new invite once
     * the total reaches it, for example 150 accepted plus 50 pending.
     */
    private static final int        MAXIMUM_INVITES = 200;

    /**
     * Settings of the parent node; several checks test it for null before use.
     */
    private SmugEditParentSettings  mParentSettings;
    /**
     * Baseline values that resetPassword and resetInvites copy back, and the source of the real
     * password when the field still shows the mask.
     */
    private SmugEditNodeSettings    mOriginalSettings;
    /**
     * Working copy that save() fills from the UI; it is serialized on state save and sent back as
     * the result on back press.
     */
    private SmugEditNodeSettings    mModifiedSettings;

    private ImageView       mIcon;
    private TextView        mIconSubtitle;
    private Button          mPrivateButton;
    private Button          mUnlistedButton;
    private Button          mPublicButton;
    private Button          mRestrictPasswordButton;
    private Button          mRestrictInviteButton;
    private EditText        mPassword;
    private EditText        mPasswordHint;
    private ViewGroup       mPasswordSubLayout;
    private ViewGroup       mInviteSubLayout;
    private EditText        mInviteEmail;
    private TextInputLayout mInviteEmailLayout;
    private Button          mInviteEmailAddButton;
    private ViewGroup       mPendingInviteLayout;
    private ViewGroup       mAcceptedInviteLayout;
    private Button          mPendingInviteButton;
    private Button          mAcceptedInviteButton;
    private ViewGroup       mRestrictLayout;
    private SwitchCompat    mRestrictSwitch;
    /**
     * Set by disableRestrictSwitch when the parent restricts access; while true, the switch
     * listener turns the switch back on instead of accepting the user's change.
     */
    private boolean         mRestrictSwitchDisabled;

    /**
     * Builds the launch intent for a concrete subclass and carries all three settings objects as
     * serializable extras.
     */
    protected static void startActivity(Class subclass, final Activity parent,
                                        SmugEditParentSettings parentSettings,
                                        SmugEditNodeSettings originalSettings,
                                        SmugEditNodeSettings modifiedSettings) {

        final Intent intent = new Intent(parent, subclass);
        intent.putExtra(SmugEditPrivacySettingsActivity.INTENT_SETTINGS_PARENT, parentSettings);
        intent.putExtra(SmugEditPrivacySettingsActivity.INTENT_SETTINGS_ORIGINAL, originalSettings);
        intent.putExtra(SmugEditPrivacySettingsActivity.INTENT_SETTINGS_MODIFIED, modifiedSettings);
        // Request code 50 identifies this screen to the launching activity; onBackPressed sends
        // the result back.
        parent.startActivityForResult(intent, 50);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_edit_privacy_settings);
        final Toolbar toolbar = findViewById(R.id.actionbar);

        // This is our custom toolbar, which must be set as the ActionBar
        setSupportActionBar(toolbar);
        // All three ActionBar flags are set so the toolbar shows and handles the up affordance,
        // and the navigation click is routed to onBackPressed so the toolbar arrow also saves and
        // returns a result.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.icon_30_arrowback);
        toolbar.setNavigationContentDescription(R.string.toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                onBackPressed();
            }
        });
        SmugDisplayUtils.enableOverflowMenu(this);

        // The title comes from the subclass, so folder and gallery screens can use different
        // wording.
        setTitle(getPrivacyTitle());

        mPrivateButton = findViewById(R.id.edit_privacy_button_private);
        // Each privacy button goes through setPrivacy, which can refuse the change, and then hides
        // the soft keyboard so an open text field does not cover the new layout.
        mPrivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                setPrivacy(PRIVACY.PRIVATE);
                hideKeyboard();
            }
        });
        mUnlistedButton = findViewById(R.id.edit_privacy_button_unlisted);
        mUnlistedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                setPrivacy(PRIVACY.UNLISTED);
                hideKeyboard();
            }
        });
        mPublicButton = findViewById(R.id.edit_privacy_button_public);
        mPublicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                setPrivacy(PRIVACY.PUBLIC);
                hideKeyboard();
            }
        });

        mIcon = findViewById(R.id.edit_privacy_icon);
        mIconSubtitle = findViewById(R.id.edit_privacy_icon_subtitle);

        mRestrictPasswordButton = findViewById(R.id.edit_privacy_password_button);
        mRestrictPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Password protection is refused when the parent folder restricts access by
                // invite; the user gets the subclass's explanation and an analytics event instead
                // of a switch to password.
                if (mParentSettings != null &&
                        mParentSettings.isAccessRestricted() &&
                        "GrantAccess".equals(mParentSettings.mParentFolderAccess)) {

                    showErrorFragment(
                            new SmugError(
                                    getInByInviteTitle(),
                                    getInByInviteError(),
                                    0));
                    final SmugEditPrivacySettingsActivity parent = SmugEditPrivacySettingsActivity.this;
                    // The analytics node type is derived from the concrete subclass: the folder
                    // subclass reports "Folder" and any other subclass reports "Gallery".
                    final String type = parent instanceof SmugEditFolderPrivacySettingsActivity ? "Folder" : "Gallery";
                    SmugAnalyticsUtil.nodeSettingsPrivacyError("Password", parent.mModifiedSettings.mNode, type);
                }
                else {

                    // The invite button is deselected before the password button is selected,
                    // because each call clones the current constraints and re-applies them.
                    setInviteSelected(false);
                    setPasswordSelected(true);
                    hideKeyboard();
                }
            }
        });
        mRestrictInviteButton = findViewById(R.id.edit_privacy_invite_button);
        mRestrictInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                setPasswordSelected(false);
                setInviteSelected(true);
                hideKeyboard();
            }
        });
        mRestrictLayout = findViewById(R.id.edit_privacy_restrict_layout);

        // centerText reads the buttons' widths, which are known only after layout, so padding is
        // recomputed on every global layout pass of the restriction layout.
        ViewTreeObserver vto = mRestrictLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                centerText(mRestrictPasswordButton,  true);
                centerText(mRestrictInviteButton, false);
            }
        });

        mRestrictSwitch = findViewById(R.id.edit_privacy_restrict_switch);
        mRestrictSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

                if (mRestrictSwitchDisabled) {

                    // a restricting parent setting keeps the restriction on: re-check the switch
                    // without triggering this listener and explain why
                    mRestrictSwitch.setOnCheckedChangeListener(null);
                    setRestrictSelected(true);
                    mRestrictSwitch.setChecked(true);
                    mRestrictSwitch.setOnCheckedChangeListener(this);
                    // The explanation depends on how the parent restricts: invite-based parents
                    // get the invite text, and any other restricting parent gets the password
                    // text.
                    if (mParentSettings != null && mParentSettings.isAccessRestricted()) {

                        if ("GrantAccess".equals(mParentSettings.mParentFolderAccess)) {

                            showErrorFragment(new SmugError(
                                    getInByInviteRestrictionTitle(),
                                    getInByInviteRestrictionError(),
                                    0));
                        }
                        else {

                            showErrorFragment(new SmugError(
                                    getInPasswordRestrictionTitle(),
                                    getInPasswordRestrictionError(),
                                    0));
                        }

                        final SmugEditPrivacySettingsActivity parent = SmugEditPrivacySettingsActivity.this;
                        final String type = parent instanceof SmugEditFolderPrivacySettingsActivity ? "Folder" : "Gallery";
                        SmugAnalyticsUtil.nodeSettingsPrivacyError("Add Restrictions", parent.mModifiedSettings.mNode, type);
                    }
                }
                else {

                    // When the switch is free, its state directly shows or hides the restriction
                    // options.
                    setRestrictSelected(isChecked);
                }
                hideKeyboard();
            }
        });
        mPasswordSubLayout = findViewById(R.id.privacy_password_sublayout);
        mInviteSubLayout = findViewById(R.id.privacy_invite_sublayout);

        // One-element arrays let the anonymous listeners below update shared flags, because a
        // captured local must be effectively final.
        final boolean[] passwordChanged = new boolean[1];
        final boolean[] clearedPasswordMask = new boolean[1];
        // The mask string stands in for an existing password that is not shown, so the code
        // compares field text against it to detect an untouched password.
        final String passwordMask = getResources().getString(R.string.password_mask);
        mPassword = findViewById(R.id.privacy_password_edittext);
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any non-empty text other than the mask marks the password as changed; the flag
                // is never cleared, so after one real edit the mask is not restored on blur.
                if (s.length() > 0 && !s.toString().equals(passwordMask)) {

                    passwordChanged[0] = true;
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

                validatePasswordAndHint(mPassword);
            }
        });
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    // On focus, a field that holds only the mask is emptied so the user types a
                    // fresh password instead of appending to the placeholder.
                    if (mPassword.getText().toString().equals(passwordMask)) {

                        clearedPasswordMask[0] = true;
                        mPassword.setText("");
                    }
                }
                else {

                    // On blur, the mask comes back only if focus cleared it, the user never typed
                    // a real value, and the field is empty; save() then treats the mask as "keep
                    // the original password".
                    if (clearedPasswordMask[0] && !passwordChanged[0] && mPassword.getText().length() == 0) {

                        mPassword.setText(R.string.password_mask);
                    }
                }
            }
        });
        mPasswordHint = findViewById(R.id.privacy_passwordhint_edittext);
        mPasswordHint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {

                validatePasswordAndHint(mPasswordHint);
            }
        });
        mInviteEmail = findViewById(R.id.privacy_invite_email);
        mInviteEmailLayout = findViewById(R.id.privacy_invite_email_layout);
        mInviteEmailAddButton = findViewById(R.id.privacy_invite_email_add);
        mPendingInviteLayout = findViewById(R.id.privacy_invite_pending_layout);
        mAcceptedInviteLayout = findViewById(R.id.privacy_invite_accepted_layout);
        mPendingInviteButton = findViewById(R.id.edit_privacy_invite_pending_button);
        mAcceptedInviteButton = findViewById(R.id.edit_privacy_invite_accepted_button);

        mInviteEmailAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validate
                final String email = mInviteEmail.getText().toString().trim();
                // The trimmed text must match the platform email pattern; the field is cleared
                // only on a match, while an invalid entry stays in place and gets an inline error.
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

                    mInviteEmail.setText("");
                    mInviteEmailLayout.setError("");

                    // The duplicate check uses exact string equality against both the pending and
                    // accepted lists, so an address that differs only in letter case counts as
                    // new.
                    if (isAlreadyGranted(email)) {

                        // if already granted, just do nothing
                    }
                    else {

                        // is this going to exceed the user's max of 200
                        final int accepted = getGrantCount(mModifiedSettings.mAcceptedGrants),
                                  pending = getGrantCount(mModifiedSettings.mPendingGrants);
                        // For example, 199 active grants allow one more add, which brings the
                        // total to 200; at 200 the add is refused with an error.
                        if (accepted + pending >= MAXIMUM_INVITES) {

                            showErrorFragment(
                                    new SmugError(
                                            R.string.edit_privacy_max_invites,
                                            0
                                    )
                            );
                        }
                        else {

                            // otherwise, add it...
                            addNewGrant(email);
                            // Refreshes the pending and accepted counts so the new invite shows at
                            // once.
                            showInvites();
                        }
                    }
                }
                else {

                    mInviteEmailLayout.setError(getString(R.string.error_invalid_grant_email));
                }
            }
        });
        mInviteEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The keyboard's Done action runs the same validation and add path as tapping the
                // add button; other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    mInviteEmailAddButton.callOnClick();
                    return true;
                }
                return false;
            }
        });
        mPendingInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the grants editor with the current pending list; onActivityResult handles
                // its result when the request code is 51 and the type extra is set.
                SmugEditGrantsActivity.startActivity(
                        SmugEditPrivacySettingsActivity.this,
                        SmugEditGrantsActivity.TYPE.PENDING,
                        mModifiedSettings.mPendingGrants);
            }
        });
        mAcceptedInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SmugEditGrantsActivity.startActivity(
                        SmugEditPrivacySettingsActivity.this,
                        SmugEditGrantsActivity.TYPE.ACCEPTED,
                        mModifiedSettings.mAcceptedGrants);
            }
        });

        // Saved state takes precedence over the intent because onSaveInstanceState stores the
        // modified copy after running save(), so edits survive recreation.
        if (savedInstanceState != null) {

            mParentSettings = (SmugEditParentSettings) savedInstanceState.getSerializable(INTENT_SETTINGS_PARENT);
            mOriginalSettings = (SmugEditNodeSettings) savedInstanceState.getSerializable(INTENT_SETTINGS_ORIGINAL);
            mModifiedSettings = (SmugEditNodeSettings) savedInstanceState.getSerializable(INTENT_SETTINGS_MODIFIED);
        }
        else {

            final Intent intent = getIntent();
            mParentSettings = (SmugEditParentSettings) intent.getSerializableExtra(INTENT_SETTINGS_PARENT);
            mOriginalSettings = (SmugEditNodeSettings) intent.getSerializableExtra(INTENT_SETTINGS_ORIGINAL);
            mModifiedSettings = (SmugEditNodeSettings) intent.getSerializableExtra(INTENT_SETTINGS_MODIFIED);
        }
        // Hides the restriction buttons and sub-layouts first; init() then checks the switch when
        // access is restricted, and the switch listener shows them again.
        setRestrictSelected(false);
        init();
        // Clears focus inside the restriction layout so the programmatic setup does not leave a
        // text field focused.
        removeAllFocus();
    }

    /**
     * Sets horizontal padding so the label sits centered in the visible part of the button. A
     * selected button already spans half the row, so its text is centered across its own width. An
     * unselected button spans the whole row, underneath the selected one, so its text is pushed
     * into its own half. For example, with width 400, text width 100 and margin 24, an unselected
     * left button gets left padding (200-100)/2=50 and right padding 24+200=224. Padding never
     * drops below the margin.
     */
    private void centerText(final Button button, final boolean left) {

        final String text = button.getText().toString();
        final Paint paint = button.getPaint();
        final float textWidth = paint.measureText(text);
        final int parentMargin = getResources().getDimensionPixelOffset(R.dimen.panel_standard_padding_x1_5),
                  parentWidth = button.getWidth();
        final int partialWidth = button.isSelected() ? parentWidth : parentWidth / 2;
        int padding = (int) ((partialWidth - textWidth) / 2f);
        if (padding < parentMargin) padding = parentMargin;
        if (left) {

            int rightPadding = button.isSelected() ? padding : parentMargin + partialWidth;
            button.setPadding(padding,0,rightPadding,0);
        }
        else {

            int leftPadding = button.isSelected() ? padding : parentMargin + partialWidth;
            button.setPadding(leftPadding,0,padding,0);
        }
    }

    /**
     * Applies the stored values by clicking the controls themselves, so the UI state and side
     * effects match what a user's taps would produce. Any privacy value other than "Private" or
     * "Public", including null, selects unlisted.
     */
    private void init() {

        if ("Private".equals(mModifiedSettings.mPrivacy)) {

            mPrivateButton.callOnClick();
        }
        else if ("Public".equals(mModifiedSettings.mPrivacy)) {

            mPublicButton.callOnClick();
        }
        else {

            mUnlistedButton.callOnClick();
        }


        String access = mModifiedSettings.mAccess;
        boolean isInherited = false;
        // When access is inherited, the parent's access type decides which restriction is shown,
        // and the label later says it is inherited.
        if (mModifiedSettings.isInheritedAccess(mParentSettings)) {

            access = mParentSettings.mParentFolderAccess;
            isInherited = true;
        }
        if ("Password".equals(access)) {

            // Checking the switch runs its listener, which shows the restriction buttons; clicking
            // the password button afterwards makes sure password is selected in either case.
            mRestrictSwitch.setChecked(true);
            mRestrictPasswordButton.callOnClick();
            // An empty or null stored password shows the mask to stand for an existing password,
            // but not when access is inherited; in that case the field stays empty, which save()
            // reads as "nothing changed".
            if (mModifiedSettings.mPassword == null || mModifiedSettings.mPassword.equals("")) {

                if (!isInherited) {

                    mPassword.setText(getResources().getString(R.string.password_mask));
                }
            }
            else {

                mPassword.setText(mModifiedSettings.mPassword);
            }
            mPasswordHint.setText(mModifiedSettings.mPasswordHint);
            if (isInherited) {

                final TextView label = findViewById(R.id.privacy_password_label);
                label.setText(R.string.edit_privacy_password_inherited);
            }
        }
        else if ("GrantAccess".equals(access)) {

            mRestrictSwitch.setChecked(true);
            mRestrictInviteButton.callOnClick();
            if (isInherited) {

                final TextView label = findViewById(R.id.privacy_invite_label);
                label.setText(R.string.edit_privacy_invite_inherited);
            }
        }
        else {

            mRestrictSwitch.setChecked(false);
        }

        // A parent with restricted access locks the switch, so this node cannot turn the
        // restriction off.
        if (mParentSettings != null && mParentSettings.isAccessRestricted()) {

            disableRestrictSwitch();
        }

        // Without grant support the whole restriction button row is hidden, which removes the
        // password and invite options alike.
        if (!mOriginalSettings.mFeaturesSupported.mGrantAccess) {

            View restrictLayout = findViewById(R.id.edit_privacy_restrict_button_layout);
            restrictLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears both errors and then flags only the field being edited when a non-empty hint equals
     * the password. For example, with password "abc", typing "abc" as the hint puts the error on
     * the hint field.
     */
    private void validatePasswordAndHint(final EditText current) {

        mPassword.setError(null);
        mPasswordHint.setError(null);
        String hint = mPasswordHint.getText().toString();
        if (!hint.equals("") && hint.equals(mPassword.getText().toString())) {

            current.setError(getString(R.string.error_password_hint_match));
        }
    }

    /**
     * The switch stays enabled so its listener can revert changes and explain why; only its colors
     * show it as locked.
     */
    private void disableRestrictSwitch() {

        mRestrictSwitchDisabled = true;
        int color = getResources().getColor(R.color.edit_privacy_restricted_disabled);

        // use a ColorStateList so both checked and unchecked states show the disabled color
        DrawableCompat.setTintList(
                mRestrictSwitch.getThumbDrawable(),
                new ColorStateList(
                        new int[][] { new int[] { android.R.attr.state_checked }, new int[] { } },
                        new int[] {
                                color,
                                color
                        }
                )
        );
        DrawableCompat.setTintList(
                mRestrictSwitch.getTrackDrawable(),
                new ColorStateList(
                        new int[][] { new int[] { android.R.attr.state_checked }, new int[] { } },
                        new int[] {
                                color,
                                color
                        }
                )
        );
    }

    /**
     * Maps the UI back into the modified copy: the selected privacy button, with unlisted as the
     * fallback, and then the restriction type, which decides what is kept and what is reset to the
     * original.
     */
    private void save() {

        // save off the user's selection
        if (mPrivateButton.isSelected()) {

            mModifiedSettings.mPrivacy = "Private";
        }
        else if (mPublicButton.isSelected()) {

            mModifiedSettings.mPrivacy = "Public";
        }
        else {

            mModifiedSettings.mPrivacy = "Unlisted";
        }

        if (mRestrictSwitch.isChecked()) {

            // Choosing a password discards invite edits by restoring the original grant lists.
            if (mRestrictPasswordButton.isSelected()) {

                resetInvites();
                // An inherited password whose field was left empty counts as no edit: the password
                // and hint revert to the original, and mAccess is left as it was.
                if (mModifiedSettings.isInheritedAccess(mParentSettings) &&
                        mParentSettings.mParentFolderAccess.equals("Password") &&
                        mPassword.getText().length() == 0) {

                    // nothing changed
                    resetPassword();
                }
                else {

                    final String passwordMask = getResources().getString(R.string.password_mask);
                    mModifiedSettings.mAccess = "Password";
                    // A field that still holds the mask means the password was not retyped, so the
                    // original password is kept.
                    if (passwordMask.equals(mPassword.getText().toString())) {

                        mModifiedSettings.mPassword = mOriginalSettings.mPassword;
                    }
                    else {

                        mModifiedSettings.mPassword = mPassword.getText().toString();
                    }
                    mModifiedSettings.mPasswordHint = mPasswordHint.getText().toString();
                }
            }
            else {

                // Choosing invites keeps the edited grant lists but reverts the password and hint.
                resetPassword();
                mModifiedSettings.mAccess = "GrantAccess";
            }
        }
        else {

            // Without a restriction, access becomes "None" and both password and grant edits are
            // discarded.
            mModifiedSettings.mAccess = "None";
            resetPassword();
            resetInvites();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);

        // save() must run before serializing, because the modified copy is only updated from the
        // UI here, on back press and when saving state.
        save();

        outState.putSerializable(INTENT_SETTINGS_PARENT, mParentSettings);
        outState.putSerializable(INTENT_SETTINGS_ORIGINAL, mOriginalSettings);
        outState.putSerializable(INTENT_SETTINGS_MODIFIED, mModifiedSettings);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 51 with RESULT_OK is the only result handled; the "intent.type" extra must
        // hold the exact name of a TYPE constant for valueOf to succeed.
        if (requestCode == 51 && resultCode == RESULT_OK) {

            // this will only be for the Edit Grants activity
            SmugEditGrantsActivity.TYPE settingsType = SmugEditGrantsActivity.TYPE.valueOf(
                    data.getStringExtra("intent.type"));

            if (settingsType == SmugEditGrantsActivity.TYPE.PENDING) {

                // The returned list replaces the pending or accepted list in the modified copy,
                // and showInvites refreshes the counts.
                mModifiedSettings.mPendingGrants = (ArrayList<SmugGrant>) data.getSerializableExtra("intent.grants");
            }
            else if (settingsType == SmugEditGrantsActivity.TYPE.ACCEPTED) {

                mModifiedSettings.mAcceptedGrants = (ArrayList<SmugGrant>) data.getSerializableExtra("intent.grants");
            }
            showInvites();
        }
    }
    /**
     * Saves first, then checks for a valid email that was typed but never added. If it is new, the
     * prompt is shown and the method returns without finishing; either dialog answer clears the
     * field and calls onBackPressed again, which then completes. An address that is already
     * granted is just cleared.
     */
    @Override
    public void onBackPressed() {

        final Intent intent = new Intent();
        save();

        // did they enter an email address but forgot to commit?
        final String email = mInviteEmail.getText().toString().trim();
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

            // do they want to add it?
            if (!isAlreadyGranted(email)) {

                showMessageDialogFragment(
                        ID_DIALOG_GRANT,
                        null,
                        getResources().getString(R.string.edit_privacy_add_grant_prompt, email),
                        -1,
                        R.string.no,
                        R.string.yes
                );
                return;
            }
            else {

                mInviteEmail.setText("");
                mInviteEmailLayout.setError("");
            }
        }
        intent.putExtra(INTENT_SETTINGS_PARENT, mParentSettings);
        intent.putExtra(INTENT_SETTINGS_ORIGINAL, mOriginalSettings);
        intent.putExtra(INTENT_SETTINGS_MODIFIED, mModifiedSettings);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public boolean onDialogPostive(int id) {

        switch (id) {

            case ID_DIALOG_GRANT:

                addNewGrant(mInviteEmail.getText().toString().trim());
                showInvites();
                mInviteEmail.setText("");
                mInviteEmailLayout.setError("");
                onBackPressed();
                return true;
        }

        return false;
    }

    @Override
    public boolean onDialogNegative(int id) {

        switch (id) {

            case ID_DIALOG_GRANT:

                mInviteEmail.setText("");
                mInviteEmailLayout.setError("");
                onBackPressed();
                return true;
        }

        return false;
    }

    /**
     * Neutral and back actions are not handled, so false is returned for every id.
     */
    @Override
    public boolean onDialogNeutral(int id) {

        return false;
    }

    @Override
    public boolean onDialogBack(int id) {

        return false;
    }

    /**
     * Restores the password and hint from the original settings; save() uses this to undo edits
     * that the chosen restriction does not keep.
     */
    private void resetPassword() {

        mModifiedSettings.mPassword = mOriginalSettings.mPassword;
        mModifiedSettings.mPasswordHint = mOriginalSettings.mPasswordHint;
    }

    /**
     * Assigns the original list references back, so the modified copy then shares those list
     * objects with the original settings.
     */
    private void resetInvites() {

        mModifiedSettings.mAcceptedGrants = mOriginalSettings.mAcceptedGrants;
        mModifiedSettings.mPendingGrants = mOriginalSettings.mPendingGrants;
    }

    private enum PRIVACY {PRIVATE, UNLISTED, PUBLIC}

    /**
     * Refuses to leave private while the parent folder is private and this node is currently
     * private. During init() no button is selected yet, so the initial call always applies. For
     * analytics, any refused target other than unlisted is reported as "Public".
     */
    private void setPrivacy(final PRIVACY privacy) {

        // block if going from private if parent is private
        if ("Private".equals(mParentSettings.mParentFolderPrivacy) && mPrivateButton.isSelected() && privacy != PRIVACY.PRIVATE) {

            showErrorFragment(
                    new SmugError(
                            getInPrivateTitle(),
                            getInPrivateError(),
                            0
                    )
            );
            final String privacyString = PRIVACY.UNLISTED == privacy ? "Unlisted" : "Public";
            final String nodeType = this instanceof SmugEditFolderPrivacySettingsActivity ?  "Folder" : "Gallery";
            SmugAnalyticsUtil.nodeSettingsPrivacyError(privacyString, mModifiedSettings.mNode, nodeType);
        }
        else {

            // All three buttons are cleared first so exactly one ends up selected, and the icon
            // and subtitle follow the choice.
            unselectButton(mPrivateButton);
            unselectButton(mUnlistedButton);
            unselectButton(mPublicButton);
            switch (privacy) {

                case PRIVATE:

                    selectButton(mPrivateButton);
                    mIcon.setImageResource(R.drawable.icon_90_lock);
                    mIconSubtitle.setText(getPrivacyPrivate());
                    // Private hides the restriction controls; unlisted and public show them.
                    mRestrictLayout.setVisibility(View.GONE);
                    break;
                case UNLISTED:

                    selectButton(mUnlistedButton);
                    mIcon.setImageResource(R.drawable.icon_90_link);
                    mIconSubtitle.setText(getPrivacyUnlisted());
                    mRestrictLayout.setVisibility(View.VISIBLE);
                    break;
                case PUBLIC:

                    selectButton(mPublicButton);
                    mIcon.setImageResource(R.drawable.icon_90_public);
                    mIconSubtitle.setText(getPrivacyPublic());
                    mRestrictLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Showing restrictions also picks a sub-option. A value of "GrantAccess", whether the node's
     * own or inherited from the parent, selects invites; any other value, including "None" or
     * null, selects password.
     */
    private void setRestrictSelected(final boolean selected) {

        if (selected) {

            mRestrictPasswordButton.setVisibility(View.VISIBLE);
            mRestrictInviteButton.setVisibility(View.VISIBLE);
            String access = mModifiedSettings.mAccess;
            if (mModifiedSettings.isInheritedAccess(mParentSettings)) {

                access = mParentSettings.mParentFolderAccess;
            }
            if ("GrantAccess".equals(access)) {

                mRestrictInviteButton.callOnClick();
            }
            else {

                mRestrictPasswordButton.callOnClick();
            }
        }
        else {

            mRestrictPasswordButton.setVisibility(View.GONE);
            mRestrictInviteButton.setVisibility(View.GONE);
            mPasswordSubLayout.setVisibility(View.GONE);
            mInviteSubLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the constraints of the restriction row on each call by cloning the layout, editing
     * it and applying it. When selected, the password button spans from the start of the row to
     * the guideline; when deselected it spans the full row behind the selected button and stays
     * visible.
     */
    private void setPasswordSelected(final boolean selected) {
        final ConstraintLayout layout = findViewById(R.id.edit_privacy_restrict_button_layout);
        final ConstraintSet set = new ConstraintSet();

        set.clone(layout);
        // The selected button spans from the layout start to the guideline and is drawn on top.
        // When deselected it spans the full width but stays visible.
        if (selected) {

            selectButton(mRestrictPasswordButton);
            mRestrictPasswordButton.bringToFront();
            set.connect(mRestrictPasswordButton.getId(), ConstraintSet.START, layout.getId(), ConstraintSet.START, 0);
            set.connect(mRestrictPasswordButton.getId(), ConstraintSet.END, R.id.guideline, ConstraintSet.END, 0);
            set.constrainWidth(mRestrictPasswordButton.getId(), ConstraintSet.MATCH_CONSTRAINT_SPREAD);
            mPasswordSubLayout.setVisibility(View.VISIBLE);
        }
        else {

            unselectButton(mRestrictPasswordButton);
            set.connect(mRestrictPasswordButton.getId(), ConstraintSet.START, layout.getId(), ConstraintSet.START, 0);
            set.connect(mRestrictPasswordButton.getId(), ConstraintSet.END, layout.getId(), ConstraintSet.END, 0);
            set.constrainWidth(mRestrictPasswordButton.getId(), ConstraintSet.MATCH_CONSTRAINT_SPREAD);
            mRestrictPasswordButton.setVisibility(View.VISIBLE);
            mPasswordSubLayout.setVisibility(View.GONE);
        }
        set.applyTo(layout);
    }

    /**
     * The mirror of setPasswordSelected: when selected, the invite button spans from the guideline
     * to the end of the row and is drawn on top, and the invite section is shown with current
     * counts.
     */
    private void setInviteSelected(final boolean selected) {

        final ConstraintLayout layout = findViewById(R.id.edit_privacy_restrict_button_layout);
        final ConstraintSet set = new ConstraintSet();

        set.clone(layout);
        if (selected) {

            selectButton(mRestrictInviteButton);
            mRestrictInviteButton.bringToFront();
            set.connect(mRestrictInviteButton.getId(), ConstraintSet.START, R.id.guideline, ConstraintSet.START, 0);
            set.connect(mRestrictInviteButton.getId(), ConstraintSet.END, layout.getId(), ConstraintSet.END, 0);
            set.constrainWidth(mRestrictInviteButton.getId(), ConstraintSet.MATCH_CONSTRAINT_SPREAD);
            showInvites();
        }
        else {

            unselectButton(mRestrictInviteButton);
            set.connect(mRestrictInviteButton.getId(), ConstraintSet.START, layout.getId(), ConstraintSet.START, 0);
            set.connect(mRestrictInviteButton.getId(), ConstraintSet.END, layout.getId(), ConstraintSet.END, 0);
            set.constrainWidth(mRestrictInviteButton.getId(), ConstraintSet.MATCH_CONSTRAINT_SPREAD);
            hideInvites();
        }

        set.applyTo(layout);
    }

    /**
     * Shows the invite section and each count row only when its non-cancelled count is above zero;
     * a count of 1 uses the singular text, and larger counts use the plural text with the number
     * filled in.
     */
    private void showInvites() {

        mInviteSubLayout.setVisibility(View.VISIBLE);

        int pending = getGrantCount(mModifiedSettings.mPendingGrants), accepted = getGrantCount(mModifiedSettings.mAcceptedGrants);

        if (pending > 0) {

            mPendingInviteLayout.setVisibility(View.VISIBLE);
            if (pending == 1) {

                mPendingInviteButton.setText(getString(R.string.edit_privacy_invite_person));
            }
            else {

                mPendingInviteButton.setText(getString(R.string.edit_privacy_invite_people, String.valueOf(pending)));
            }
        }
        else {

            mPendingInviteLayout.setVisibility(View.GONE);
        }

        if (accepted > 0) {

            mAcceptedInviteLayout.setVisibility(View.VISIBLE);
            if (accepted == 1) {

                mAcceptedInviteButton.setText(getString(R.string.edit_privacy_invite_person));
            }
            else {

                mAcceptedInviteButton.setText(getString(R.string.edit_privacy_invite_people, String.valueOf(accepted)));
            }
        }
        else {

            mAcceptedInviteLayout.setVisibility(View.GONE);
        }
    }

    private void hideInvites() {

        mInviteSubLayout.setVisibility(View.GONE);
    }

    /**
     * True if the email already appears in either the pending or the accepted list of the modified
     * copy.
     */
    private boolean isAlreadyGranted(final String email) {

        return isAlreadyGranted(email, mModifiedSettings.mPendingGrants) ||
                isAlreadyGranted(email, mModifiedSettings.mAcceptedGrants);
    }

    /**
     * A null list counts as empty; matching uses exact string equality with the grant's contact
     * email, including cancelled grants.
     */
    private boolean isAlreadyGranted(final String email, final List<SmugGrant> grants) {

        if (grants != null) {

            for (SmugGrant grant : grants) {

                if (email.equals(grant.getContactEmail())) {

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends a new pending grant for the email, creating the list when it is null and storing it
     * back so the null case is kept too.
     */
    private void addNewGrant(final String email) {

        ArrayList<SmugGrant> grants = mModifiedSettings.mPendingGrants;
        if (grants == null) {

            grants = new ArrayList<>();
        }

        final SmugGrant grant = new SmugGrant(email);
        grants.add(grant);
        mModifiedSettings.mPendingGrants = grants;
    }

    /**
     * Counts grants that are not cancelled, with a null list giving 0. For example, three grants
     * with one cancelled give 2, which is the figure used for the invite cap and the displayed
     * counts.
     */
    private int getGrantCount(final List<SmugGrant> grants) {

        int count = 0;

        if (grants != null) {

            for (final SmugGrant grant : grants) {

                if (!grant.isCancelledGrant()) {

                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * The selected flag is the state that save(), setPrivacy and centerText read back; the bold
     * typeface marks the choice visually.
     */
    private void selectButton(final Button button) {

        button.setSelected(true);
        button.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void unselectButton(final Button button) {

        button.setSelected(false);
        button.setTypeface(Typeface.DEFAULT);
    }

    private void removeAllFocus() {

        // Only the restriction layout is affected, since it holds the text fields.
        SmugDisplayUtils.hideFocusInLayout(mRestrictLayout);
    }

    private void hideKeyboard() {

        // The scroll view's window token is passed so the keyboard closes for this window
        // whichever view has focus.
        InputMethodManager inputManager = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {

            inputManager.hideSoftInputFromWindow(findViewById(R.id.edit_privacy_scrollview).getWindowToken(), 0);
        }
    }

    /**
     * The subclasses supply every piece of user-facing text: the title, the subtitle for each
     * privacy level, and the title and message for each refused action.
     */
    abstract protected String getPrivacyTitle();

    abstract protected String getPrivacyPrivate();

    abstract protected String getPrivacyUnlisted();

    abstract protected String getPrivacyPublic();

    abstract protected String getInByInviteError();

    abstract protected String getInByInviteRestrictionError();

    abstract protected String getInPasswordRestrictionError();

    abstract protected String getInPrivateError();

    abstract protected String getInByInviteTitle();

    abstract protected String getInByInviteRestrictionTitle();

    abstract protected String getInPasswordRestrictionTitle();

    abstract protected String getInPrivateTitle();
}
