/*
 * Hosts one fragment, chosen by class name from the intent and defaulting to the upload queue, and
 * passes it the nickname extra as its argument. The fragment is created through the fragment
 * manager's factory only on first creation; on recreation the restored fragment is kept. Back is
 * offered to that fragment before the activity handles it.
 */
package com.garnolin.android.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.garnolin.android.R;
import com.garnolin.android.fragments.SmugBaseFragment;
import com.garnolin.android.fragments.SmugUploadQueueFragment;
import com.garnolin.android.utils.SmugLog;

/**
 * Opened from the upload notification: shows the fragment named by the extra "fragment.class"
 * (the upload queue) for the user of the extra "user.nickname".
 */
public class SmugUploadNotificationActivity extends SmugBaseToolbarActivity {

    public static final String INTENT_FRAGMENT_CLASS = "fragment.class";

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        if (savedInstanceState != null) {
            // The fragment manager restores the fragment shown before.
            return;
        }
        String className = getIntent().getStringExtra(INTENT_FRAGMENT_CLASS);
        if (className == null) {
            // A missing extra opens the upload queue.
            className = SmugUploadQueueFragment.class.getName();
        }
        Fragment fragment;
        try {
            // A class name that cannot be loaded or instantiated is logged, and the screen closes
            // instead of staying empty.
            fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), className);
        } catch (Throwable t) {
            SmugLog.log("Cannot show " + className, t, false);
            finish();
            return;
        }
        Bundle args = new Bundle();
        // A missing nickname extra puts null into the arguments.
        args.putString(SmugBaseFragment.PROPERTY_NICKNAME, getIntent().getStringExtra(SmugBaseFragment.PROPERTY_NICKNAME));
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, fragment.getClass().getName())
                .commit();
    }

    /**
     * Back lets the fragment handle it first.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Only a SmugBaseFragment that reports it handled back keeps the activity open; any other
        // fragment lets the activity go back as usual.
        if (fragment instanceof SmugBaseFragment && ((SmugBaseFragment) fragment).handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
