package com.garnolin.android.tasks;

import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugAlbumTemplate;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.utils.SmugLog;

import java.util.ArrayList;

/**
 * Reads the account's gallery presets (album templates) from the service, the user's default
 * first.
 */
public class SmugLoadAlbumTemplatesTask extends SmugBaseTask<Void, Void, ArrayList<SmugAlbumTemplate>> {

    public static final String FRAGMENT_TAG = SmugLoadAlbumTemplatesTask.class.getName();

    private final SmugAccount mAccount;

    public SmugLoadAlbumTemplatesTask(SmugAccount account) {
        mAccount = account;
    }

    @Override
    protected ArrayList<SmugAlbumTemplate> doInBackground(Void... params) {
        try {
            return SmugUserOperations.getAlbumTemplates(mAccount);
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }
    }
}
