/*
 * Carries one chooser request out to the chooser screen and the answer back, as a single
 * serializable object with public fields. The node constructors all chain from the four-argument
 * one, then add mNode and either mParent or the moving-id sets. The image constructors stand
 * apart: they fix the action to SELECT and leave mType null. Nothing is validated, so fields a
 * constructor does not touch keep their Java defaults or the empty moving sets, and any caller may
 * assign them later.
 */
package com.garnolin.android.data;

import com.garnolin.api.resource.Resource;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * What a chooser screen is asked to pick and, once done, what was picked: a folder or gallery
 * (TYPE) to move things into or to select, or an image for a given purpose (IMAGE_SELECT_TYPE).
 * The chooser returns it under "chooser.data" with mSelection set.
 */
public class SmugChooserData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The kind of node chosen.
     */
    public enum TYPE {
        FOLDER,
        GALLERY
    }

    /**
     * What happens with the choice.
     */
    public enum ACTION {
        MOVE,
        SELECT,
        COLLECT
    }

    /**
     * What a chosen image becomes.
     */
    public enum IMAGE_SELECT_TYPE {
        GALLERY_FEATURE_PHOTO,
        GALLERY_COVER_PHOTO,
        FOLDER_FEATURE_PHOTO,
        USER_PROFILE_PHOTO
    }

    /**
     * Null for an image selection, since the image constructors never set it.
     */
    public TYPE mType;
    public ACTION mAction;
    public IMAGE_SELECT_TYPE mImageSelectType;
    /**
     * Label of the screen's confirm action (or its title for image selection).
     */
    public String mActionText;
    /**
     * How many items the action applies to (for example the images being moved); 0 for a plain
     * pick.
     */
    public int mItemCount;
    /**
     * Folder the chooser starts in; in a folder chooser's result, the folder chosen. Null for the
     * top level.
     */
    public SmugResourceReference mParent;
    /**
     * Row ids of the folders and galleries being moved; they cannot be chosen as the target.
     */
    public Set<Integer> mMovingFolderIds = new HashSet<>();
    /**
     * Both sets start empty, and the constructors replace them only with non-null sets. A contains
     * check therefore needs no null test, unless someone assigns null to these public fields.
     */
    public Set<Integer> mMovingAlbumIds = new HashSet<>();
    /**
     * The node the action starts from: the gallery whose images are moved or collected, the
     * folder or gallery being moved, or the node whose images are offered for selection (null
     * offers all of the user's galleries).
     */
    public SmugResourceReference mNode;
    /**
     * Whether images may be chosen (rather than only nodes).
     */
    public boolean mSelectImages;
    /**
     * Whether only public images are offered, because the image will be shown publicly.
     */
    public boolean mPublicOnly;
    /**
     * The chosen node or image, set by the chooser.
     */
    public SmugResourceReference mSelection;
    /**
     * No constructor sets these, so they stay null until the caller assigns them.
     */
    public String mAnalyticStartLocation;
    public String mAnalyticType;

    /**
     * Choosing a node of the type for the action.
     */
    public SmugChooserData(TYPE type, ACTION action, String actionText, int itemCount) {
        // Leaves mParent, mNode, mSelection and mImageSelectType null and both image flags false.
        mType = type;
        mAction = action;
        mActionText = actionText;
        mItemCount = itemCount;
    }

    /**
     * Choosing where itemCount items of the node go, for example images of a gallery.
     */
    public SmugChooserData(TYPE type, ACTION action, String actionText, int itemCount,
            SmugResourceReference node) {
        this(type, action, actionText, itemCount);
        mNode = node;
    }

    /**
     * Choosing where the node goes, starting in parent (null for the top level).
     */
    public SmugChooserData(TYPE type, ACTION action, String actionText, int itemCount,
            SmugResourceReference parent, SmugResourceReference node) {
        // Chains through the node constructor, so mNode is already set. The node's id then goes to
        // mMovingFolderIds when the node is a Folder, and to mMovingAlbumIds for any other type;
        // for example, a gallery with id 42 adds 42 to mMovingAlbumIds.
        this(type, action, actionText, itemCount, node);
        mParent = parent;
        // The node moved is one of the nodes moving.
        if (node != null) {
            (node.is(Resource.Type.Folder) ? mMovingFolderIds : mMovingAlbumIds).add(node.getId());
        }
    }

    /**
     * Choosing where to move folders and galleries, starting in parent.
     */
    public SmugChooserData(TYPE type, ACTION action, String actionText, int itemCount,
            SmugResourceReference parent, Set<Integer> movingFolderIds, Set<Integer> movingAlbumIds) {
        // Chains to the four-argument constructor, so mNode stays null here.
        this(type, action, actionText, itemCount);
        mParent = parent;
        // The caller's set is kept itself rather than copied, so the caller's later changes show
        // here. A null argument leaves the empty default in place.
        if (movingFolderIds != null) mMovingFolderIds = movingFolderIds;
        if (movingAlbumIds != null) mMovingAlbumIds = movingAlbumIds;
    }

    /**
     * Selecting an image for the purpose, from any of the user's galleries.
     */
    public SmugChooserData(IMAGE_SELECT_TYPE imageSelectType, String title, boolean selectImages, boolean publicOnly) {
        this(imageSelectType, title, selectImages, publicOnly, null);
    }

    /**
     * Selecting an image for the purpose, from the node's images.
     */
    public SmugChooserData(IMAGE_SELECT_TYPE imageSelectType, String title, boolean selectImages,
            boolean publicOnly, SmugResourceReference node) {
        // Does not chain to the node constructors, so mType stays null and mItemCount stays 0, and
        // the title goes into mActionText.
        mAction = ACTION.SELECT;
        mImageSelectType = imageSelectType;
        mActionText = title;
        mSelectImages = selectImages;
        mPublicOnly = publicOnly;
        mNode = node;
    }
}
