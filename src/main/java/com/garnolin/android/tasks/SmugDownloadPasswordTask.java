package com.garnolin.android.tasks;

import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;

/**
 * Tries a gallery's download password on the service. The result is whether the service took it
 * (false for a wrong password); a request that could not be made is the task's error instead.
 */
public class SmugDownloadPasswordTask extends SmugBaseTask<Void, Void, Boolean> {

    public static final String FRAGMENT_TAG = SmugDownloadPasswordTask.class.getName();

    private final SmugResourceReference mAlbum;
    private final String mPassword;

    /**
     * @param album    the gallery whose photos are to be downloaded
     * @param password the download password to try
     */
    public SmugDownloadPasswordTask(SmugResourceReference album, String password) {
        mAlbum = album;
        mPassword = password;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            return SmugNodeOperations.unlockDownloads(mAlbum, mPassword);
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return false;
        }
    }

    /**
     * @return the password that was tried
     */
    public String getPassword() {
        return mPassword;
    }
}
