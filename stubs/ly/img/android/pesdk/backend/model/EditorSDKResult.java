/*
 * Stand-in for EditorSDKResult of img.ly's photo editor SDK (ly.img.android.pesdk), which no
 * registry serves. The lightbox reads the editor's result with it in onActivityResult.
 */
package ly.img.android.pesdk.backend.model;

import android.content.Intent;
import android.net.Uri;

/**
 * The result the editor activity returns: its status, the photo it loaded and the file it wrote.
 */
public class EditorSDKResult {

    /** The extra holding the status name. */
    public static final String EXTRA_STATUS = "ly.img.android.pesdk.RESULT_STATUS";
    /** The extra holding the source URI. */
    public static final String EXTRA_SOURCE_URI = "ly.img.android.pesdk.SOURCE_URI";
    /** The extra holding the result URI. */
    public static final String EXTRA_RESULT_URI = "ly.img.android.pesdk.RESULT_URI";

    /**
     * How the editor ended.
     */
    public enum Status {
        /** The user left the editor without saving. */
        CANCELED,
        /** The editor wrote its result to the result URI. */
        EXPORT_DONE
    }

    private final Intent mData;

    /**
     * Reads the result out of the editor's result intent.
     *
     * @param data the intent onActivityResult receives
     */
    public EditorSDKResult(Intent data) {
        mData = data;
    }

    /**
     * Returns how the editor ended.
     *
     * @return the status; CANCELED when the intent names none
     */
    public Status getResultStatus() {
        String status = mData.getStringExtra(EXTRA_STATUS);
        // Only CANCELED and EXPORT_DONE exist here, so any other status name makes valueOf throw;
        // the SDK's enum also has DONE_WITHOUT_EXPORT and EXPORT_STARTED.
        return (status == null) ? Status.CANCELED : Status.valueOf(status);
    }

    /**
     * Returns the photo the editor loaded.
     *
     * @return the source URI, or null
     */
    public Uri getSourceUri() {
        return mData.getParcelableExtra(EXTRA_SOURCE_URI);
    }

    /**
     * Returns the file the editor wrote.
     *
     * @return the result URI, or null when nothing was written
     */
    public Uri getResultUri() {
        return mData.getParcelableExtra(EXTRA_RESULT_URI);
    }
}
