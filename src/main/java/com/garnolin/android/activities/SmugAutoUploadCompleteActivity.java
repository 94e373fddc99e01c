package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.data.SmugPreferences;

import java.util.Locale;

/**
 * Confirms that auto-upload is set up (the end of the discovery flow), summing up where new
 * photos go and when they upload. The same summary ends sign-up's auto-upload step.
 */
public class SmugAutoUploadCompleteActivity extends SmugBaseActivity {

    private static final String INTENT_EXISTING_ALBUM_PRIVACY = "intent.existing.album.privacy";

    /**
     * Shows the confirmation.
     *
     * @param existingAlbumPrivacy the privacy of the auto-upload gallery when it existed before,
     * or null for a new (private) one
     */
    public static void startActivity(Activity parent, String existingAlbumPrivacy) {
        if (parent == null) {
            return;
        }
        Intent intent = new Intent(parent, SmugAutoUploadCompleteActivity.class);
        intent.putExtra(INTENT_EXISTING_ALBUM_PRIVACY, existingAlbumPrivacy);
        parent.startActivity(intent);
        SmugAnalyticsUtil.screenView(null, SmugAnalyticsUtil.ScreenName.DISCOVERY_AUTOUPLOAD_CONFIRMATION);
    }

    /**
     * The summary of the auto-upload settings: what uploads (photos, or photos and videos) into
     * which gallery and its privacy, and whether uploads wait for Wi-Fi or charging.
     *
     * @param existingAlbumPrivacy the gallery's privacy when it existed before, or null for a new
     * gallery, which is private
     */
    public static String calculateAutoUploadSummary(String existingAlbumPrivacy) {
        Context context = SmugApplication.getStaticContext();
        String privacy;
        if ("Public".equals(existingAlbumPrivacy)) {
            privacy = context.getString(R.string.privacy_public_titlecase);
        } else if ("Unlisted".equals(existingAlbumPrivacy)) {
            privacy = context.getString(R.string.privacy_unlisted_titlecase);
        } else {
            privacy = context.getString(R.string.privacy_private_titlecase);
        }
        privacy = privacy.toLowerCase(Locale.getDefault());
        String gallery = context.getString(R.string.signup_autoupload_gallery_name);
        StringBuilder summary = new StringBuilder(context.getString(
                SmugPreferences.getBoolean("sync.autoupload.videos", false)
                        ? R.string.autoupload_complete_summary_videos
                        : R.string.autoupload_complete_summary_photos, privacy, gallery));
        if (SmugPreferences.getBoolean("sync.autoupload.wifi.only", true)) {
            summary.append(' ').append(context.getString(R.string.autoupload_complete_summary_wifi));
        }
        if (SmugPreferences.getBoolean("sync.autoupload.charging", false)) {
            summary.append(' ').append(context.getString(R.string.autoupload_complete_summary_charging));
        }
        return summary.toString();
    }

    /**
     * @return the picture for the summary: uploads on, or a warning when auto-upload is off
     */
    public static int calculateAutoUploadImage() {
        return SmugPreferences.getBoolean("sync.autoupload", false)
                ? R.drawable.upload_notification : R.drawable.icon_24_warning;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_autoupload_complete);
        ((TextView) findViewById(R.id.signup_autoupload_complete_title)).setText(R.string.autoupload_complete_title);
        ((TextView) findViewById(R.id.signup_autoupload_complete_subtitle)).setText(
                calculateAutoUploadSummary(getIntent().getStringExtra(INTENT_EXISTING_ALBUM_PRIVACY)));
        ((ImageView) findViewById(R.id.signup_autoupload_complete_image)).setImageResource(calculateAutoUploadImage());
        findViewById(R.id.signup_autoupload_complete_gotit).setOnClickListener(v -> finish());
    }
}
