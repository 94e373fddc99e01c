/*
 * Holds one notification kind for the settings screen as an immutable value. The Boolean getters
 * return null for a channel the kind lacks, so callers must tell null apart from false before
 * unboxing.
 */
package com.garnolin.android.data;

/**
 * One kind of notification the account can get (NotificationSettings entry): its type key, its
 * name for display, and whether it is sent by email and as a push message (null when the kind
 * has no such channel).
 */
public class SmugNotificationSetting {
    private final String mType;
    private final String mName;
    private final Boolean mEmail;
    private final Boolean mPush;

    public SmugNotificationSetting(String type, String name, Boolean email, Boolean push) {
        mType = type;
        mName = name;
        mEmail = email;
        mPush = push;
    }

    public String getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public Boolean getEmail() {
        return mEmail;
    }

    public Boolean getPush() {
        return mPush;
    }
}
