/*
 * Describes a bottom action sheet as plain serializable data. A caller builds it by chaining
 * setters and addItem calls, and the result can be written into saved state and read back. Items
 * keep the order they were added in, and each item carries its own enabled, toggle, greying and
 * dismiss settings. Only mChecked can change after an item is built, so a toggle's state lives on
 * the item in the shared list that getItems hands out. The listener is the one part that is not
 * serialized, so it has to be attached again after every restore.
 */
package com.garnolin.android.data;

import com.garnolin.api.resource.Resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The content of an action sheet: a title and the actions offered for one node (or for a
 * selection), each enabled or not, some of them on/off toggles. Built with chained setters and
 * shown by SmugBottomSheetDialogFragment, which keeps it across recreation; the listener is not
 * kept and is set again by its fragment.
 */
public class SmugBottomSheet implements Serializable {
    /**
     * Kept at 1L, because Java serialization refuses to read back a saved sheet whose stored UID
     * differs. Changing this value makes sheets saved earlier fail to restore.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every action a sheet can offer.
     */
    public enum ItemType {
        /**
         * Constants are serialized by name, so renaming or removing one makes a saved sheet that
         * holds it fail to restore. Adding or reordering constants does not.
         */
        ADD_FROM_CAMERA,
        BIB_TAGGING,
        BOOKMARK,
        COLLECT,
        CREATE_FOLDER,
        CREATE_GALLERY,
        CREATE_STORY,
        DELETE,
        DELETE_MULTI,
        EDIT_DETAILS,
        EDIT_PHOTO,
        EDIT_SORT,
        GENERATE_QR_CODE,
        INFO,
        MOVE,
        MOVE_NODE,
        MULTI_SELECT,
        NODE_FEATURE_IMAGE,
        OFFLINE,
        OPEN_MY_WEBSITE,
        PLAY_SLIDESHOW,
        SAVE_GALLERY_TO_DEVICE,
        SAVE_TO_DEVICE,
        SHARE_LINK,
        SHARE_MY_WEBSITE,
        UPLOAD_PHOTOS,
        USER_PROFILE_IMAGE_DEVICE,
        USER_PROFILE_IMAGE_GARNOLIN,
        USER_PROFILE_REMOVE_IMAGE,
        VIEW_GALLERY_STATS,
        VIEW_NODE_VISITOR_VIEW,
        VIEW_NODE_VISITOR_VIEW_BADGED,
        VIEW_SOURCE_GALLERY
    }

    /**
     * Told when an action of the sheet is chosen.
     */
    public interface SheetListener {
        /**
         * @return for a toggle, its new state; otherwise ignored
         */
        boolean onSheetItemClick(ItemType itemType);
    }

    /**
     * One action of the sheet.
     */
    public static class Item implements Serializable {
        private static final long serialVersionUID = 1L;

        public final ItemType mType;
        public final boolean mEnabled;
        /**
         * The only non-final field, so a toggle's on/off state can be changed on the stored item
         * after the sheet is built.
         */
        public boolean mChecked;
        public final boolean mShowDisabled;
        public final boolean mDismissOnClick;

        /**
         * Package-private, so code outside this package creates items only through addItem.
         */
        Item(ItemType type, boolean enabled, boolean checked, boolean showDisabled, boolean dismissOnClick) {
            mType = type;
            mEnabled = enabled;
            mChecked = checked;
            mShowDisabled = showDisabled;
            mDismissOnClick = dismissOnClick;
        }
    }

    private String mTitle;
    private Resource.Type mNodeType;
    private boolean mAccountOwner;
    private boolean mMultiselect;
    private boolean mRootFolder;
    /**
     * Final and filled only by addItem, in call order. Nothing checks for a type that is added
     * twice, so both entries are kept.
     */
    private final List<Item> mItems = new ArrayList<>();
    /**
     * Transient, so a deserialized sheet holds null here until setListener runs again. Callers of
     * getListener must handle null.
     */
    private transient SheetListener mListener;

    /**
     * Sets the title shown at the top of the sheet.
     */
    public SmugBottomSheet setTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * Sets the type of the node the actions apply to.
     */
    public SmugBottomSheet setNodeType(Resource.Type nodeType) {
        mNodeType = nodeType;
        return this;
    }

    /**
     * Sets the listener told of chosen actions; null detaches it.
     */
    public SmugBottomSheet setListener(SheetListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Sets whether the signed-in user owns the node.
     */
    public SmugBottomSheet setAccountOwner(boolean accountOwner) {
        mAccountOwner = accountOwner;
        return this;
    }

    /**
     * Sets whether the actions apply to a multiple selection.
     */
    public SmugBottomSheet setMultiselect(boolean multiselect) {
        mMultiselect = multiselect;
        return this;
    }

    /**
     * Sets whether the node is the user's root folder.
     */
    public SmugBottomSheet setRootFolder(boolean rootFolder) {
        mRootFolder = rootFolder;
        return this;
    }

    /**
     * Adds an action.
     *
     * @param type the action
     * @param enabled whether it can be chosen
     * @param checked for a toggle, whether it is on
     * @param showDisabled whether a disabled action is still shown (greyed); otherwise it is hidden
     * @param dismissOnClick true for an action that closes the sheet; false for a toggle, which
     *                       stays and shows the state the listener returns
     */
    public SmugBottomSheet addItem(ItemType type, boolean enabled, boolean checked, boolean showDisabled, boolean dismissOnClick) {
        // For example, addItem(ItemType.OFFLINE, true, false, true, false) adds an enabled toggle
        // that starts off and leaves the sheet open when tapped.
        mItems.add(new Item(type, enabled, checked, showDisabled, dismissOnClick));
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<Item> getItems() {
        // Returns the live list, not a copy. An item added, or an mChecked changed, through this
        // list becomes part of the sheet and of what gets serialized.
        return mItems;
    }

    public SheetListener getListener() {
        return mListener;
    }
}
