/*
 * Gallery version of the node create-and-edit form. startActivity sets the gallery-only extras
 * (presets, broadcast mode, upload after create) and hands everything else to the base class's
 * startChildActivity. The overrides tell the base form which resource type it handles, where the
 * name is read from and which text to show. Privacy editing is routed to
 * SmugEditAlbumPrivacySettingsActivity, so both screens use gallery wording.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Intent;

import com.garnolin.android.R;
import com.garnolin.android.api.SmugPricelistOperations;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugAlbumTemplate;
import com.garnolin.android.data.SmugEditNodeSettings;
import com.garnolin.android.data.SmugEditParentSettings;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugWatermark;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;

/**
 * Creates a gallery in a folder, or edits a gallery's settings, in the gallery's wording. The
 * form itself is SmugEditCreateNodeActivity's.
 */
public class SmugEditCreateAlbumActivity extends SmugEditCreateNodeActivity {

    /**
     * Opens the form for a new gallery in the folder; the new gallery comes back under request 42
     * (or as a broadcast when receiverResult is set).
     *
     * @param account the account the gallery is created for
     * @param featuresSupported which optional settings the account's plan offers
     * @param parentFolderId the row id of the folder the gallery goes in (-1 for the top level)
     * @param parentFolderUrlPath the URL path of that folder
     * @param parentFolderPrivacy that folder's privacy
     * @param parentFolderAccess that folder's access restriction
     * @param overrideNodeAccess the access the new gallery starts with, or null for the folder's
     * @param receiverResult true to broadcast the new gallery instead of returning it
     * @param uploadAfterCreate true to upload into the gallery once it is created
     * @param watermarks the account's watermarks
     * @param launchLocation where the create was started, for analytics
     * @param actionText the label of the save button, or null
     * @param templates the account's gallery presets
     * @param defaultTemplateUri the address of the default preset
     * @param isAutoUpload true when the gallery is the auto-upload gallery
     * @param pricelists the account's pricelists
     * @param parentPricelist the pricelist the folder passes down
     */
    public static void startActivity(Activity parent, SmugAccount account,
            SmugEditNodeSettings.FeaturesSupported featuresSupported, int parentFolderId,
            String parentFolderUrlPath, String parentFolderPrivacy, String parentFolderAccess,
            String overrideNodeAccess, boolean receiverResult, boolean uploadAfterCreate,
            ArrayList<SmugWatermark> watermarks, String launchLocation, String actionText,
            ArrayList<SmugAlbumTemplate> templates, String defaultTemplateUri, boolean isAutoUpload,
            ArrayList<SmugPricelistOperations.Pricelist> pricelists,
            SmugPricelistOperations.NodePricelist parentPricelist) {
        // Without a parent activity there is nothing to start from, so the call does nothing.
        if (parent == null) {
            return;
        }
        Intent intent = new Intent(parent, SmugEditCreateAlbumActivity.class);
        // These three extras are set only for galleries, so they go on the intent before
        // startChildActivity adds the fields common to every node type.
        intent.putExtra(INTENT_PRESET_TEMPLATES, templates);
        intent.putExtra(INTENT_RECEIVER_RESULT, receiverResult);
        intent.putExtra(INTENT_UPLOAD_AFTER_CREATE, uploadAfterCreate);
        // The null arguments leave unset the slots this new-gallery path does not fill. Every
        // other value passes through in the order startChildActivity declares.
        startChildActivity(intent, parent, account, null, featuresSupported, parentFolderId,
                parentFolderUrlPath, parentFolderPrivacy, parentFolderAccess, overrideNodeAccess, null, null,
                watermarks, launchLocation, actionText, defaultTemplateUri, isAutoUpload, pricelists, null,
                parentPricelist);
    }

    @Override
    protected Resource.Type getNodeType() {
        // Tells the base form to create and edit Album resources.
        return Resource.Type.Album;
    }

    @Override
    protected String getEditTitle() {
        return getString(R.string.edit_create_gallery_edit_title);
    }

    @Override
    protected String getNodeName(SmugResourceReference resRef) {
        // A gallery's display name is read from its Title field.
        return resRef.getString("Title");
    }

    @Override
    protected String getNameHint() {
        return getString(R.string.edit_create_gallery_name_hint);
    }

    @Override
    protected String getPrivacySettingsHint() {
        return getString(R.string.edit_create_gallery_privacy_hint);
    }

    @Override
    protected String getDescriptionHint() {
        return getString(R.string.edit_create_gallery_description_hint);
    }

    @Override
    protected String getKeywordsHint() {
        return getString(R.string.edit_create_gallery_keywords_hint);
    }

    @Override
    protected String getInvalidNodeNameErrorMessage() {
        return getString(R.string.edit_create_gallery_invalid_name);
    }

    @Override
    protected void launchPrivacySettings(final SmugEditParentSettings parentSettings,
            final SmugEditNodeSettings originalSettings, final SmugEditNodeSettings modifiedSettings) {
        // This activity is passed as the parent, so the edited privacy settings return to this
        // activity's result handling.
        SmugEditAlbumPrivacySettingsActivity.startActivity(this, parentSettings, originalSettings, modifiedSettings);
    }

    @Override
    protected String getClassName() {
        // Gives the base class the runtime name of this concrete class.
        return SmugEditCreateAlbumActivity.class.getName();
    }
}
