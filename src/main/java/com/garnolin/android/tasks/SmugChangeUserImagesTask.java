/*
 * Sends both images in one service call. Only when that succeeds and a user was given does it
 * write the changed images onto the stored user and notify its listeners. The constructor captures
 * the previous images from the passed user. getUndoTask sends back only the images this task set
 * and passes null for the other, so that one stays as it is.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.resource.Resource;

/**
 * Sets the account's profile (bio) image and/or cover image on the service to photos of the
 * user's. A null image is left as it is. The stored user then gets the new images (its
 * HighlightImage and CoverImage) and the screens showing it are told. The images the user had
 * before make the undo task.
 */
public class SmugChangeUserImagesTask extends SmugBaseTask<Void, Void, Void> {

    public static final String FRAGMENT_TAG = SmugChangeUserImagesTask.class.getName();

    private final SmugAccount mAccount;
    /**
     * Read in the constructor for the previous images, and again after the call for its id.
     */
    private final SmugResourceReference mUser;

    /** The ImageUri of the new profile image, or null to leave it. */
    public final String mUserProfileImage;

    /** The ImageUri of the new cover image, or null to leave it. */
    public final String mUserCoverImage;

    /**
     * Taken from the user at construction, before any change, so they hold the images the undo
     * should restore.
     */
    private final String mPreviousProfileImage;
    private final String mPreviousCoverImage;

    /**
     * @param account      the signed-in account
     * @param user         the account's stored user, or null
     * @param profileImage the ImageUri of the new profile image, or null
     * @param coverImage   the ImageUri of the new cover image, or null
     */
    public SmugChangeUserImagesTask(SmugAccount account, SmugResourceReference user, String profileImage,
            String coverImage) {
        mAccount = account;
        mUser = user;
        mUserProfileImage = profileImage;
        mUserCoverImage = coverImage;
        // An empty value sets "no profile image", so undoing the first one removes it again.
        mPreviousProfileImage = user == null ? null
                : user.getString("HighlightImage") != null ? user.getString("HighlightImage") : "";
        mPreviousCoverImage = user != null ? user.getString("CoverImage") : null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            SmugUserOperations.changeProfile(mAccount, mUserProfileImage, mUserCoverImage);
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }
        // Without a user the service still changes, but no stored user is updated or told.
        if (mUser != null) {
            // A copy is changed, so a screen holding the user sees the old and new images apart.
            SmugResourceReference stored = UserDataMediator.getUserRef(mUser.getId());
            if (stored != null) {
                // Only images that were set are copied onto the stored user, matching what the
                // service call changed.
                if (mUserProfileImage != null) {
                    UserDataMediator.getInstance().updateProperty(stored, "HighlightImage", mUserProfileImage);
                }
                if (mUserCoverImage != null) {
                    UserDataMediator.getInstance().updateProperty(stored, "CoverImage", mUserCoverImage);
                }
                SMDataMediator.notifyReferenceListeners(Resource.Type.User, -1, stored);
            }
        }
        return null;
    }

    /**
     * @param user the user as the screen now holds it
     * @return a task that sets back the images this task changed
     */
    public SmugChangeUserImagesTask getUndoTask(SmugResourceReference user) {
        // Example: a task that set only the cover yields an undo task with a null profile image
        // and the old cover, so the profile is left untouched.
        return new SmugChangeUserImagesTask(mAccount, user,
                mUserProfileImage != null ? mPreviousProfileImage : null,
                mUserCoverImage != null ? mPreviousCoverImage : null);
    }
}
