/*
 * Fetches the image's current resource, sets the new text fields (and the location when one is
 * given), saves it, then writes the same values to the local image store. The details the
 * reference held before the save go into a new task stored in the shared static mLastUndoTask.
 * Running that task later saves those details back the same way. Any failure logs the retry count,
 * sets the error and returns null.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.R;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIResource;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Saves an image's details (title, caption, keywords, location) to the service and to the local
 * store. On success the saved resource is kept in {@link #resource}, and a task that puts the
 * earlier details back becomes {@link #mLastUndoTask}.
 */
public class SmugUpdateResourceTask extends SmugBaseTask<Void, Void, Resource> {

    public static final String FRAGMENT_TAG = SmugUpdateResourceTask.class.getName();

    /**
     * Undoes the last successful save, or null; whoever runs it clears it first.
     */
    public static SmugUpdateResourceTask mLastUndoTask;

    /**
     * The image as saved, once the task succeeded; null otherwise.
     */
    public Resource resource;

    private final SmugAccount mAccount;
    private final SmugResourceReference mImage;
    private final String mTitle;
    private final String mCaption;
    private final String mKeywords;
    private final LatLng mLatLng;
    /**
     * Used only in the failure log.
     */
    private final int mRetryCount;

    /**
     * @param retryCount how many saves of these details failed before; an undo (of a save that
     *                   made none itself) starts at 0
     */
    public SmugUpdateResourceTask(SmugAccount account, SmugResourceReference image, String title, String caption,
            String keywords, LatLng latLng, int retryCount) {
        mAccount = account;
        mImage = image;
        mTitle = title;
        mCaption = caption;
        mKeywords = keywords;
        mLatLng = latLng;
        mRetryCount = retryCount;
    }

    @Override
    protected Resource doInBackground(Void... params) {
        // The earlier details are read from the reference before anything changes, so the undo
        // task captures them rather than the new values.
        String title = mImage.getString("Title");
        String caption = mImage.getString("Caption");
        String keywords = mImage.getString("Keywords");
        Double latitude = mImage.getDouble("Latitude");
        Double longitude = mImage.getDouble("Longitude");
        try {
            APIUri imageUri = APIUri.fromString(SmugAPIHelper.configInstance(mAccount),
                    ImageDataMediator.getImageURI(mImage));
            // The resource is fetched fresh, so the save applies to its current state rather than
            // to the reference's copy.
            Resource image = SmugNodeOperations.getResource(mAccount, imageUri, null);
            if (image == null) {
                throw new SmugErrorException(new SmugError(R.string.error_not_found), new Throwable());
            }
            image.set("Title", mTitle);
            image.set("Caption", mCaption);
            image.set("Keywords", mKeywords);
            // The image's field options refuse a value past its field's limit: nothing is saved.
            JSONObject changes = image instanceof APIResource ? ((APIResource) image).changes() : null;
            if (changes != null && !(changes.has("Title") && changes.has("Caption") && changes.has("Keywords"))) {
                throw new SmugErrorException(new SmugError(R.string.error_details_too_long), new Throwable());
            }
            // The location is set after the length check, so that check covers only the three text
            // fields.
            if (mLatLng != null) {
                image.set("Latitude", String.valueOf(mLatLng.latitude));
                image.set("Longitude", String.valueOf(mLatLng.longitude));
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            if (!image.save(headers, null)) {
                // A save that failed with an exception keeps that exception as the error's cause;
                // otherwise the error carries a bare Throwable.
                if (image instanceof APIResource && ((APIResource) image).hasSaveException()) {
                    throw new SmugErrorException(new SmugError(R.string.error_api),
                            ((APIResource) image).getLastSaveException());
                }
                throw new SmugErrorException(new SmugError(R.string.error_api), new Throwable());
            }

            // The local store is updated only after the service accepted the save, so a failed
            // save leaves both unchanged.
            ImageDataMediator mediator = ImageDataMediator.getInstance();
            mediator.updateProperty(mImage, "Title", mTitle);
            mediator.updateProperty(mImage, "Caption", mCaption);
            mediator.updateProperty(mImage, "Keywords", mKeywords);
            if (mLatLng != null) {
                mediator.updateProperty(mImage, "Latitude", mLatLng.latitude);
                mediator.updateProperty(mImage, "Longitude", mLatLng.longitude);
            }

            // An earlier location exists only when both coordinates were stored; otherwise the
            // undo task gets null and sets no location.
            LatLng oldLatLng = latitude != null && longitude != null ? new LatLng(latitude, longitude) : null;
            // The retry count is 0 because the undo is a new save with no failures of its own.
            // Each success replaces the previous undo task.
            mLastUndoTask = new SmugUpdateResourceTask(mAccount, mImage, title, caption, keywords, oldLatLng, 0);
            resource = image;
            return image;
        } catch (Exception e) {
            SmugLog.log("Saving image details failed (earlier failures: " + mRetryCount + ")", e);
            // Errors raised above keep their own message (not found, too long, API); any other
            // exception is reported as error_api.
            setError(e instanceof SmugErrorException ? ((SmugErrorException) e).getError() : new SmugError(R.string.error_api));
            return null;
        }
    }
}
