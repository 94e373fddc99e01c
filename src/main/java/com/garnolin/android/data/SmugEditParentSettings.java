/*
 * Holds the parent's settings as plain fields. isAccessRestricted matches only the exact,
 * case-sensitive values "Password" and "GrantAccess", so null, "None" or any other text counts as
 * unrestricted.
 */
package com.garnolin.android.data;

import java.io.Serializable;

/**
 * What the edit/create screens know of the parent folder of the node: row id (-1 for the top
 * level), URL path, privacy and access.
 */
public class SmugEditParentSettings implements Serializable {
    private static final long serialVersionUID = 1L;

    public int mParentFolderId = -1;
    public String mParentFolderPath;
    public String mParentFolderPrivacy;
    public String mParentFolderAccess;

    /**
     * Whether the parent limits who may see its content, by password or by invitation.
     */
    public boolean isAccessRestricted() {
        return "Password".equals(mParentFolderAccess) || "GrantAccess".equals(mParentFolderAccess);
    }
}
