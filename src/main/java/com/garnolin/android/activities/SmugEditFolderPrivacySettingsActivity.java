/*
 * Supplies the folder wording for the shared privacy settings screen. The static starter passes
 * this class and the three settings objects to the parent's generic startActivity. The parent
 * screen then calls the overridden getters for each label, title and error it shows. Each getter
 * only looks up a string resource, so changing the folder wording means changing those resources.
 */
package com.garnolin.android.activities;

import android.app.Activity;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugEditNodeSettings;
import com.garnolin.android.data.SmugEditParentSettings;

/**
 * Privacy and access settings of a folder, in the folder's wording.
 */
public class SmugEditFolderPrivacySettingsActivity extends SmugEditPrivacySettingsActivity {

    /**
     * Opens the folder's privacy settings; the edited settings come back under request 50.
     *
     * @param parentSettings the settings of the folder the folder is in
     * @param originalSettings the folder's settings as stored
     * @param modifiedSettings the folder's settings as edited so far
     */
    public static void startActivity(Activity parent, SmugEditParentSettings parentSettings,
            SmugEditNodeSettings originalSettings, SmugEditNodeSettings modifiedSettings) {
        // Passing this class makes the parent's starter open the folder variant. The parent
        // activity and the three settings objects go through unchanged.
        startActivity(SmugEditFolderPrivacySettingsActivity.class, parent, parentSettings, originalSettings,
                modifiedSettings);
    }

    @Override
    protected String getPrivacyTitle() {
        return getString(R.string.edit_privacy_folder_title);
    }

    @Override
    protected String getPrivacyPrivate() {
        return getString(R.string.edit_privacy_folder_private);
    }

    @Override
    protected String getPrivacyUnlisted() {
        return getString(R.string.edit_privacy_folder_unlisted);
    }

    @Override
    protected String getPrivacyPublic() {
        return getString(R.string.edit_privacy_folder_public);
    }

    /**
     * The four error getters match the four title getters by situation: by invite, by-invite
     * restriction, password restriction and private. Wording changed in one should be matched in
     * its partner.
     */
    @Override
    protected String getInByInviteError() {
        return getString(R.string.edit_privacy_folder_in_by_invite_error);
    }

    @Override
    protected String getInByInviteRestrictionError() {
        return getString(R.string.edit_privacy_folder_in_by_invite_restriction_error);
    }

    @Override
    protected String getInPasswordRestrictionError() {
        return getString(R.string.edit_privacy_folder_in_password_restriction_error);
    }

    @Override
    protected String getInPrivateError() {
        return getString(R.string.edit_privacy_folder_in_private_error);
    }

    @Override
    protected String getInByInviteTitle() {
        return getString(R.string.edit_privacy_folder_in_by_invite_title);
    }

    @Override
    protected String getInByInviteRestrictionTitle() {
        return getString(R.string.edit_privacy_folder_in_by_invite_restriction_title);
    }

    @Override
    protected String getInPasswordRestrictionTitle() {
        return getString(R.string.edit_privacy_folder_in_password_restriction_title);
    }

    @Override
    protected String getInPrivateTitle() {
        return getString(R.string.edit_privacy_folder_in_private_title);
    }
}
