/*
 * Supplies gallery wording to the shared privacy settings screen of
 * SmugEditPrivacySettingsActivity. The launcher passes this class to the base class's generic
 * startActivity. Each override returns one string resource, used as a screen title, a privacy
 * level label or an error message. All behaviour stays in the base class; this class changes only
 * the text.
 */
package com.garnolin.android.activities;

import android.app.Activity;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugEditNodeSettings;
import com.garnolin.android.data.SmugEditParentSettings;

/**
 * Privacy and access settings of a gallery, in the gallery's wording.
 */
public class SmugEditAlbumPrivacySettingsActivity extends SmugEditPrivacySettingsActivity {

    /**
     * Opens the gallery's privacy settings; the edited settings come back under request 50.
     *
     * @param parentSettings the settings of the folder the gallery is in
     * @param originalSettings the gallery's settings as stored
     * @param modifiedSettings the gallery's settings as edited so far
     */
    public static void startActivity(Activity parent, SmugEditParentSettings parentSettings,
            SmugEditNodeSettings originalSettings, SmugEditNodeSettings modifiedSettings) {
        // Passing this class makes the base launcher open the gallery wording rather than another
        // subclass's.
        startActivity(SmugEditAlbumPrivacySettingsActivity.class, parent, parentSettings, originalSettings,
                modifiedSettings);
    }

    @Override
    protected String getPrivacyTitle() {
        return getString(R.string.edit_privacy_gallery_title);
    }

    @Override
    protected String getPrivacyPrivate() {
        return getString(R.string.edit_privacy_gallery_private);
    }

    @Override
    protected String getPrivacyUnlisted() {
        return getString(R.string.edit_privacy_gallery_unlisted);
    }

    @Override
    protected String getPrivacyPublic() {
        return getString(R.string.edit_privacy_gallery_public);
    }

    /**
     * The four errors and four titles below come in matching pairs: in by invite, in by-invite
     * restriction, in password restriction and in private. The base class decides when each pair
     * is shown.
     */
    @Override
    protected String getInByInviteError() {
        return getString(R.string.edit_privacy_gallery_in_by_invite_error);
    }

    @Override
    protected String getInByInviteRestrictionError() {
        return getString(R.string.edit_privacy_gallery_in_by_invite_restriction_error);
    }

    @Override
    protected String getInPasswordRestrictionError() {
        return getString(R.string.edit_privacy_gallery_in_password_restriction_error);
    }

    @Override
    protected String getInPrivateError() {
        return getString(R.string.edit_privacy_gallery_in_private_error);
    }

    @Override
    protected String getInByInviteTitle() {
        return getString(R.string.edit_privacy_gallery_in_by_invite_title);
    }

    @Override
    protected String getInByInviteRestrictionTitle() {
        return getString(R.string.edit_privacy_gallery_in_by_invite_restriction_title);
    }

    @Override
    protected String getInPasswordRestrictionTitle() {
        return getString(R.string.edit_privacy_gallery_in_password_restriction_title);
    }

    @Override
    protected String getInPrivateTitle() {
        return getString(R.string.edit_privacy_gallery_in_private_title);
    }
}
