/*
 * Immutable pair of a watermark's name and URI that can be passed through a Parcel; writeToParcel
 * and CREATOR must keep the same field order.
 */
package com.garnolin.android.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A watermark of the account (Watermark entry): its name and API URI.
 */
public class SmugWatermark implements Parcelable {
    private final String mName;
    private final String mUri;

    public SmugWatermark(String name, String uri) {
        mName = name;
        mUri = uri;
    }

    public String getName() {
        return mName;
    }

    public String getUri() {
        return mUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mUri);
    }

    public static final Creator<SmugWatermark> CREATOR = new Creator<SmugWatermark>() {
        @Override
        public SmugWatermark createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the name is read first, matching
            // writeToParcel.
            return new SmugWatermark(in.readString(), in.readString());
        }

        @Override
        public SmugWatermark[] newArray(int size) {
            // Returns an array filled with nulls.
            return new SmugWatermark[size];
        }
    };
}
