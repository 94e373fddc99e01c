/*
 * Stand-in for PhotoEditorBuilder of img.ly's photo editor SDK (ly.img.android.pesdk), which no
 * registry serves. The lightbox starts the editor with it, for a result with request code 56.
 */
package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.LoadSettings;

/**
 * Starts the editor activity (PhotoEditorActivity) with a settings list.
 */
public class PhotoEditorBuilder {

    private final Activity mActivity;
    private PhotoEditorSettingsList mSettingsList;

    /**
     * Creates a builder for an editor started from the given activity.
     *
     * @param activity the activity the editor is started from
     */
    public PhotoEditorBuilder(Activity activity) {
        mActivity = activity;
    }

    /**
     * Sets the settings the editor starts with.
     *
     * @param settingsList the settings; what the editor needs is copied when it is started, so the
     *        list may be released afterwards
     * @return this builder
     */
    public PhotoEditorBuilder setSettingsList(PhotoEditorSettingsList settingsList) {
        mSettingsList = settingsList;
        return this;
    }

    /**
     * Starts the editor; its result arrives in the fragment's onActivityResult.
     *
     * @param fragment the fragment that receives the result
     * @param requestCode the request code handed back with the result
     */
    public void startActivityForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(mActivity, PhotoEditorActivity.class);
        if (mSettingsList != null) {
            // Only the load source is passed on, so filters, packs and save settings never reach
            // the editor; the SDK's builder hands the editor the whole settings list.
            intent.putExtra(PhotoEditorActivity.EXTRA_SOURCE_URI, mSettingsList.getSettingsModel(LoadSettings.class).getSource());
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}
