/*
 * Wraps a device photo or video as an Image-typed reference so it can sit in the same lists as
 * server images, with the MediaStore id as its row id and the content URI under "Uri". Since the
 * type is Image for both, videos are told apart only by isVideo.
 */
package com.garnolin.android.data;

import androidx.annotation.NonNull;

import com.garnolin.api.resource.Resource;

/**
 * A reference to a photo or video on the device rather than on the server, shown alongside
 * server images. Its id is the MediaStore id and its "Uri" property the content URI.
 */
public class SmugLocalReference extends SmugResourceReference {
    private static final long serialVersionUID = 1L;

    private final boolean mIsVideo;

    public SmugLocalReference(int mediaStoreId, @NonNull String contentUri, boolean isVideo) {
        super(Resource.Type.Image, mediaStoreId);
        putString("Uri", contentUri);
        mIsVideo = isVideo;
    }

    public boolean isVideo() {
        return mIsVideo;
    }
}
