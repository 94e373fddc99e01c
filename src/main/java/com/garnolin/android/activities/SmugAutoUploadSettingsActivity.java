/*
 * Screen for configuring automatic uploads, opened either as a settings screen or as a discovery
 * step, chosen by an intent flag that isSettingsActivity reads. onCreate loads the stored
 * preferences into switches. In settings mode each switch listener writes its preference back to
 * SmugPreferences and reschedules background work. In discovery mode the switches only hold state
 * until the Continue button passes it to applyAutoUploadSettings on a background thread. Turning
 * auto upload on from settings first checks media permissions, then opens the gallery chooser,
 * whose result comes back through onActivityResult to onChooserResult. Switch tags mark setChecked
 * calls made by the code so the listeners skip them, and onMasterToggle shows or hides the option
 * rows from a layout root.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.AutoUploadStat;
import com.garnolin.android.data.AutoUploadStatsProvider;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugChooserData;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugUploadDataProvider;
import com.garnolin.android.data.SmugUploadLimits;
import com.garnolin.android.fragments.SmugMessageDialogFragment;
import com.garnolin.android.sync.SmugSyncService;
import com.garnolin.android.sync.autoupload.AutoUploadWorkerUtils;
import com.garnolin.android.tasks.SmugCheckAutoUploadGalleryTask;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugPermissionUtils;
import com.garnolin.android.utils.SmugToastUtils;
import com.garnolin.android.utils.SmugUploadUtils;
import com.garnolin.api.resource.Resource;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Activity that also receives the media permission result and the button presses of its message
 * dialogs, for the cellular confirmation and the info dialog.
 */
public class SmugAutoUploadSettingsActivity extends SmugBaseActivity
        implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        SmugMessageDialogFragment.Listener {
    /**
     * Set when the user taps the gallery row, so that onChooserResult treats the next chooser
     * selection as changing the album rather than first turning auto upload on. It is saved in
     * onSaveInstanceState so it survives a recreation while the chooser is open.
     */
    private boolean mChangingGallery;

    /**
     * Bundle key under which mChangingGallery is saved and restored.
     */
    private static final String PROPERTY_CHANGE_GALLERY = "property.change.gallery";

    private View mLayout;
    private TextView mGalleryName;
    private View mGalleryNameLayout;
    private SwitchCompat mMasterSwitch;
    private SwitchCompat mCellSwitch;
    private SwitchCompat mChargingSwitch;
    private SwitchCompat mVideoSwitch;
    private Button mContinueButton;

    private View mBatteryOptimizationsLayout;
    private TextView mBatteryOptimizationStatus;
    private TextView mBatteryOptimizationLabel;
    private View mStatisticsLayout;
    private TextView mStatisticsText;

    /**
     * Request code for the system battery optimization screen, compared in onActivityResult to
     * tell that result apart from the chooser's.
     */
    private final int BATTERY_OPTIMIZATIONS_REQUEST_CODE = 23423;

    /**
     * Album privacy passed in through the intent, kept only so that onBackPressed in discovery
     * mode can forward it to the education screen.
     */
    private String mExistingAlbumPrivacy;

    /**
     * Boolean extra that selects settings mode; isSettingsActivity reads it with a default of
     * true, so an intent without it opens in settings mode.
     */
    private static final String INTENT_SETTINGS_ACTIVITY = "intent.apply.immediately";
    /**
     * Boolean extra that onCreate reads when auto upload is not yet enabled; if true the master
     * switch starts on without any preference being written.
     */
    private static final String INTENT_ENABLE_AUTO_UPLOAD = "intent.enable.autoupload";
    private static final String INTENT_EXISTING_ALBUM_PRIVACY = "intent.existing.album.privacy";
    /**
     * Marker placed on a switch's tag before a setChecked call made by the code. The switch
     * listeners treat any non-null tag as "not a user action" and then clear it.
     */
    private static final String TOGGLE = "toggle";

    /**
     * Ids passed to showMessageDialogFragment and handed back in the dialog callbacks to tell the
     * two dialogs apart.
     */
    private static final int DIALOG_WIFI = 1;
    private static final int DIALOG_INFO = 2;

    /**
     * Present the activity.
     * @param parent Activity that is the parent of this one.
     * @param account The currently signed in Account.
     */
    public static void startActivity(Activity parent, SmugAccount account) {
        // Opens in settings mode with no album privacy, so analytics records no discovery screen
        // view.
        startActivity(parent, account, true, null);
    }

    /**
     * Does nothing when parent is null. The two boolean extras are always written as opposites:
     * isSettings false gives INTENT_ENABLE_AUTO_UPLOAD true, so the discovery screen opens with
     * the master switch on. The discovery screen view is only logged when isSettings is false.
     */
    public static void startActivity(Activity parent, SmugAccount account, boolean isSettings, @Nullable String existingAlbumPrivacy) {
        if (parent == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(SmugBaseActivity.INTENT_ACCOUNT, account);
        intent.putExtra(INTENT_SETTINGS_ACTIVITY, isSettings);
        intent.putExtra(INTENT_ENABLE_AUTO_UPLOAD, !isSettings);
        intent.putExtra(INTENT_EXISTING_ALBUM_PRIVACY, existingAlbumPrivacy);
        intent.setClass(parent, SmugAutoUploadSettingsActivity.class);
        parent.startActivity(intent);

        if (!isSettings) {
            SmugAnalyticsUtil.screenView(null, SmugAnalyticsUtil.ScreenName.DISCOVERY_AUTOUPLOAD_SETTINGS);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);

        // Persists the gallery-change flag so a chooser result that arrives after the activity is
        // recreated still takes the change-album branch.
        outBundle.putBoolean(PROPERTY_CHANGE_GALLERY, mChangingGallery);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmugLog.checkLogging();

        setContentView(R.layout.settings_autoupload);
        Toolbar toolbar = findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar was called just above, so the support action bar exists for these
        // calls.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.icon_30_arrowback);
        toolbar.setNavigationContentDescription(R.string.toolbar_back);
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar_background));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mLayout = findViewById(R.id.settings_autoupload_layout);
        mMasterSwitch = findViewById(R.id.settings_autoupload_toggle_switch);
        View rawsLayout = findViewById(R.id.settings_autoupload_raw_layout);

        // The RAW row and its listener are set up only when RAW uploads are supported; the
        // preference defaults to true, and changes are saved in both settings and discovery mode.
        if (SmugUploadLimits.Companion.rawSupport()) {
            SwitchCompat rawSwitch = findViewById(R.id.settings_autoupload_raw_switch);
            rawSwitch.setChecked(SmugPreferences.getBoolean("sync.autoupload.raw", true));
            rawSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SmugPreferences.edit("sync.autoupload.raw", isChecked);
                    SmugAnalyticsUtil.toggleUploadRAW(
                            SmugAccount.getInstance().getNickName(),
                            getAnalyticsScreen(),
                            isChecked);
                }
            });
            rawsLayout.setVisibility(View.VISIBLE);
        } else {
            rawsLayout.setVisibility(View.GONE);
        }

        mGalleryNameLayout = findViewById(R.id.settings_autoupload_gallery_layout);
        mGalleryNameLayout.setFocusable(true);
        mGalleryNameLayout.setClickable(true);
        mGalleryNameLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set before the chooser starts, so onChooserResult updates the album
                // instead of running the first-enable branch.
                mChangingGallery = true;
                SmugChooserActivity.startChooserActivity(SmugAutoUploadSettingsActivity.this, SmugChooserData.TYPE.GALLERY);
            }
        });
        mGalleryName = findViewById(R.id.settings_autoupload_gallery_name);

        mBatteryOptimizationsLayout = findViewById(R.id.settings_autoupload_battery_optimization);
        mBatteryOptimizationLabel = findViewById(R.id.settings_autoupload_disable_battery_optimizations);

        mStatisticsLayout = findViewById(R.id.settings_autoupload_stats_layout);
        mStatisticsText = findViewById(R.id.settings_autoupload_stats_text);

        // Runs after mBatteryOptimizationLabel and mBatteryOptimizationsLayout are looked up
        // above, since it writes to both.
        refreshBatteryOptimizationState();

        // When auto upload is already enabled, the switch and option rows are shown at once and
        // the stored album is resolved and checked off the main thread.
        if (SmugPreferences.getBoolean("sync.autoupload", false)) {
            mMasterSwitch.setChecked(true);
            onMasterToggle(mLayout, true);
            // mResult starts at 0 and is only set when the album resolves. The label is updated
            // for SUCCESS and ERROR_MISSING; any other result code leaves the gallery label as
            // laid out.
            new AsyncTask<Object, Object, SmugResourceReference>() {
                private int mResult = 0;

                @Override
                protected SmugResourceReference doInBackground(Object... params) {
                    // Resolves the album reference from the stored album URI preference; a null
                    // result means the stored album could not be found.
                    final SmugResourceReference album = AlbumDataMediator.getAlbumRef(SmugPreferences.getString("sync.autoupload.album"));
                    if (album != null) {
                        mResult = SmugCheckAutoUploadGalleryTask.doCheck();
                    }

                    return album;
                }
                @Override
                protected void onPostExecute(SmugResourceReference album) {
                    if (album != null) {
                        String albumTitle = album.getString("Title");
                        if (mResult == SmugCheckAutoUploadGalleryTask.SUCCESS) {
                            mGalleryName.setText(
                                    String.format(getResources().getString(R.string.settings_autoupload_album), albumTitle));
                        } else if (mResult == SmugCheckAutoUploadGalleryTask.ERROR_MISSING) {
                            mGalleryName.setText(
                                    getResources().getString(R.string.settings_autoupload_album_missing, albumTitle));
                        }
                    } else {
                        // No album reference at all, so the "missing" text is shown without a
                        // title.
                        mGalleryName.setText(getResources().getString(R.string.settings_autoupload_album_missing_noname));
                    }
                }
            }.execute();
        } else {
            // Auto upload is off: discovery mode starts the switch on and shows the options,
            // settings mode starts it off. Neither writes a preference here.
            if (getIntent().getBooleanExtra(INTENT_ENABLE_AUTO_UPLOAD, false)) {
                mMasterSwitch.setChecked(true);
                onMasterToggle(mLayout, true);
            } else {
                mMasterSwitch.setChecked(false);
                onMasterToggle(mLayout, false);
            }
        }

        // The listener is attached only after the initial setChecked calls above, so loading the
        // stored state does not count as a user toggle.
        mMasterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A null tag means the user flipped the switch; a tagged change came from code and
                // is ignored.
                if (mMasterSwitch.getTag() == null) {
                    if (isChecked) {
                        // In settings mode turning on is not final: the switch is put back to off
                        // under the tag, and it only turns on in onChooserResult after a gallery
                        // is picked. onAutoUpload then asks for permission or opens the chooser.
                        if (isSettingsActivity()) {
                            mMasterSwitch.setTag(TOGGLE);
                            mMasterSwitch.setChecked(false);
                        }

                        onAutoUpload();
                    } else {
                        // Turning off in settings mode disables the preference, cancels the
                        // current run and removes all scheduled work; in discovery mode only the
                        // option rows are hidden and nothing is saved.
                        if (isSettingsActivity()) {
                            SmugPreferences.edit("sync.autoupload", false);

                            AutoUploadWorkerUtils.cancelRunningWork();
                            AutoUploadWorkerUtils.unscheduleAllWork();
                            SmugAnalyticsUtil.toggleAutoUpload(
                                    SmugAccount.getInstance().getNickName(),
                                    false,
                                    getAnalyticsScreen());
                        }

                        onMasterToggle(mLayout, false);
                    }
                }
                // Cleared after every callback. The nested callback fired by a tagged setChecked
                // clears it too, so the next user change is handled normally.
                mMasterSwitch.setTag(null);
            }
        });

        // The cellular switch is the inverse of the wifi-only preference; with the default of
        // wifi-only true it starts off.
        mCellSwitch = findViewById(R.id.settings_autoupload_wifi_switch);
        mCellSwitch.setChecked(
                !SmugPreferences.getBoolean("sync.autoupload.wifi.only", true));
        mCellSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enabling cellular uploads needs confirmation: the switch is put back to off
                // under the tag, and onDialogPostive turns it on if the user accepts.
                if (mCellSwitch.getTag() == null) {
                    if (isChecked) {
                        mCellSwitch.setTag(TOGGLE);
                        mCellSwitch.setChecked(false);

                        String message = getResources().getString(R.string.settings_autoupload_wifi_confirm);
                        showMessageDialogFragment(DIALOG_WIFI, null, message, SmugMessageDialogFragment.NO_LABEL, R.string.cancel, R.string.enable);
                    } else {
                        // Turning cellular off restores wifi-only, but the preference and
                        // analytics are only written in settings mode.
                        if (isSettingsActivity()) {
                            SmugPreferences.edit("sync.autoupload.wifi.only", true);

                            SmugAnalyticsUtil.toggleSyncOverWifi(
                                    SmugAccount.getInstance().getNickName(),
                                    "Auto-Upload",
                                    getAnalyticsScreen(),
                                    true);
                        }
                    }
                    // Rescheduling happens on every user change in both modes, including while the
                    // cellular confirmation is still open and nothing has been saved yet.
                    AutoUploadWorkerUtils.schedulePeriodicTask();
                }

                mCellSwitch.setTag(null);
            }
        });

        mChargingSwitch = findViewById(R.id.settings_autoupload_charging_switch);
        mChargingSwitch.setChecked(
                SmugPreferences.getBoolean("sync.autoupload.charging", false));
        mChargingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved and rescheduled only in settings mode; in discovery mode the value is read
                // from the switch when Continue is pressed.
                if (isSettingsActivity()) {
                    SmugPreferences.edit("sync.autoupload.charging", isChecked);
                    AutoUploadWorkerUtils.schedulePeriodicTask();
                    SmugAnalyticsUtil.toggleOnlyWhenCharging(
                            SmugAccount.getInstance().getNickName(),
                            getAnalyticsScreen(),
                            isChecked);
                }
            }
        });

        mVideoSwitch = findViewById(R.id.settings_autoupload_video_switch);
        mVideoSwitch.setChecked(
                SmugPreferences.getBoolean("sync.autoupload.videos", false));
        mVideoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isSettingsActivity()) {
                    SmugPreferences.edit("sync.autoupload.videos", isChecked);
                    SmugAnalyticsUtil.toggleIncludeVideos(
                            SmugAccount.getInstance().getNickName(),
                            getAnalyticsScreen(),
                            isChecked);
                }
            }
        });

        mContinueButton = findViewById(R.id.continue_button);

        // The Continue button and its flow exist only in discovery mode.
        if (isSettingsActivity()) {
            mContinueButton.setVisibility(View.GONE);
        } else {
            final View progress = findViewById(R.id.indeterminate_progress_layout);
            mContinueButton.setVisibility(View.VISIBLE);
            mContinueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the master switch off, Continue marks the discovery prompt as shown and
                    // closes without enabling anything.
                    if (!mMasterSwitch.isChecked()) {
                        SmugUploadUtils.setAutoUploadDiscoverabilityShownPrefs();

                        finish();
                    } else {
                        progress.setVisibility(View.VISIBLE);

                        // The switch states are read on the main thread before the task starts;
                        // wifiOnly is the inverse of the cellular switch.
                        final boolean wifiOnly = !mCellSwitch.isChecked();
                        final boolean chargingOnly = mChargingSwitch.isChecked();
                        final boolean videos = mVideoSwitch.isChecked();

                        new AsyncTask<Object, Object, SmugResourceReference>() {
                            private String mError = null;

                            @Override
                            protected SmugResourceReference doInBackground(Object... params) {
                                try {
                                    SmugAccount account = SmugAccount.getInstance();
                                    // Passes isFirstTimeCall as false, so the stored media time
                                    // stamps are left as they are.
                                    return applyAutoUploadSettings(
                                            account,
                                            wifiOnly,
                                            chargingOnly,
                                            videos,
                                            false);
                                } catch (SmugErrorException e) {
                                    // A null return is ambiguous, since applyAutoUploadSettings
                                    // also returns null when it creates a new album, so mError is
                                    // what marks failure in onPostExecute.
                                    mError = e.getMessage();
                                    SmugLog.log(e);

                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(SmugResourceReference existingAlbum) {
                                progress.setVisibility(View.GONE);

                                if (mError != null) {
                                    SmugToastUtils.showSmallToast((SmugAutoUploadSettingsActivity.this), mError);
                                } else {
                                    // Privacy of the album that was found; null when a new album
                                    // was created, and that null is passed on to the completion
                                    // screen.
                                    String existingAlbumPrivacy = existingAlbum != null ? existingAlbum.getString("Privacy") : null;

                                    SmugUploadUtils.setAutoUploadDiscoverabilityShownPrefs();

                                    SmugAccount account = SmugAccount.getInstance();
                                    SmugAnalyticsUtil.showDiscoveryAutoUploadConfirmation(account, wifiOnly, chargingOnly);
                                    SmugAnalyticsUtil.toggleAutoUpload(
                                            account.getNickName(),
                                            true,
                                            "Discovery");
                                    SmugAnalyticsUtil.toggleSyncOverWifi(
                                            account.getNickName(),
                                            "Auto-Upload",
                                            "Discovery",
                                            wifiOnly);
                                    SmugAnalyticsUtil.toggleOnlyWhenCharging(
                                            account.getNickName(),
                                            "Discovery",
                                            chargingOnly);
                                    SmugAnalyticsUtil.toggleIncludeVideos(
                                            account.getNickName(),
                                            "Discovery",
                                            videos);

                                    // On success the flow moves to the completion screen and this
                                    // screen closes; on error it stays open with a toast.
                                    SmugAutoUploadCompleteActivity.startActivity(
                                            SmugAutoUploadSettingsActivity.this, existingAlbumPrivacy);
                                    finish();
                                }
                            }
                        }.execute();
                    }
                }
            });

            // The gallery row is hidden in discovery mode because the album is picked or created
            // by applyAutoUploadSettings.
            mGalleryNameLayout.setVisibility(View.GONE);
        }

        // Statistics load asynchronously, so the stats section may appear or disappear after the
        // screen is shown.
        populateAutoUploadStats();

        mExistingAlbumPrivacy = getIntent().getStringExtra(INTENT_EXISTING_ALBUM_PRIVACY);

        // Restored last; mChangingGallery keeps its default of false on a fresh start.
        if (savedInstanceState != null) {
            mChangingGallery = savedInstanceState.getBoolean(PROPERTY_CHANGE_GALLERY, false);
        }
    }

    @Override
    public void onBackPressed() {
        // In discovery mode back logs a cancel, returns to the education screen with the privacy
        // value from the intent and closes this screen.
        if (isSettingsActivity()) {
            super.onBackPressed();
        } else {
            SmugAnalyticsUtil.cancelDiscoveryAutoUpload(SmugAccount.getInstance());

            SmugAutoUploadEducationActivity.startActivity(this, mExistingAlbumPrivacy);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.auto_upload_settings_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The info dialog passes NO_LABEL for two buttons, leaving only OK.
        if (item.getItemId() == R.id.menu_info) {
            showMessageDialogFragment(DIALOG_INFO, null,
                    getString(R.string.settings_autoupload_info), SmugMessageDialogFragment.NO_LABEL, SmugMessageDialogFragment.NO_LABEL, R.string.ok);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // Request code 2 matches the one onAutoUpload sends. Only a grant of the first permission
        // retries onAutoUpload; a denial does nothing, so in settings mode the master switch stays
        // off.
        if (requestCode == 2 &&
                grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onAutoUpload();
        }
    }

    /**
     * Starts the enable flow. Missing media permissions, or a pending media location prompt, lead
     * to a permission request whose grant calls this method again. Otherwise settings mode opens
     * the gallery chooser and discovery mode just shows the options.
     */
    private void onAutoUpload() {
        if (!SmugPermissionUtils.INSTANCE.areMediaStoragePermissionsGranted() ||
                SmugUploadUtils.shouldPauseUploadsForMediaLocationPrompt()) {
            // If we don't have permissions, ask for them
            SmugPermissionUtils.INSTANCE.requestMediaStoragePermissions(
                    this, 2);
        } else {
            if (isSettingsActivity()) {
                // The chooser's selection returns through onActivityResult with
                // SmugChooserActivity.REQUEST_CODE.
                SmugChooserActivity.startChooserActivity(
                        SmugAutoUploadSettingsActivity.this,
                        new SmugChooserData(
                                SmugChooserData.TYPE.GALLERY,
                                SmugChooserData.ACTION.SELECT,
                                getString(R.string.select),
                                0),
                        null,
                        -1,
                        null,
                        false,
                        null,
                        false,
                        true);
            } else {
                onMasterToggle(mLayout, true);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Only an OK result is handled; a cancelled chooser leaves the master switch off and the
        // album preference unchanged.
        if (requestCode == SmugChooserActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            SmugChooserData data = (SmugChooserData) intent.getSerializableExtra(SmugChooserActivity.INTENT_CHOOSER_DATA);

            // The account comes from the returned intent and may be null; onChooserResult handles
            // that case for analytics.
            onChooserResult((SmugAccount) intent.getSerializableExtra(INTENT_ACCOUNT), data.mSelection);
        } else if (requestCode == BATTERY_OPTIMIZATIONS_REQUEST_CODE) {
            // The return from the system battery screen is handled whatever the result code:
            // analytics fires only if the app is now exempt, and the labels are refreshed either
            // way.
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    pm.isIgnoringBatteryOptimizations(getPackageName())) {
                SmugAnalyticsUtil.disableBatteryOptimizations();
            }

            refreshBatteryOptimizationState();
        }
    }

    /**
     * Updates the battery row from the power manager: on API 23 and above it shows whether the app
     * is exempt from battery optimization and, if not, makes the row and status text open the
     * system request screen. Below API 23 the row is hidden.
     */
    void refreshBatteryOptimizationState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBatteryOptimizationStatus = findViewById(R.id.settings_autoupload_battery_optimization_status);

            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(getPackageName())) {
                mBatteryOptimizationLabel.setText(R.string.settings_autoupload_battery_optimizations_label_when_allowed);
                mBatteryOptimizationStatus.setText(R.string.settings_autoupload_battery_permission_granted);
            } else {
                mBatteryOptimizationLabel.setText(R.string.settings_autoupload_battery_optimizations_label);
                mBatteryOptimizationStatus.setText(R.string.settings_autoupload_battery_permission_ask);
                // Lets any link in the status string be clicked.
                mBatteryOptimizationStatus.setMovementMethod(LinkMovementMethod.getInstance());

                final View.OnClickListener batteryClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent batteryOptimizationsIntent = new Intent();
                        batteryOptimizationsIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        // The package URI names this app so the system screen asks about it
                        // specifically.
                        batteryOptimizationsIntent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(batteryOptimizationsIntent, BATTERY_OPTIMIZATIONS_REQUEST_CODE);
                    }
                };
                mBatteryOptimizationStatus.setOnClickListener(batteryClickListener);
                mBatteryOptimizationsLayout.setOnClickListener(batteryClickListener);
            }
        } else {
            mBatteryOptimizationsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the latest finished auto upload run. The query runs on a new single-thread executor,
     * and the views are touched only in the runnable posted to the main looper. Stats are sorted
     * by start time, newest first, and the filter keeps runs with an end time or an exit reason,
     * so a run still in progress is skipped in favour of the one before it.
     */
    private void populateAutoUploadStats() {
        Executors.newSingleThreadExecutor().execute(() -> {
            AutoUploadStat stat = AutoUploadStatsProvider.Companion.getInstance().getAllAutoUploadStats().stream()
                    .sorted(Comparator.comparing(AutoUploadStat::getStartTimestamp).reversed())
                    .filter(s -> s.getEndTimestamp() != null || s.getExitReason() != null)
                    .findFirst()
                    .orElse(null);

            new Handler(Looper.getMainLooper()).post(() -> {
                // With no finished run the section is hidden.
                if (stat == null) {
                    mStatisticsLayout.setVisibility(View.GONE);
                } else {
                    mStatisticsLayout.setVisibility(View.VISIBLE);
                    long startTimestamp = stat.getStartTimestamp();
                    Integer skippedCount = stat.getSkippedCount();
                    Integer duplicateCount = stat.getDuplicateCount();
                    Integer errorCount = stat.getErrorCount();
                    Integer completedCount = stat.getCompletedCount();
                    AutoUploadStat.AutoUploadExitReason exitReason = stat.getExitReason();

                    // Start time in milliseconds, formatted in the medium localized style in the
                    // device's time zone.
                    String startedOn = DateTimeFormatter
                            .ofLocalizedDateTime(FormatStyle.MEDIUM)
                            .format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(startTimestamp), ZoneId.systemDefault()));

                    boolean hasStats = false;
                    // The text begins with the start line, and each count that is non-null and
                    // above zero adds its plural string. For example skipped 0, duplicates 2,
                    // errors null and completed 5 add only the duplicates and completed strings.
                    StringBuilder builder = new StringBuilder(getString(R.string.settings_autoupload_stats_started, startedOn));
                    if (skippedCount != null && skippedCount > 0) {
                        hasStats = true;
                        builder.append(getResources().getQuantityString(
                                R.plurals.settings_autoupload_stats_skipped, skippedCount, skippedCount));
                    }

                    if (duplicateCount != null && duplicateCount > 0) {
                        hasStats = true;
                        builder.append(getResources().getQuantityString(
                                R.plurals.settings_autoupload_stats_duplicates, duplicateCount, duplicateCount));
                    }

                    if (errorCount != null && errorCount > 0) {
                        hasStats = true;
                        builder.append(getResources().getQuantityString(
                                R.plurals.settings_autoupload_stats_errors, errorCount, errorCount));
                    }

                    if (completedCount != null && completedCount > 0) {
                        hasStats = true;
                        builder.append(getResources().getQuantityString(
                                R.plurals.settings_autoupload_stats_completed, completedCount, completedCount));
                    }

                    if (exitReason != null) {
                        // The newline goes in only when at least one count was appended, so a run
                        // with no counts shows the reason right after the start line.
                        if (hasStats) {
                            builder.append("\n");
                        }
                        builder.append(exitReason.getUserFriendlyReason());
                    }

                    mStatisticsText.setText(builder.toString());
                }
            });
        });
    }

    /**
     * Handles a gallery picked in the chooser. If the user was changing the gallery, only the
     * album is replaced; otherwise this completes turning auto upload on from settings. In both
     * cases the flag is cleared at the end.
     */
    public void onChooserResult(final SmugAccount account, final SmugResourceReference album) {
        if (mChangingGallery) {
            // The old URI is read before it is overwritten, for the analytics event below.
            final String oldAutoUploadAlbum = SmugPreferences.getString("sync.autoupload.album");

            // The preference and label change at once on the main thread; the queued uploads are
            // moved to the new album in the background.
            SmugPreferences.edit("sync.autoupload.album", album.getString("Uri"));
            mGalleryName.setText(String.format(getResources().getString(R.string.settings_autoupload_album), album.getString("Title")));

            new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    // Stop the running work, update the uploads, and schedule an immediate run
                    AutoUploadWorkerUtils.cancelRunningWork();
                    SmugUploadDataProvider.updateAutoUploadAlbum(album.getId());
                    AutoUploadWorkerUtils.scheduleNow();

                    // Analytics gets a null nickname when the chooser returned no account, and an
                    // image count of -1 when the old album no longer resolves.
                    String accountNickName = account != null ? account.getNickName() : null;
                    SmugResourceReference oldAlbum = AlbumDataMediator.getAlbumRef(oldAutoUploadAlbum);
                    SmugAnalyticsUtil.changeAutoUploadLocation(
                            accountNickName,
                            (int) (oldAlbum != null ? oldAlbum.getLong("ImageCount") : -1));

                    return null;
                }
            }.execute();
        } else {
            // First-enable branch: both media time stamps are reset to 0 and auto upload is turned
            // on, before an immediate run is scheduled.
            SmugPreferences.edit("sync.autoupload.album", album.getString("Uri"));
            SmugPreferences.edit("sync.autoupload.time" + String.valueOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0L);
            SmugPreferences.edit("sync.autoupload.time" + String.valueOf(MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 0L);
            SmugPreferences.edit("sync.autoupload", true);
            SmugUploadUtils.setAutoUploadDiscoverabilityShownPrefs();

            // Start an immediate auto upload run
            AutoUploadWorkerUtils.scheduleNow();

            // Tagged so that setting the switch on does not fire the listener, which would call
            // onAutoUpload and open the chooser again.
            mMasterSwitch.setTag(TOGGLE);
            mMasterSwitch.setChecked(true);
            mGalleryName.setText(String.format(getResources().getString(R.string.settings_autoupload_album), album.getString("Title")));
            mGalleryNameLayout.setVisibility(View.VISIBLE);

            onMasterToggle(mLayout, true);

            SmugAnalyticsUtil.toggleAutoUpload(
                    SmugAccount.getInstance().getNickName(),
                    true,
                    getAnalyticsScreen());
        }

        // Cleared in both branches, so the next chooser result is treated as a first enable unless
        // the gallery row is tapped again.
        mChangingGallery = false;
    }

    /**
     * Static and given a layout root, so any layout with these view ids can use it. On: green
     * track and background, and the option rows are shown. Off: the track tint is copied from the
     * wifi switch, the background turns to the disabled color, and every option row, stats
     * included, is hidden. Turning on never shows the stats row; populateAutoUploadStats controls
     * that.
     */
    public static void onMasterToggle(View layoutRoot, boolean toggle) {
        View toggleFrame;
        View wifiFrame;
        View chargingFrame;
        View videoFrame;
        View galleryFrame;
        View batteryFrame;
        View statsFrame;
        View rawFrame;
        SwitchCompat toggleSwitch = layoutRoot.findViewById(R.id.settings_autoupload_toggle_switch);
        toggleFrame = layoutRoot.findViewById(R.id.settings_autoupload_toggle_layout);
        wifiFrame = layoutRoot.findViewById(R.id.settings_autoupload_wifi_layout);
        SwitchCompat wifiSwitch = wifiFrame.findViewById(R.id.settings_autoupload_wifi_switch);
        chargingFrame = layoutRoot.findViewById(R.id.settings_autoupload_charging_layout);
        rawFrame = layoutRoot.findViewById(R.id.settings_autoupload_raw_layout);
        videoFrame = layoutRoot.findViewById(R.id.settings_autoupload_video_layout);
        galleryFrame = layoutRoot.findViewById(R.id.settings_autoupload_gallery_layout);
        batteryFrame = layoutRoot.findViewById(R.id.settings_autoupload_battery_optimization);
        statsFrame = layoutRoot.findViewById(R.id.settings_autoupload_stats_layout);

        if (toggle) {
            toggleSwitch.setThumbTintList(null);
            // Colors come from the application context because this static method has no activity.
            toggleSwitch.setTrackTintList(ColorStateList.valueOf(SmugApplication.getStaticContext().getResources().getColor(R.color.green_button_background_focused)));
            toggleFrame.setBackgroundColor(SmugApplication.getStaticContext().getResources().getColor(R.color.green_button_background));
            wifiFrame.setVisibility(View.VISIBLE);
            chargingFrame.setVisibility(View.VISIBLE);
            videoFrame.setVisibility(View.VISIBLE);
            if (SmugUploadLimits.Companion.rawSupport()) {
                rawFrame.setVisibility(View.VISIBLE);
            } else {
                rawFrame.setVisibility(View.GONE);
            }

            // The battery row is shown only where battery optimization exemption exists, on API 23
            // and above, matching refreshBatteryOptimizationState.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                batteryFrame.setVisibility(View.VISIBLE);
            } else {
                batteryFrame.setVisibility(View.GONE);
            }

            // The gallery row needs a stored album URI to show; in discovery mode onCreate hides
            // it again after this method has run.
            if (SmugPreferences.getString("sync.autoupload.album") == null) {
                galleryFrame.setVisibility(View.GONE);
            } else {
                galleryFrame.setVisibility(View.VISIBLE);
            }
        } else {
            toggleSwitch.setThumbTintList(null);
            toggleSwitch.setTrackTintList(wifiSwitch.getTrackTintList());
            toggleFrame.setBackgroundColor(SmugApplication.getStaticContext().getResources().getColor(R.color.auto_upload_disabled));

            wifiFrame.setVisibility(View.GONE);
            chargingFrame.setVisibility(View.GONE);
            rawFrame.setVisibility(View.GONE);
            videoFrame.setVisibility(View.GONE);
            galleryFrame.setVisibility(View.GONE);
            batteryFrame.setVisibility(View.GONE);
            statsFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onDialogPostive(int id) {
        // Accepting the cellular dialog saves wifi-only as false and reschedules only in settings
        // mode; in both modes the switch turns on under the tag so its listener skips it.
        // Returning true reports the press as handled.
        if (id == DIALOG_WIFI) {
            if (isSettingsActivity()) {
                SmugPreferences.edit("sync.autoupload.wifi.only", false);

                AutoUploadWorkerUtils.schedulePeriodicTask();

                SmugAnalyticsUtil.toggleSyncOverWifi(
                        SmugAccount.getInstance().getNickName(),
                        "Auto-Upload",
                        getAnalyticsScreen(),
                        false);
            }

            mCellSwitch.setTag(TOGGLE);
            mCellSwitch.setChecked(true);

            return true;
        }

        return false;
    }

    @Override
    public boolean onDialogBack(int id) {
        // No dialog here handles the back press.
        return false;
    }

    @Override
    public boolean onDialogNegative(int id) {
        // Declining the cellular dialog needs no action because the switch was already put back to
        // off; it only reports the wifi dialog as handled.
        return id == DIALOG_WIFI;
    }

    @Override
    public boolean onDialogNeutral(int id) {
        return false;
    }

    /**
     * Defaults to true, so any intent without the extra is treated as settings mode.
     */
    private boolean isSettingsActivity() {
        return getIntent().getBooleanExtra(INTENT_SETTINGS_ACTIVITY, true);
    }

    /**
     * Screen label for analytics, based on the current mode.
     */
    private String getAnalyticsScreen() {
        if (isSettingsActivity()) {
            return "Settings";
        } else {
            return "Discovery";
        }
    }

    /**
     * Apply the auto-upload settings
     *
     * @param account the account
     * @param wifiOnly true if we should upload only when on wifi
     * @param chargingOnly true if we should upload only when charging
     * @param video true if we should upload videos
     * @param isFirstTimeCall true if the auto upload time stamps should be reset
     *
     * @return the existing gallery if it was found
     *
     * @throws SmugErrorException if the gallery could not be created
     */
    public static SmugResourceReference applyAutoUploadSettings(
            final SmugAccount account,
            final boolean wifiOnly,
            final boolean chargingOnly,
            final boolean video,
            final boolean isFirstTimeCall) throws SmugErrorException {
        // Blocking work, run from the background task in this activity. It finds the auto-upload
        // album by its localized title, using the first match, or creates a private album at the
        // root and starts a folder refresh. It then writes every auto-upload preference and
        // schedules both the periodic and an immediate run.
        final Context staticContext = SmugApplication.getStaticContext();

        String galleryName = staticContext.getResources().getString(R.string.signup_autoupload_gallery_name);
        // The title comes from a string resource, so the lookup depends on the current locale.
        List<SmugResourceReference> autoUploadAlbums = AlbumDataMediator.getAlbumsByTitle(-1, galleryName);

        SmugResourceReference existingAlbum = null;
        String albumUri;
        if (autoUploadAlbums.size() > 0) {
            // With several albums of the same title, the first in the returned list is used.
            existingAlbum = autoUploadAlbums.get(0);
            albumUri = existingAlbum.getString("Uri");
        } else {
            // Create one
            String systemDefaultAlbumUri = SmugUserOperations.getSystemDefaultAlbumTemplate(account).getUri();
            // The new album is based on the account's system default album template and is created
            // with "Private" privacy. existingAlbum stays null, so callers can tell a new album
            // from a found one.
            albumUri = SmugNodeOperations.createNode(
                    Resource.Type.Album,
                    account,
                    "/",
                    galleryName,
                    "",
                    "",
                    "Private",
                    "None",
                    "",
                    "",
                    false,
                    null,
                    false,
                    false,
                    null,
                    false,
                    null,
                    false,
                    "",
                    false,
                    0,
                    null,
                    null,
                    "",
                    new ArrayList<>(),
                    systemDefaultAlbumUri,
                    null,
                    true,
                    null);

            // Schedule a task to refresh the data
            SmugSyncService.startRefresh(account, -1, Resource.Type.Folder, true);
        }

        // Only a first-time call resets the image and video time stamps to 0; the discovery
        // Continue flow passes false.
        if (isFirstTimeCall) {
            // Reset time stamps for auto upload
            SmugPreferences.edit("sync.autoupload.time" + String.valueOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0L);
            SmugPreferences.edit("sync.autoupload.time" + String.valueOf(MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 0L);
        }

        // The preferences are written only after an album URI has been found or created, so a
        // SmugErrorException from the lookup or creation leaves all of them unchanged.
        SmugPreferences.edit("sync.autoupload.album", albumUri);
        SmugPreferences.edit("sync.autoupload.wifi.only", wifiOnly);
        SmugPreferences.edit("sync.autoupload.charging", chargingOnly);
        SmugPreferences.edit("sync.autoupload.videos", video);
        SmugPreferences.edit("sync.autoupload", true);
        SmugUploadUtils.setAutoUploadDiscoverabilityShownPrefs();

        SmugLog.log("Starting auto upload service (wifiOnly: " + wifiOnly
                + ", chargingOnly: " + chargingOnly + ", videos: " + video + ")");

        // Start the recurring job then force an immediate run so that it checks for files immediately
        AutoUploadWorkerUtils.schedulePeriodicTask();
        AutoUploadWorkerUtils.scheduleNow();

        // Null when the album was newly created.
        return existingAlbum;
    }
}
