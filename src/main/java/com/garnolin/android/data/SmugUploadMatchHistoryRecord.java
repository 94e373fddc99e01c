/*
 * Immutable value for one upload_match_history row, with every field set once in the constructor
 * and nothing computed.
 */
package com.garnolin.android.data;

/**
 * One time a local file's MD5 was found on the server, a row of upload_match_history: which file,
 * for which account, when, and in what context (for example the gallery checked).
 */
public class SmugUploadMatchHistoryRecord {
    public final int mId;
    public final int mFileRefId;
    public final String mAccountOwnerRefTag;
    public final long mMD5MatchTimestamp;
    public final String mMD5MatchContext;

    public SmugUploadMatchHistoryRecord(int id, int fileRefId, String accountOwnerRefTag,
            long md5MatchTimestamp, String md5MatchContext) {
        mId = id;
        mFileRefId = fileRefId;
        mAccountOwnerRefTag = accountOwnerRefTag;
        mMD5MatchTimestamp = md5MatchTimestamp;
        mMD5MatchContext = md5MatchContext;
    }
}
