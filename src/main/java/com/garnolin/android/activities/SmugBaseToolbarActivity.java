package com.garnolin.android.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugUpload;
import com.garnolin.android.sync.SmugUploadProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens with the app's toolbar. Its onCreate sets the content view
 * (onSetContentView), makes the toolbar R.id.actionbar the action bar with a back button, then
 * lets the subclass build its views (onCreateView). It also offers a modal progress overlay, the
 * back/close states of the toolbar's navigation button, and the upload notification banner, whose
 * changes it reports to NotificationDisplayListeners.
 */
public abstract class SmugBaseToolbarActivity extends SmugBaseActivity {

    /**
     * Told when the notification banners at the top of the screen appear or disappear, so the
     * content below can make room for them.
     */
    public interface NotificationDisplayListener {
        void onNotificationsUpdated(boolean showingUploadNotification, boolean showingOutageNotification);
    }

    private final List<NotificationDisplayListener> mNotificationListeners = new ArrayList<>();

    private View mModalProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView();

        Toolbar toolbar = findViewById(R.id.actionbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            toolbar.setNavigationIcon(R.drawable.icon_30_arrowback);
            toolbar.setNavigationContentDescription(R.string.toolbar_back);
        }

        onCreateView(savedInstanceState);
    }

    /**
     * Sets the activity's content view. By default the plain layout with the toolbar and a
     * content_frame for fragments.
     */
    public void onSetContentView() {
        setContentView(R.layout.main_without_navigation);
    }

    /**
     * Builds the screen once the content view and toolbar are set.
     *
     * @param savedInstanceState the saved state, or null on first creation
     */
    public void onCreateView(Bundle savedInstanceState) {
    }

    /**
     * The toolbar's navigation button acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the close icon on the toolbar's navigation button, as while selecting items.
     */
    public void showCloseBackButton() {
        Toolbar toolbar = findViewById(R.id.actionbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.icon_30_close);
        }
    }

    /**
     * Puts the back icon back on the toolbar's navigation button in place of the close icon.
     */
    public void hideCloseBackButton() {
        Toolbar toolbar = findViewById(R.id.actionbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.icon_30_arrowback);
        }
    }

    /**
     * Removes the toolbar's navigation button.
     */
    public void hideBackButton() {
        Toolbar toolbar = findViewById(R.id.actionbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * Covers the screen with an indeterminate progress overlay (R.layout.indeterminate_progress)
     * that catches touches; an empty text shows no title.
     */
    public void showModalProgress(String text) {
        if (mModalProgress == null) {
            ViewGroup content = findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            mModalProgress = LayoutInflater.from(this).inflate(R.layout.indeterminate_progress, content, false);
            mModalProgress.setClickable(true);
            content.addView(mModalProgress, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        TextView title = mModalProgress.findViewById(R.id.indeterminate_progress_title);
        if (title != null) {
            title.setText(text);
            title.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
        mModalProgress.setVisibility(View.VISIBLE);
        mModalProgress.bringToFront();
    }

    /**
     * Removes the progress overlay, if showing.
     */
    public void dismissModalProgress() {
        if (mModalProgress != null) {
            ViewGroup parent = (ViewGroup) mModalProgress.getParent();
            if (parent != null) {
                parent.removeView(mModalProgress);
            }
            mModalProgress = null;
        }
    }

    public void addNotificationListener(NotificationDisplayListener listener) {
        if (listener != null && !mNotificationListeners.contains(listener)) {
            mNotificationListeners.add(listener);
        }
    }

    public void removeNotificationListener(NotificationDisplayListener listener) {
        mNotificationListeners.remove(listener);
    }

    /**
     * Shows the state of the upload queue in the upload banner (R.id.upload_notification_layout),
     * when the layout has one: the icon of how the last upload ended and what is left, or no
     * banner once the queue has stopped.
     */
    @Override
    public void uploadJobComplete(final SmugUpload lastUpload, final SmugUploadProgress progress) {
        super.uploadJobComplete(lastUpload, progress);
        runOnUiThread(() -> updateUploadNotification(lastUpload, progress));
    }

    private void updateUploadNotification(SmugUpload lastUpload, SmugUploadProgress progress) {
        View banner = findViewById(R.id.upload_notification_layout);
        if (banner == null || isFinishing()) {
            return;
        }
        boolean wasVisible = banner.getVisibility() == View.VISIBLE;
        if (lastUpload == null) {
            banner.setVisibility(View.GONE);
        } else {
            int remaining = progress != null ? progress.getRemainingJobs(lastUpload.mAlbumId) : 0;
            // -1 error, 3 duplicate (warning), 4 network problem (paused); anything else went up.
            int status = lastUpload.mStatus;
            showOnly(banner, status == -1 ? R.id.notification_upload_error
                    : status == 3 ? R.id.notification_upload_warning
                    : status == 4 ? R.id.notification_upload_paused
                    : R.id.notification_upload_success);
            TextView text = banner.findViewById(R.id.notification_upload_text);
            if (text != null) {
                if (remaining > 0) {
                    text.setText(getString(R.string.uploading_remaining, remaining));
                } else if (status == -1) {
                    text.setText(R.string.upload_errors_header);
                } else {
                    text.setText(R.string.upload_complete_header);
                }
            }
            banner.setVisibility(View.VISIBLE);
        }
        boolean isVisible = banner.getVisibility() == View.VISIBLE;
        if (wasVisible != isVisible) {
            View outage = findViewById(R.id.outage_notification_layout);
            boolean outageVisible = outage != null && outage.getVisibility() == View.VISIBLE;
            // The listeners read the banners' heights, which are known once the banner is laid out.
            banner.post(() -> {
                for (NotificationDisplayListener listener : new ArrayList<>(mNotificationListeners)) {
                    listener.onNotificationsUpdated(isVisible, outageVisible);
                }
            });
        }
    }

    private static void showOnly(View banner, int iconId) {
        int[] icons = {R.id.notification_upload_error, R.id.notification_upload_warning,
                R.id.notification_upload_paused, R.id.notification_upload_success};
        for (int id : icons) {
            ImageView icon = banner.findViewById(id);
            if (icon != null) {
                icon.setVisibility(id == iconId ? View.VISIBLE : View.GONE);
            }
        }
    }
}
