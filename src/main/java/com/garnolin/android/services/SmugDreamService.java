/*
 * Turns the system daydream into a launch of the app's own slideshow. It collects album ids from
 * preferences, starts the main activity's daydream mode with them, and finishes itself at once.
 */
package com.garnolin.android.services;

import android.service.dreams.DreamService;

import com.garnolin.android.activities.SmugMainActivity;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;

import java.util.ArrayList;

/**
 * The app's daydream: when the system starts it, the slideshow of the galleries chosen on its
 * settings screen (daydream.scope 0: all of the user's galleries; 1: the gallery daydream.album)
 * plays in the app, and the dream itself ends.
 */
public class SmugDreamService extends DreamService {

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();
        ArrayList<Integer> albumIds = new ArrayList<>();
        // Scope 0 takes every album of the signed-in nickname. Any other value takes the single
        // album named by daydream.album.
        if (SmugPreferences.getInt("daydream.scope", 0) == 0) {
            for (SmugResourceReference album : AlbumDataMediator.getAllAlbumRefs(SmugPreferences.getString("auth.nickname"))) {
                albumIds.add(album.getId());
            }
        } else {
            SmugResourceReference album = AlbumDataMediator.getAlbumRef(SmugPreferences.getString("daydream.album"));
            // A missing album leaves the list empty, and the daydream activity is still started
            // with it.
            if (album != null) {
                albumIds.add(album.getId());
            }
        }
        SmugMainActivity.startDaydreamActivity(this, albumIds);
        // Ends the dream right after the launch, so the slideshow runs in the activity.
        finish();
    }
}
