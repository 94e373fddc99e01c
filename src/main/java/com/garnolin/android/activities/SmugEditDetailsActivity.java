/*
 * Hosts the photo details form and reports its outcome to whoever opened it. The starter puts the
 * account, the image and the prior failure count in the intent. onCreateView copies those extras
 * into the fragment's arguments, and the fragment calls back through EditDetailsCallback.
 * mRetryCount is the state these callbacks share: it is seeded from the intent, kept across
 * recreation through the saved state, updated by onSaveFailure and read by onExitWithoutSaving.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.fragments.SmugBaseFragment;
import com.garnolin.android.fragments.SmugEditDetailsFragment;
import com.garnolin.api.resource.Resource;

/**
 * Edits a photo's title, caption, keywords and location: hosts a SmugEditDetailsFragment in
 * content_frame and returns what was saved to the lightbox that opened it. A failed save keeps
 * the screen open and counts the failure; the count goes back with the result so a later attempt
 * continues it.
 */
public class SmugEditDetailsActivity extends SmugBaseToolbarActivity
        implements SmugEditDetailsFragment.EditDetailsCallback {

    /**
     * The request code the lightbox opens this screen with.
     */
    public static final int REQUEST_CODE = 55;

    /**
     * Key for mRetryCount in the saved instance state, so recreating the screen keeps the count.
     */
    private static final String PERSIST_RETRY_COUNT = "edit.details.retry.count";

    /**
     * Failed saves so far. Zero means an exit has nothing to report.
     */
    private int mRetryCount;

    /**
     * Opens the editor for the image.
     *
     * @param account the account the image is edited as
     * @param image the image
     * @param retryCount how many saves of these details have failed so far
     */
    public static void startActivity(Activity parent, SmugAccount account, SmugResourceReference image,
            int retryCount) {
        if (parent == null) {
            return;
        }
        Intent intent = new Intent(parent, SmugEditDetailsActivity.class);
        intent.putExtra(SmugEditDetailsFragment.PROPERTY_EDIT_DETAILS_ACCOUNT, account);
        intent.putExtra(SmugEditDetailsFragment.PROPERTY_EDIT_DETAILS_IMAGE_RESOURCE, image);
        intent.putExtra(SmugEditDetailsFragment.PROPERTY_SAVE_RETRY_COUNT, retryCount);
        parent.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            mRetryCount = getIntent().getIntExtra(SmugEditDetailsFragment.PROPERTY_SAVE_RETRY_COUNT, 0);
            SmugEditDetailsFragment fragment = new SmugEditDetailsFragment();
            // The fragment gets a copy of the extras rather than the intent's own bundle. With no
            // extras it gets an empty bundle instead of null.
            fragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, SmugEditDetailsFragment.FRAGMENT_TAG)
                    .commit();
        } else {
            // After recreation the saved count wins over the intent's. The intent still holds the
            // launch value and would drop failures counted since then.
            mRetryCount = savedInstanceState.getInt(PERSIST_RETRY_COUNT, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PERSIST_RETRY_COUNT, mRetryCount);
    }

    /**
     * The fragment shown (the details, or the full-screen map over them) may take the back press:
     * the map closes, and unsaved details ask whether to save.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof SmugBaseFragment && ((SmugBaseFragment) fragment).handleBackPressed()) {
            return;
        }
        // When no fragment claims the press, a back-stack entry is popped first. Only on the
        // bottom screen does back close the editor as an exit without saving, which still reports
        // the retry count.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        onExitWithoutSaving();
    }

    /**
     * Returns the saved details (retry count 0) and closes.
     */
    @Override
    public void onSaveCompleted(Resource res) {
        Intent data = new Intent();
        data.putExtra(SmugEditDetailsFragment.PROPERTY_SAVE_RETRY_COUNT, 0);
        // With a null resource only the zeroed count goes back, still as RESULT_OK.
        if (res != null) {
            data.putExtra("Title", res.get("Title"));
            data.putExtra("Caption", res.get("Caption"));
            data.putExtra("Keywords", res.get("Keywords"));
            Double latitude = res.getDecimal("Latitude");
            Double longitude = res.getDecimal("Longitude");
            // A missing coordinate goes back as 0, so the receiver finds a double under both keys.
            // For example, a photo with no location returns 0.0 and 0.0.
            data.putExtra("Latitude", latitude != null ? latitude : 0d);
            data.putExtra("Longitude", longitude != null ? longitude : 0d);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Keeps the screen open (the fragment shows the error) and remembers how many saves failed.
     */
    @Override
    public void onSaveFailure(int retryCount) {
        mRetryCount = retryCount;
    }

    /**
     * Closes without saving; failed saves, if any, are still reported back.
     */
    @Override
    public void onExitWithoutSaving() {
        // Example: two failed saves and then back give RESULT_CANCELED with a count of 2, which
        // the lightbox still passes on. With no failures the result carries no data, and the
        // lightbox ignores it.
        if (mRetryCount > 0) {
            Intent data = new Intent();
            data.putExtra(SmugEditDetailsFragment.PROPERTY_SAVE_RETRY_COUNT, mRetryCount);
            setResult(RESULT_CANCELED, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
