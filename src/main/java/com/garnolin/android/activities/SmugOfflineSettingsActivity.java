/*
 * Hosts a preference fragment whose two switches mirror app-wide boolean settings in
 * SmugPreferences, and whose storage entry starts a move of offline content between internal
 * storage and the SD card. The switches keep no value of their own: bind reads the app preference
 * and writes every change back to it. Each time the fragment resumes, the storage entry's title
 * and enabled state are worked out again from the "storage.location" preference and the device's
 * external files folders. A background thread then measures used and free space and posts the
 * summary to the UI thread.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.garnolin.android.R;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.android.utils.SmugStorageUtils;

import java.io.File;

/**
 * Offline settings (R.xml.settings_offline): whether galleries are saved for offline viewing
 * only on Wi-Fi, whether videos are saved too, and where the offline content is kept (the
 * device or its SD card, moved with a progress screen), with the space it takes.
 */
public class SmugOfflineSettingsActivity extends SmugBaseActivity {

    /**
     * Keys of entries in R.xml.settings_offline; if a key does not match, findPreference returns
     * null and that entry is left unbound.
     */
    private static final String PREFERENCE_WIFI_ONLY = "offlineWifiOnly";
    private static final String PREFERENCE_VIDEOS = "offlineVideos";
    private static final String PREFERENCE_STORAGE = "offlineStorage";

    /**
     * Opens the offline settings of the account.
     */
    public static void startActivity(Activity parent, SmugAccount account) {
        // Without a parent activity nothing is started.
        if (parent == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(parent, SmugOfflineSettingsActivity.class);
        intent.putExtra(INTENT_ACCOUNT, account);
        parent.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings_offline);
        SmugSettingsActivity.Companion.setSettingsActionBar((Toolbar) findViewById(R.id.actionbar), this);
        // activity_settings is shared with other settings screens, so its login button and
        // progress view are hidden here.
        findViewById(R.id.loginButton).setVisibility(View.GONE);
        findViewById(R.id.progressLayout).setVisibility(View.GONE);
        // Only on first creation: after a recreation the fragment manager restores the fragment
        // itself, and adding another would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new SettingsFragment())
                    .commit();
        }
    }

    /**
     * The offline preferences.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings_offline, rootKey);
            // Wi-Fi only defaults to on and videos to off when the app preference has never been
            // set.
            bind(PREFERENCE_WIFI_ONLY, "sync.offline.wifi.only", true);
            bind(PREFERENCE_VIDEOS, "sync.offline.videos", false);
            Preference storage = findPreference(PREFERENCE_STORAGE);
            if (storage != null) {
                storage.setOnPreferenceClickListener(preference -> {
                    // Without a second storage volume the tap does nothing. Otherwise the target
                    // is the opposite of the current place: content on the SD card goes back to
                    // internal storage, anything else goes to the SD card.
                    if (hasSdCard()) {
                        SmugProgressActivity.startMoveStorageProgressActivity(getActivity(), !isOnSdCard());
                    }
                    return true;
                });
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Shown again on return, as the content may have moved meanwhile.
            Preference storage = findPreference(PREFERENCE_STORAGE);
            if (storage == null) {
                return;
            }
            storage.setTitle(isOnSdCard() ? R.string.settings_offline_storage_sdcard
                    : R.string.settings_offline_storage_internal);
            // Enabled when an SD card is present, or when the content already sits on one.
            storage.setEnabled(hasSdCard() || isOnSdCard());
            final Activity activity = getActivity();
            // Both sizes are gathered off the UI thread, and only the summary is set back on it.
            new Thread(() -> {
                final long used = ImageDataMediator.calculateOfflineSize();
                final long free = SmugStorageUtils.getFreeSpace();
                // The activity was taken before the thread started; it is null if the fragment was
                // not attached at that moment.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    // By the time the sizes arrive the fragment may be detached, and getString
                    // needs an attached fragment.
                    if (isAdded()) {
                        storage.setSummary(getString(R.string.settings_offline_storage_summary,
                                SmugDisplayUtils.getTextForSize(used), SmugDisplayUtils.getTextForSize(free)));
                    }
                });
            }, "SmugOfflineSettingsActivity.size").start();
        }

        /**
         * The switch shows the app preference and writes it back; it keeps nothing of its own.
         */
        private void bind(String key, final String appPreference, boolean defaultValue) {
            SwitchPreferenceCompat preference = findPreference(key);
            if (preference == null) {
                return;
            }
            // Not persistent, so the switch writes nothing to the fragment's own preference store;
            // SmugPreferences stays the only copy.
            preference.setPersistent(false);
            preference.setChecked(SmugPreferences.getBoolean(appPreference, defaultValue));
            preference.setOnPreferenceChangeListener((p, newValue) -> {
                // A switch always delivers a Boolean here; returning true lets the switch take the
                // new state.
                SmugPreferences.edit(appPreference, (Boolean) newValue);
                return true;
            });
        }

        /**
         * @return true when the offline content is kept on the SD card (a storage location is set)
         */
        private static boolean isOnSdCard() {
            return SmugPreferences.getString("storage.location") != null;
        }

        /**
         * getExternalFilesDirs lists the primary volume first and any secondary volumes after it,
         * with null for a volume that is not available. This is true only when a second volume
         * exists and is usable.
         */
        private boolean hasSdCard() {
            File[] dirs = ContextCompat.getExternalFilesDirs(requireContext(), null);
            return dirs.length > 1 && dirs[1] != null;
        }
    }
}
