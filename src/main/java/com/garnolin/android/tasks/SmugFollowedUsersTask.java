package com.garnolin.android.tasks;

import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.UserDataMediator;

import java.util.List;

/**
 * Reads the users the signed-in user follows from the local store, by NickName. The caller may
 * name one of them to show once the list is there.
 */
public class SmugFollowedUsersTask extends SmugBaseTask<Void, Void, List<SmugResourceReference>> {

    public static final String FRAGMENT_TAG = SmugFollowedUsersTask.class.getName();

    private final String mActiveNickname;

    /**
     * @param activeNickname the user to scroll to once loaded, or null
     */
    public SmugFollowedUsersTask(String activeNickname) {
        mActiveNickname = activeNickname;
    }

    @Override
    protected List<SmugResourceReference> doInBackground(Void... params) {
        return UserDataMediator.getFollowedUserRefs();
    }

    /**
     * @return the user to scroll to, or null
     */
    public String getActiveNickname() {
        return mActiveNickname;
    }
}
