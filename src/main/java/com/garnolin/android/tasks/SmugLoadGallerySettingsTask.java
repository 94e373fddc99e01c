/*
 * Does for a gallery what the folder settings task does for a folder, reusing its NodeSettings,
 * keepLocalValues and request code. doInBackground reads the gallery again by its stored Uri,
 * copies the stored local values onto it, and takes from the raw response the settings the
 * conversion does not carry. It then loads NodeSettings and reads the account's watermarks,
 * gallery presets and default preset address. startGallerySettings sends the gallery, the
 * NodeSettings extras and these lists to the gallery edit screen, so it only opens the screen
 * after a successful load.
 */
package com.garnolin.android.tasks;

import android.app.Activity;
import android.content.Intent;

import com.garnolin.android.R;
import com.garnolin.android.activities.SmugBaseActivity;
import com.garnolin.android.activities.SmugEditCreateAlbumActivity;
import com.garnolin.android.activities.SmugEditCreateNodeActivity;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugAlbumTemplate;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugWatermark;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIResource;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads what the gallery settings screen edits: the gallery as the service has it now (with the
 * settings the gallery list does not keep, such as its password, watermark and display sizes),
 * its parent's path, privacy and access, the access it really has, the account's features,
 * watermarks and gallery presets, and the gallery's grants. Then {@link #startGallerySettings}
 * opens the settings screen with them.
 */
public class SmugLoadGallerySettingsTask extends SmugBaseTask<Void, Void, SmugResourceReference> {

    public static final String FRAGMENT_TAG = SmugLoadGallerySettingsTask.class.getName();

    private final SmugAccount mAccount;
    private final SmugResourceReference mAlbum;
    private final SmugLoadFolderSettingsTask.NodeSettings mSettings = new SmugLoadFolderSettingsTask.NodeSettings();
    /**
     * This and the two fields below are set only when the load gets that far; startGallerySettings
     * uses them only when there is a result.
     */
    private ArrayList<SmugWatermark> mWatermarks;
    private ArrayList<SmugAlbumTemplate> mAlbumTemplates;
    private String mDefaultTemplateUri;

    public SmugLoadGallerySettingsTask(SmugAccount account, SmugResourceReference album) {
        mAccount = account;
        mAlbum = album;
    }

    @Override
    protected SmugResourceReference doInBackground(Void... params) {
        // Without a Uri the gallery cannot be read again, so the task ends with a data error and a
        // null result.
        if (mAlbum == null || mAlbum.getString("Uri") == null) {
            setError(new SmugError(R.string.error_data));
            return null;
        }
        try {
            Resource resource = SmugNodeOperations.getAlbum(mAccount,
                    APIUri.fromString(SmugAPIHelper.configInstance(mAccount), mAlbum.getString("Uri")));
            if (resource == null) {
                setError(new SmugError(R.string.error_not_found));
                return null;
            }
            SmugResourceReference album = AlbumDataMediator.getInstance().convertResourceToReference(resource);
            SmugLoadFolderSettingsTask.keepLocalValues(mAlbum, album);
            // The response's own fields are read here for the settings the converted reference
            // lacks.
            JSONObject data = ((APIResource) resource).getDataJson();
            // Absent fields give null for the strings, false for the flags and 0 for ProofDays.
            album.putString("Password", data.optString("Password", null));
            album.putBoolean("HideOwner", data.optBoolean("HideOwner", false));
            album.putString("LargestSize", data.optString("LargestSize", null));
            album.putString("MaxPhotoDownloadSize", data.optString("MaxPhotoDownloadSize", null));
            album.putBoolean("Watermark", data.optBoolean("Watermark", false));
            album.putString("WatermarkUri", data.optString("WatermarkUri", null));
            album.putBoolean("Printable", data.optBoolean("Printable", false));
            album.putInt("ProofDays", data.optInt("ProofDays", 0));
            // Filled only when the conversion left it unset; a response without it counts as
            // showing the cover image.
            if (album.getBoolean("ShowCoverImage") == null) {
                // Read off the expanded Node when the conversion got that far; else the album's own.
                album.putBoolean("ShowCoverImage", data.optBoolean("ShowCoverImage", true));
            }

            // This runs after keepLocalValues, because load needs the copied FolderId to find the
            // parent.
            mSettings.load(mAccount, album);
            // Copied into an ArrayList, the type putParcelableArrayListExtra takes.
            mWatermarks = new ArrayList<>(SmugUserOperations.getAccountWatermarks(mAccount));
            mAlbumTemplates = SmugUserOperations.getAlbumTemplates(mAccount);
            mDefaultTemplateUri = SmugUserOperations.getDefaultTemplateUri(mAccount);
            return album;
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }
    }

    /**
     * Opens the gallery settings screen for the gallery read; its result comes back to the
     * activity under request code 42.
     */
    public void startGallerySettings(Activity activity) {
        SmugResourceReference album = getResult();
        // With no activity or no gallery read, nothing is opened.
        if (activity == null || album == null) {
            return;
        }
        Intent intent = new Intent(activity, SmugEditCreateAlbumActivity.class);
        intent.putExtra(SmugBaseActivity.INTENT_ALBUM, album);
        // The shared NodeSettings extras come first; the gallery-only lists are added after them.
        mSettings.putExtras(intent, mAccount);
        intent.putParcelableArrayListExtra(SmugEditCreateNodeActivity.INTENT_WATERMARKS, mWatermarks);
        intent.putExtra(SmugEditCreateNodeActivity.INTENT_PRESET_TEMPLATES, mAlbumTemplates);
        intent.putExtra(SmugEditCreateNodeActivity.INTENT_DEFAULT_TEMPLATE_URI, mDefaultTemplateUri);
        activity.startActivityForResult(intent, SmugLoadFolderSettingsTask.REQUEST_EDIT_NODE);
    }
}
