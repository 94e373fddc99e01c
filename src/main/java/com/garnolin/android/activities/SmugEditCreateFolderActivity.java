/*
 * Supplies the folder-specific parts of the shared node editor: the Folder resource type, the
 * folder wording for the title, hints and invalid-name error, the folder privacy screen, and the
 * class name. The static starter packs a create request into an intent and passes it to
 * startChildActivity, which does the launching. The overridden getters are called back by the
 * parent class while it builds and checks the form.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Intent;

import com.garnolin.android.R;
import com.garnolin.android.api.SmugPricelistOperations;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugEditNodeSettings;
import com.garnolin.android.data.SmugEditParentSettings;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;

/**
 * Creates a folder in a folder, or edits a folder's settings, in the folder's wording. The form
 * itself is SmugEditCreateNodeActivity's.
 */
public class SmugEditCreateFolderActivity extends SmugEditCreateNodeActivity {

    /**
     * Opens the form for a new folder in the folder; the new folder comes back under request 42.
     *
     * @param account the account the folder is created for
     * @param featuresSupported which optional settings the account's plan offers
     * @param parentFolderId the row id of the folder the new one goes in (-1 for the top level)
     * @param parentFolderUrlPath the URL path of that folder
     * @param parentFolderPrivacy that folder's privacy
     * @param parentFolderAccess that folder's access restriction
     * @param overrideNodeAccess the access the new folder starts with, or null for the parent's
     * @param launchLocation where the create was started, for analytics
     * @param actionText the label of the save button, or null
     * @param pricelists the account's pricelists
     * @param parentPricelist the pricelist the parent folder passes down
     */
    public static void startActivity(Activity parent, SmugAccount account,
            SmugEditNodeSettings.FeaturesSupported featuresSupported, int parentFolderId,
            String parentFolderUrlPath, String parentFolderPrivacy, String parentFolderAccess,
            String overrideNodeAccess, String launchLocation, String actionText,
            ArrayList<SmugPricelistOperations.Pricelist> pricelists,
            SmugPricelistOperations.NodePricelist parentPricelist) {
        // With a null parent nothing is started, so no result ever comes back for this call.
        if (parent == null) {
            return;
        }
        Intent intent = new Intent(parent, SmugEditCreateFolderActivity.class);
        // The arguments fill startChildActivity's slots by position, so their order must match
        // that method's signature exactly. Every null or false is a slot this create has no value
        // for. The parent folder's id, path, privacy, access and pricelist go through so the new
        // folder can start from them.
        startChildActivity(intent, parent, account, null, featuresSupported, parentFolderId,
                parentFolderUrlPath, parentFolderPrivacy, parentFolderAccess, overrideNodeAccess, null, null,
                null, launchLocation, actionText, null, false, pricelists, null, parentPricelist);
    }

    @Override
    protected Resource.Type getNodeType() {
        return Resource.Type.Folder;
    }

    @Override
    protected String getEditTitle() {
        return getString(R.string.edit_create_folder_edit_title);
    }

    @Override
    protected String getNodeName(SmugResourceReference resRef) {
        // A folder's name is read from its Name field; galleries use Title, as handleNewNode in
        // SmugFolderActivity shows.
        return resRef.getString("Name");
    }

    @Override
    protected String getNameHint() {
        return getString(R.string.edit_create_folder_name_hint);
    }

    @Override
    protected String getPrivacySettingsHint() {
        return getString(R.string.edit_create_folder_privacy_hint);
    }

    @Override
    protected String getDescriptionHint() {
        return getString(R.string.edit_create_folder_description_hint);
    }

    @Override
    protected String getKeywordsHint() {
        return getString(R.string.edit_create_folder_keywords_hint);
    }

    @Override
    protected String getInvalidNodeNameErrorMessage() {
        return getString(R.string.edit_create_folder_invalid_name);
    }

    @Override
    protected void launchPrivacySettings(final SmugEditParentSettings parentSettings,
            final SmugEditNodeSettings originalSettings, final SmugEditNodeSettings modifiedSettings) {
        // The privacy screen gets the parent's settings and both versions of the folder's own, so
        // it can judge the edits against what is stored and against the parent.
        SmugEditFolderPrivacySettingsActivity.startActivity(this, parentSettings, originalSettings, modifiedSettings);
    }

    @Override
    protected String getClassName() {
        return SmugEditCreateFolderActivity.class.getName();
    }
}
