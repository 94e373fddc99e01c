package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garnolin.android.R;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.utils.SmugUploadUtils;

/**
 * The card that tells a signed-in user about auto-upload (the discovery flow): Set up opens the
 * auto-upload settings in discovery mode, Later (or back) puts the card off.
 */
public class SmugAutoUploadEducationActivity extends SmugBaseActivity {

    private static final String INTENT_EXISTING_ALBUM_PRIVACY = "intent.existing.album.privacy";

    /**
     * Shows the card.
     *
     * @param existingAlbumPrivacy the privacy of the auto-upload gallery when there is one
     * already, or null
     */
    public static void startActivity(Activity parent, String existingAlbumPrivacy) {
        if (parent == null) {
            return;
        }
        Intent intent = new Intent(parent, SmugAutoUploadEducationActivity.class);
        intent.putExtra(INTENT_EXISTING_ALBUM_PRIVACY, existingAlbumPrivacy);
        parent.startActivity(intent);
        SmugAnalyticsUtil.screenView(null, SmugAnalyticsUtil.ScreenName.DISCOVERY_AUTOUPLOAD_EDUCATION);
        SmugAnalyticsUtil.showOnboardingEducationCard(SmugAccount.getInstance(), "Auto Backup", "Discovery");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_autoupload_education);
        ((TextView) findViewById(R.id.signup_autoupload_education_title)).setText(R.string.settings_autoupload_title);
        ((TextView) findViewById(R.id.signup_autoupload_education_subtitle)).setText(R.string.settings_autoupload_info);

        findViewById(R.id.signup_autoupload_education_set_up).setOnClickListener(v -> {
            SmugAccount account = SmugAccount.getInstance();
            SmugAnalyticsUtil.onboardingCardButtonTap(account, "Auto Backup", "Set up");
            SmugAutoUploadSettingsActivity.startActivity(this, account, false,
                    getIntent().getStringExtra(INTENT_EXISTING_ALBUM_PRIVACY));
            finish();
        });
        findViewById(R.id.signup_autoupload_education_maybe_later).setOnClickListener(v -> {
            SmugAnalyticsUtil.onboardingCardButtonTap(SmugAccount.getInstance(), "Auto Backup", "Maybe Later");
            putOff();
        });
    }

    @Override
    public void onBackPressed() {
        SmugAnalyticsUtil.onboardingCardButtonTap(SmugAccount.getInstance(), "Auto Backup", "Back Button");
        putOff();
    }

    private void putOff() {
        SmugUploadUtils.setAutoUploadDiscoverabilityLaterPrefs();
        finish();
    }
}
