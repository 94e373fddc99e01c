/*
 * Runs one duplicate check per batch of uploads and hands each upload's verdict to upload threads
 * blocked in waitForResult. The constructor marks every upload as pending under the sResults
 * monitor before the job runs. run gathers verdicts in a local map, and its finally block
 * publishes a verdict for every upload and wakes all waiters, so a failure still releases them
 * with false. The album's MD5s come from the server through one count request followed by paged
 * threaded requests. Matches across the account come from the local upload history, filtered by
 * the account's RefTag.
 */
package com.garnolin.android.sync;

import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugThreadedRequest;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugFileRef;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugUpload;
import com.garnolin.android.data.SmugUploadDataProvider;
import com.garnolin.android.data.SmugUploadHistoryDataProvider;
import com.garnolin.android.data.SmugUploadHistoryRecord;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIRequest;
import com.garnolin.api.APIRequestParam;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Checks a batch of uploads for files that are already uploaded: the MD5 of each file is looked
 * for among the images of the target album, and, when the whole account counts, in the upload
 * history of the account. The upload jobs wait for the result ({@link #waitForResult(int)}).
 */
public class SmugCheckDuplicatesJob implements Runnable {

    /**
     * How long an upload job waits at most for its check.
     */
    private static final long MAX_WAIT_MS = 5 * 60 * 1000L;

    /**
     * Numbers job ids across all instances. It is atomic, so jobs built on different threads get
     * distinct ids.
     */
    private static final AtomicInteger sNextJob = new AtomicInteger(1);

    /**
     * Results by upload id: null while the check runs, then whether the upload is a duplicate.
     */
    private static final Map<Integer, Boolean> sResults = new HashMap<>();
    /**
     * Upload ids whose check has not yet published a verdict. Like sResults it is guarded by the
     * sResults monitor, which is also the object the waiters wait on.
     */
    private static final Set<Integer> sPending = new HashSet<>();

    private final int mAlbumId;
    private final SmugAccount mAccount;
    private final List<SmugUpload> mUploads;
    private final Map<String, SmugFileRef> mFileRefs;
    private final boolean mCheckFullAccount;
    private final String mJobId;

    /**
     * @param albumId          the album the uploads go to
     * @param uploads          the uploads to check
     * @param fileRefs         their files, by upload URI, with MD5s
     * @param checkFullAccount whether an earlier upload of the file anywhere in the account
     *                         counts too
     */
    public SmugCheckDuplicatesJob(int albumId, SmugAccount account, List<SmugUpload> uploads,
            Map<String, SmugFileRef> fileRefs, boolean checkFullAccount) {
        mAlbumId = albumId;
        mAccount = account;
        // Copied, so later changes to the caller's list do not alter which uploads this job marks
        // and later releases.
        mUploads = new ArrayList<>(uploads);
        mFileRefs = fileRefs;
        mCheckFullAccount = checkFullAccount;
        mJobId = "duplicates-" + sNextJob.getAndIncrement();
        // The uploads are registered while the job is built, before it can run, so a thread that
        // calls waitForResult straight afterwards waits instead of reading a result. Removing the
        // old entry clears a verdict left over from an earlier check of the same upload.
        synchronized (sResults) {
            for (SmugUpload upload : mUploads) {
                sPending.add(upload.mId);
                sResults.remove(upload.mId);
            }
        }
    }

    public String getJobId() {
        return mJobId;
    }

    /**
     * Waits until the upload's check has run.
     *
     * @return whether the upload is a duplicate, or null when no check ran for it (or it took too
     * long)
     */
    public static Boolean waitForResult(int uploadId) {
        // The deadline is fixed once. Spurious wakeups and notifications meant for other uploads
        // only use up the remaining time and never extend the wait.
        long until = System.currentTimeMillis() + MAX_WAIT_MS;
        synchronized (sResults) {
            while (sPending.contains(uploadId)) {
                long left = until - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    // wait releases the monitor, which lets the finally block in run take it to
                    // publish.
                    sResults.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            // The result is removed as it is read, so only the first waiter consumes it. A second
            // call, or a call for an id that was never registered, returns null.
            return sResults.remove(uploadId);
        }
    }

    @Override
    public void run() {
        // Verdicts are gathered locally and published only in the finally block, so waiters never
        // see part of a batch.
        Map<Integer, Boolean> results = new HashMap<>();
        try {
            Set<String> albumMD5s = getAlbumMD5s();
            String refTag = getRefTag();
            long now = System.currentTimeMillis();
            for (SmugUpload upload : mUploads) {
                SmugFileRef fileRef = mFileRefs.get(upload.mURI);
                boolean duplicate = false;
                if (fileRef != null && fileRef.mMD5 != null) {
                    String context = null;
                    // The server MD5s are stored in lower case, so the local MD5 is lowered before
                    // the lookup. An album match is checked first and skips the history lookup.
                    if (albumMD5s.contains(fileRef.mMD5.toLowerCase())) {
                        duplicate = true;
                        context = "album";
                    } else if (mCheckFullAccount && fileRef.mId >= 0 && wasUploadedBefore(fileRef, refTag)) {
                        duplicate = true;
                        context = "account";
                    }
                    // A match is written to the history only when there is a file id and a RefTag.
                    // getRefTag falls back to the nickname, so refTag is null only when that is
                    // null too.
                    if (duplicate && fileRef.mId >= 0 && refTag != null) {
                        SmugUploadHistoryDataProvider.addOrUpdateUploadMatchHistory(fileRef.mId, refTag, now, context);
                    }
                }
                // A forced upload still has its check time stamped, but its verdict is always
                // false, so it goes ahead even when a match was found.
                results.put(upload.mId, duplicate && !upload.mForceDuplicateUpload);
                upload.mDuplicateCheckTs = now;
                SmugUploadDataProvider.updateStatus(upload);
            }
        } catch (Throwable t) {
            // After a failure, uploads with no entry in results get false in the finally block, so
            // they upload instead of waiting out the timeout.
            SmugLog.log("SmugCheckDuplicatesJob failed, uploads go ahead", t);
        } finally {
            synchronized (sResults) {
                for (SmugUpload upload : mUploads) {
                    sPending.remove(upload.mId);
                    Boolean duplicate = results.get(upload.mId);
                    // A missing entry becomes false, so every upload of the batch gets a non-null
                    // verdict.
                    sResults.put(upload.mId, duplicate != null && duplicate);
                }
                // notifyAll is used because waiters for several uploads share one monitor, and
                // each must check its own id again.
                sResults.notifyAll();
            }
        }
    }

    private String getRefTag() {
        SmugResourceReference user = UserDataMediator.getUserRef(mAccount.getNickName());
        String refTag = user != null ? user.getString("RefTag") : null;
        // Falls back to the nickname when the user has no stored RefTag.
        return refTag != null ? refTag : mAccount.getNickName();
    }

    private static boolean wasUploadedBefore(SmugFileRef fileRef, String refTag) {
        for (SmugUploadHistoryRecord record : SmugUploadHistoryDataProvider.getUploadHistory(fileRef.mId)) {
            // A null refTag matches any history record. Otherwise only records owned by this
            // account count.
            if (refTag == null || refTag.equals(record.mAccountOwnerRefTag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The MD5s (lower case) of the files of the album's images on the server.
     */
    private Set<String> getAlbumMD5s() throws SmugErrorException {
        Set<String> md5s = new HashSet<>();
        SmugResourceReference album = AlbumDataMediator.getAlbumRef(mAlbumId);
        // An album that is unknown locally, or has no Uri, gives an empty set and no requests are
        // made.
        if (album == null || album.getString("Uri") == null) {
            return md5s;
        }
        APIUri imagesUri = new APIUri.Builder(SmugAPIHelper.configInstance(mAccount))
                .fromUriWithAction(APIUri.fromString(SmugAPIHelper.configInstance(mAccount), album.getString("Uri")), "images")
                .build();
        // This one-item request with an empty filter only reads Pages.Total, so the threaded fetch
        // knows how many images to page over.
        List<APIRequestParam> countParams = new ArrayList<>();
        countParams.add(new APIRequestParam("start", "1"));
        countParams.add(new APIRequestParam("count", "1"));
        countParams.add(new APIRequestParam("_filter", ""));
        countParams.add(new APIRequestParam("_verbosity", "1"));
        JSONObject countResponse = SmugAPIHelper.makeJSONAPIRequest(
                SmugAPIHelper.buildAPIRequest(mAccount, imagesUri.uriString(), countParams, false));
        JSONObject pages = countResponse != null ? countResponse.optJSONObject("Pages") : null;
        int total = pages != null ? pages.optInt("Total", 0) : 0;
        // No images, or a response without Pages, gives an empty set without further requests.
        if (total <= 0) {
            return md5s;
        }
        Resource[] images = SmugThreadedRequest.makeThreadedRequest(mAccount, imagesUri, total,
                new SmugThreadedRequest.Request() {
                    @Override
                    public Resource[] makeRequest(SmugAccount account, APIUri uri, int start, int pageSize)
                            throws SmugErrorException {
                        List<APIRequestParam> params = new ArrayList<>();
                        params.add(new APIRequestParam("start", String.valueOf(start)));
                        params.add(new APIRequestParam("count", String.valueOf(pageSize)));
                        // Only these fields are requested, and ArchivedMD5 is the one read below.
                        params.add(new APIRequestParam("_filter", "Uri,FileName,ArchivedMD5,ArchivedSize"));
                        params.add(new APIRequestParam("_filteruri", ""));
                        APIRequest request = SmugAPIHelper.buildAPIRequest(account, uri, params, false);
                        return SmugAPIHelper.makeResourcesAPIRequest(request);
                    }
                });
        if (images != null) {
            for (Resource image : images) {
                // Null entries and images without an MD5 are skipped.
                String md5 = image != null ? image.get("ArchivedMD5") : null;
                if (md5 != null) {
                    md5s.add(md5.toLowerCase());
                }
            }
        }
        return md5s;
    }
}
