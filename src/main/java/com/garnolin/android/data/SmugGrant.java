/*
 * Holds one person's access grant to a node as an immutable value, built either locally from an
 * email or from an API Grant object. Cancelling does not change a grant: asCancelledGrant returns
 * a copy with the flag set, so lists can swap the old object for the new one. The class travels
 * between screens as both Parcelable and Serializable, and the parcel carries all six fields,
 * status included.
 */
package com.garnolin.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One person's access to a node (a Grant): the contact's email, its status and the link that
 * cancels it. A grant made on this device and not yet sent is new; one of a parent folder is
 * inherited.
 */
public class SmugGrant implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private final String mContactEmail;
    private final String mStatus;
    private final String mCancelUri;
    private final boolean mNew;
    private final boolean mInherited;
    private final boolean mCancelled;

    /**
     * A new grant for the email address, sent when the node is saved.
     */
    public SmugGrant(String email) {
        this(email, null, null, true, false, false);
    }

    /**
     * A grant read from the API: {"Status", "Uris": {"CancelGrant", "Contact": {"Contact":
     * {"PrimaryEmail"}}}}; links may be objects with a "Uri" or plain strings.
     */
    public SmugGrant(JSONObject grant, boolean inherited) {
        // The new flag is always false here, since a grant read from the API already exists on the
        // server. A missing Status gives null.
        this(contactEmailOf(grant), grant.optString("Status", null), cancelUriOf(grant), false, inherited, false);
    }

    private SmugGrant(String email, String status, String cancelUri, boolean isNew, boolean inherited, boolean cancelled) {
        mContactEmail = email;
        mStatus = status;
        mCancelUri = cancelUri;
        mNew = isNew;
        mInherited = inherited;
        mCancelled = cancelled;
    }

    /**
     * A copy of this grant marked as cancelled.
     */
    public SmugGrant asCancelledGrant() {
        return new SmugGrant(mContactEmail, mStatus, mCancelUri, mNew, mInherited, true);
    }

    /**
     * Accepts both shapes of the Contact link. When the contact is expanded, the email sits one
     * level deeper in Uris.Contact.Contact; otherwise it is read from Uris.Contact itself. Returns
     * null when Uris or Contact is absent.
     */
    private static String contactEmailOf(JSONObject grant) {
        JSONObject uris = grant.optJSONObject("Uris");
        JSONObject contact = uris != null ? uris.optJSONObject("Contact") : null;
        if (contact == null) return null;
        JSONObject expanded = contact.optJSONObject("Contact");
        return (expanded != null ? expanded : contact).optString("PrimaryEmail", null);
    }

    private static String cancelUriOf(JSONObject grant) {
        JSONObject uris = grant.optJSONObject("Uris");
        if (uris == null) return null;
        Object cancel = uris.opt("CancelGrant");
        // An expanded link carries its address under "Uri", and a plain string link is the address
        // itself. Any other value gives null.
        if (cancel instanceof JSONObject) {
            return ((JSONObject) cancel).optString("Uri", null);
        }
        return cancel instanceof String ? (String) cancel : null;
    }

    public String getContactEmail() {
        return mContactEmail;
    }

    public String getCancelUri() {
        return mCancelUri;
    }

    public boolean isNew() {
        return mNew;
    }

    public boolean isInheritedGrant() {
        return mInherited;
    }

    public boolean isCancelledGrant() {
        return mCancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mContactEmail);
        dest.writeString(mStatus);
        dest.writeString(mCancelUri);
        dest.writeInt(mNew ? 1 : 0);
        dest.writeInt(mInherited ? 1 : 0);
        dest.writeInt(mCancelled ? 1 : 0);
    }

    public static final Creator<SmugGrant> CREATOR = new Creator<SmugGrant>() {
        @Override
        public SmugGrant createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three strings and three ints are read
            // in the order writeToParcel wrote them.
            return new SmugGrant(in.readString(), in.readString(), in.readString(),
                    in.readInt() == 1, in.readInt() == 1, in.readInt() == 1);
        }

        @Override
        public SmugGrant[] newArray(int size) {
            return new SmugGrant[size];
        }
    };
}
