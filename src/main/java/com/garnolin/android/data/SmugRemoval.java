/*
 * Builds the record of a pending local removal from resource references. The fields mirror the
 * removals table and stay -1 or null where the reference has no value.
 */
package com.garnolin.android.data;

/**
 * A pending removal of local data for a node, as kept in the removals table: what is removed
 * (row id, Uri, node type, image) and from where (parent row id and Uri, owner's NickName).
 */
public class SmugRemoval {
    /**
     * Stays -1 until the removal has its own row.
     */
    public int mId = -1;
    public int mRemoveId;
    public String mRemoveUri;
    public String mNodeType;
    public int mParentId = -1;
    public String mParentUri;
    public String mImageUri;
    public String mNickName;

    /**
     * The removal of the referenced node; parent may be null when the node is removed from
     * wherever it is stored.
     */
    public static SmugRemoval fromResourceReference(SmugResourceReference parent, SmugResourceReference ref) {
        SmugRemoval removal = new SmugRemoval();
        removal.mRemoveId = ref.getId();
        removal.mRemoveUri = ref.getString("Uri");
        removal.mNodeType = ref.getType() != null ? ref.getType().getLocatorName() : null;
        removal.mImageUri = ref.getString("ImageUri");
        removal.mNickName = ref.getString("NickName");
        if (parent != null) {
            removal.mParentId = parent.getId();
            removal.mParentUri = parent.getString("Uri");
        } else {
            // Without a parent, the reference's own FolderId property serves as the parent id,
            // narrowed to int by getInt. If FolderId is unset too, mParentId stays -1 and
            // mParentUri stays null.
            Integer folderId = ref.getInt("FolderId");
            if (folderId != null) {
                removal.mParentId = folderId;
            }
        }
        return removal;
    }
}
