/*
 * Looks the user up in storage by nickname, or else fetches it and stores it through
 * UserDataMediator. It then passes the user to SmugDeepLinkAlbumTask.unlock, whose User branch
 * remembers a typed site password that works. The user is returned whether or not it stays locked;
 * needPassword tells the two apart, and a null result means an error was set.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.R;
import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.resource.Resource;

/**
 * Opens the user a deep link names: the stored user, or else the user read from the service and
 * stored. A site behind a password is unlocked with the given password (then remembered) or the
 * one remembered; when neither works the result asks for one (needPassword). The result is the
 * stored user.
 */
public class SmugDeepLinkUserTask extends SmugBaseTask<Void, Void, SmugResourceReference> {

    public static final String FRAGMENT_TAG = SmugDeepLinkUserTask.class.getName();

    private final String mNickName;
    private final String mPassword;
    private boolean mNeedPassword;

    /**
     * @param nickName the user's nickname
     * @param password the password the user typed for the site, or null
     */
    public SmugDeepLinkUserTask(String nickName, String password) {
        mNickName = nickName;
        mPassword = password;
    }

    @Override
    protected SmugResourceReference doInBackground(Void... params) {
        try {
            SmugResourceReference user = UserDataMediator.getUserRef(mNickName);
            if (user == null) {
                Resource resource = SmugUserOperations.getUser(mNickName);
                if (resource == null) {
                    // A null from getUser is raised as a not-found error, so the catch below sets
                    // the error and returns null.
                    throw new SmugErrorException(new SmugError(R.string.error_not_found), new Throwable());
                }
                user = UserDataMediator.addReferenceFromResource(mNickName, resource);
            }
            // The user passes unlock without a check when isAuthenticatedUser accepts its stored
            // "NickName", as it does for a site without a password.
            mNeedPassword = !SmugDeepLinkAlbumTask.unlock(user, mPassword);
            return user;
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }
    }

    /**
     * @return true when the site needs a password the user has to type
     */
    public boolean needPassword() {
        return mNeedPassword;
    }
}
