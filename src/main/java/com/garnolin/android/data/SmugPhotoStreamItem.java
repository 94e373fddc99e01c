/*
 * Models the rows of the photo stream list as one immutable type with three kinds, built only
 * through the three factories so each kind carries the right fields. The top header has neither
 * text nor photo, a list header has text only, and a photo row has a photo plus the text of its
 * group. equals is written for list diffing and compares the photo's contents too, so a row whose
 * photo changed counts as different and is redrawn.
 */
package com.garnolin.android.data;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * One row of the photo stream list: the top header (the stream's own header view), a list header
 * that starts a group (a day, month or year) or a photo. Each row knows its position in the list.
 * A photo row also carries the text of the group it belongs to, which the fast-scroll popup shows.
 */
public class SmugPhotoStreamItem {

    private final int mPosition;
    private final boolean mIsTopHeader;
    private final boolean mIsHeader;
    private final String mHeaderString;
    private final SmugResourceReference mReference;

    private SmugPhotoStreamItem(int position, boolean isTopHeader, boolean isHeader, String headerString,
            SmugResourceReference reference) {
        mPosition = position;
        mIsTopHeader = isTopHeader;
        mIsHeader = isHeader;
        mHeaderString = headerString;
        mReference = reference;
    }

    /**
     * The row at the top of the list that holds the stream's header view.
     */
    public static SmugPhotoStreamItem newTopHeader(int position) {
        return new SmugPhotoStreamItem(position, true, false, null, null);
    }

    /**
     * A list header that starts the group with the given text.
     */
    public static SmugPhotoStreamItem newHeader(int position, String headerString) {
        return new SmugPhotoStreamItem(position, false, true, headerString, null);
    }

    /**
     * A photo row.
     *
     * @param headerString the text of the photo's group, or null when the list has no groups
     */
    public static SmugPhotoStreamItem newItem(int position, SmugResourceReference reference, String headerString) {
        return new SmugPhotoStreamItem(position, false, false, headerString, reference);
    }

    /**
     * @return the row's position in the list
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * @return true for the top header row
     */
    public boolean isTopHeader() {
        return mIsTopHeader;
    }

    /**
     * @return true for a list header row; the top header is not one
     */
    public boolean isHeader() {
        return mIsHeader;
    }

    /**
     * @return the group text of a header or photo row, or null
     */
    @Nullable
    public String getHeaderString() {
        return mHeaderString;
    }

    /**
     * @return the photo of a photo row, null for headers
     */
    @Nullable
    public SmugResourceReference getReference() {
        return mReference;
    }

    /**
     * Rows are equal when they stand at the same position as the same kind of row with the same
     * group text, and their photos name the same image with the same properties.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SmugPhotoStreamItem)) return false;
        SmugPhotoStreamItem other = (SmugPhotoStreamItem) o;
        // Position is part of equality, so the same photo moved from row 5 to row 6 gives two rows
        // that are not equal.
        if (mPosition != other.mPosition || mIsTopHeader != other.mIsTopHeader || mIsHeader != other.mIsHeader
                || !Objects.equals(mHeaderString, other.mHeaderString)) {
            return false;
        }
        // Header rows have no reference and match only other rows without one. A photo row
        // therefore never equals a header with the same text and position.
        if (mReference == null || other.mReference == null) {
            return mReference == other.mReference;
        }
        // The reference's equals compares only type, id and Uri. areContentsEqual adds the
        // property map, so a photo whose caption changed makes the two rows differ.
        return mReference.equals(other.mReference) && mReference.areContentsEqual(other.mReference);
    }

    @Override
    public int hashCode() {
        // Hashes the reference by its own hashCode, which is built from type, id and Uri. This
        // stays consistent with equals, because rows that are equal here always have equal
        // references.
        return Objects.hash(mPosition, mIsTopHeader, mIsHeader, mHeaderString, mReference);
    }
}
