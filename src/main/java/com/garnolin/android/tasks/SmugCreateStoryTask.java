/*
 * doInBackground creates the story and keeps its key as the task's result. handleStoryCreated is
 * called afterwards with the current activity; it reads that result and does nothing when it is
 * null, so a failed or keyless creation never navigates. Navigation goes straight to the stories
 * section on the main screen, or else stores the section in "navigation.tab" and brings the main
 * screen to the front.
 */
package com.garnolin.android.tasks;

import android.content.Intent;

import com.garnolin.android.R;
import com.garnolin.android.activities.SmugBaseActivity;
import com.garnolin.android.activities.SmugMainActivity;
import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.sync.SmugSyncService;
import com.garnolin.android.utils.SmugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a story of the account from photos, in their order. The result is the new story's
 * StoryKey; a story the service made without one is an error. Once created, the stored stories
 * are refreshed and the user is taken to the stories section.
 */
public class SmugCreateStoryTask extends SmugBaseTask<Void, Void, String> {

    public static final String FRAGMENT_TAG = SmugCreateStoryTask.class.getName();

    /** The main screen's position of the stories section (see SmugMainActivity.onNavigationSelection). */
    private static final int NAVIGATION_STORIES = 8;

    private final SmugAccount mAccount;
    private final List<SmugResourceReference> mImages;

    /**
     * @param account the signed-in account
     * @param images  the photos of the story
     */
    public SmugCreateStoryTask(SmugAccount account, List<SmugResourceReference> images) {
        mAccount = account;
        // The photos are copied at construction, so later changes to the caller's list don't alter
        // the story's contents or order.
        mImages = new ArrayList<>(images);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String storyKey = SmugUserOperations.createStory(mAccount, mImages);
            // A null key is still returned, but with an error set, so the caller sees a failure
            // rather than a silent success.
            if (storyKey == null) {
                setError(new SmugError(R.string.error_api));
            }
            return storyKey;
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }
    }

    /**
     * After the story was created: refreshes the stored stories and shows the stories section of
     * the main screen (switching to it there, otherwise opening the main screen on it).
     */
    public void handleStoryCreated(SmugBaseActivity activity) {
        if (getResult() == null || activity == null) {
            return;
        }
        SmugSyncService.startStoriesRefresh(mAccount, true);
        if (activity instanceof SmugMainActivity) {
            ((SmugMainActivity) activity).onNavigationSelection(NAVIGATION_STORIES);
        } else {
            // Outside the main screen, the section is saved to "navigation.tab" and the main
            // screen is started with FLAG_ACTIVITY_CLEAR_TOP. That flag drops any activities
            // stacked above an existing main screen.
            SmugPreferences.edit("navigation.tab", NAVIGATION_STORIES);
            Intent intent = new Intent(activity, SmugMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }
}
