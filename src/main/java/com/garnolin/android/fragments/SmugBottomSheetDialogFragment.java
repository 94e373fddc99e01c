/*
 * Renders a SmugBottomSheet. onCreateView first hides every row in ALL_ROWS, then for each item
 * finds its row through getRowId, shows the row enabled or dimmed, and sends its clicks to
 * onItemClick. The sheet comes from setBottomSheet before showing or, after recreation, from the
 * saved state read in onCreate; with neither, the fragment dismisses itself. onItemClick asks the
 * sheet's listener, then either dismisses or records the returned checked state on the item and
 * its toggle. Because the sheet is saved with those states, toggled values survive recreation.
 */
package com.garnolin.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugBottomSheet;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Shows a SmugBottomSheet as a material bottom sheet (R.layout.bottom_sheet_layout): its title
 * and, of all the action rows of the layout, the ones the sheet holds. Choosing an action tells
 * the sheet's listener; a toggle then shows the state the listener returns, any other action
 * closes the sheet. The sheet is kept across recreation.
 */
public class SmugBottomSheetDialogFragment extends BottomSheetDialogFragment {
    public static final String TAG = "com.garnolin.android.fragments.SmugBottomSheetDialogFragment";

    private static final String STATE_BOTTOM_SHEET = "state.bottom.sheet";

    /**
     * Every action row of the layout; rows not in the sheet stay hidden.
     */
    private static final int[] ALL_ROWS = {
            R.id.add_from_camera_layout, R.id.bib_tagging_layout, R.id.bookmark_layout,
            R.id.collect_layout, R.id.create_folder_layout, R.id.create_gallery_layout,
            R.id.delete_layout, R.id.delete_multi_layout, R.id.edit_photo_layout,
            R.id.edit_settings_layout, R.id.edit_sort_layout, R.id.generate_qr_code_layout,
            R.id.info_layout, R.id.move_layout, R.id.move_node_layout, R.id.multi_select_layout,
            R.id.multi_select_divider, R.id.node_feature_image_layout, R.id.offline_layout,
            R.id.open_my_website_layout, R.id.play_slideshow_layout,
            R.id.save_gallery_to_device_layout, R.id.save_to_device_layout,
            R.id.set_pricelist_layout, R.id.share_link_layout, R.id.share_my_website_layout,
            R.id.sort_filter_layout, R.id.story_layout, R.id.upload_photos_layout,
            R.id.user_cover_photo_layout, R.id.user_profile_image_device_layout,
            R.id.user_profile_image_garnolin_layout, R.id.user_profile_remove_image_layout,
            R.id.view_gallery_stats_layout, R.id.view_node_visitor_view_layout,
            R.id.view_node_visitor_view_badged_layout, R.id.view_source_gallery_layout};

    /**
     * setBottomSheet may fill this before onCreate runs. onCreate restores the saved copy only
     * when the field is still null, so a sheet set directly takes precedence over saved state.
     */
    private SmugBottomSheet mBottomSheet;

    public SmugBottomSheet getBottomSheet() {
        return mBottomSheet;
    }

    public void setBottomSheet(SmugBottomSheet bottomSheet) {
        mBottomSheet = bottomSheet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mBottomSheet == null && savedInstanceState != null) {
            mBottomSheet = (SmugBottomSheet) savedInstanceState.getSerializable(STATE_BOTTOM_SHEET);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_layout, container, false);
        // Every row starts hidden, so only the rows for the sheet's items appear; rows absent from
        // the layout are skipped. The multi-select divider is in ALL_ROWS as well and comes back
        // only with the MULTI_SELECT row.
        for (int rowId : ALL_ROWS) {
            View row = view.findViewById(rowId);
            if (row != null) {
                row.setVisibility(View.GONE);
            }
        }
        if (mBottomSheet == null) {
            // Nothing to show, e.g. recreated without saved state.
            dismissAllowingStateLoss();
            return view;
        }

        TextView title = view.findViewById(R.id.title_textview);
        if (title != null) {
            // TextUtils.isEmpty treats a null title like an empty one, and either hides the title
            // view instead of leaving a blank line.
            if (TextUtils.isEmpty(mBottomSheet.getTitle())) {
                title.setVisibility(View.GONE);
            } else {
                title.setText(mBottomSheet.getTitle());
                title.setVisibility(View.VISIBLE);
            }
        }

        for (final SmugBottomSheet.Item item : mBottomSheet.getItems()) {
            // Any type without its own case in getRowId lands on the view-source-gallery row.
            View row = view.findViewById(getRowId(item.mType));
            if (row == null) {
                continue;
            }
            // A disabled item appears only when it asks to be shown disabled. It is then dimmed to
            // 0.4 alpha and gets no click listeners, because the loop continues before they are
            // set.
            if (!item.mEnabled && !item.mShowDisabled) {
                continue;
            }
            row.setVisibility(View.VISIBLE);
            if (item.mType == SmugBottomSheet.ItemType.MULTI_SELECT) {
                View divider = view.findViewById(R.id.multi_select_divider);
                if (divider != null) {
                    divider.setVisibility(View.VISIBLE);
                }
            }
            row.setEnabled(item.mEnabled);
            row.setAlpha(item.mEnabled ? 1.0f : 0.4f);
            if (!item.mEnabled) {
                continue;
            }

            // Only BOOKMARK and OFFLINE have a toggle, and its starting state comes from the item.
            // The row and the toggle both call onItemClick with the same toggle, so tapping either
            // has one effect.
            final CompoundButton toggle = getToggle(view, item.mType);
            if (toggle != null) {
                toggle.setChecked(item.mChecked);
                toggle.setOnClickListener(v -> onItemClick(item, toggle));
            }
            row.setOnClickListener(v -> onItemClick(item, toggle));
            letRowTakeClicks(row, toggle);
        }
        return view;
    }

    /**
     * The icon buttons of a row would take taps on themselves; they are made plain so the whole
     * row answers a tap. A toggle keeps its own clicks.
     */
    private static void letRowTakeClicks(View view, CompoundButton toggle) {
        // The method recurses through nested groups. It clears a child's clickable and focusable
        // flags only when the child was clickable, and it skips the toggle along with everything
        // inside it.
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child == toggle) {
                continue;
            }
            if (child.isClickable()) {
                child.setClickable(false);
                child.setFocusable(false);
            }
            letRowTakeClicks(child, toggle);
        }
    }

    /**
     * With no listener the result is false, so a toggle item then shows as unchecked. For example,
     * if the listener returns true for BOOKMARK and the item does not dismiss on click, mChecked
     * becomes true, bookmark_switch is checked and the sheet stays open. A tap on the switch
     * itself has already flipped it, and setChecked(result) replaces that with the listener's
     * answer.
     */
    private void onItemClick(SmugBottomSheet.Item item, CompoundButton toggle) {
        SmugBottomSheet.SheetListener listener = mBottomSheet.getListener();
        boolean result = listener != null && listener.onSheetItemClick(item.mType);
        if (item.mDismissOnClick) {
            // dismissAllowingStateLoss does not throw when a click arrives after the instance
            // state has been saved, as dismiss would.
            dismissAllowingStateLoss();
        } else {
            item.mChecked = result;
            if (toggle != null) {
                toggle.setChecked(result);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The sheet is stored only when set, and onCreate reads it back after recreation.
        // putSerializable requires SmugBottomSheet to be Serializable; the items' mChecked values
        // travel with it.
        if (mBottomSheet != null) {
            outState.putSerializable(STATE_BOTTOM_SHEET, mBottomSheet);
        }
    }

    /**
     * Only these two types have a switch inside their row. Every other type gets null, which
     * onCreateView and onItemClick treat as a row with no toggle.
     */
    private static CompoundButton getToggle(View view, SmugBottomSheet.ItemType type) {
        switch (type) {
            case BOOKMARK:
                return view.findViewById(R.id.bookmark_switch);
            case OFFLINE:
                return view.findViewById(R.id.offline_switch);
            default:
                return null;
        }
    }

    /**
     * Maps each item type to the ID of its row. A type with no case falls to the default and shows
     * the view-source-gallery row until it is given a case of its own.
     */
    private static int getRowId(SmugBottomSheet.ItemType type) {
        switch (type) {
            case ADD_FROM_CAMERA: return R.id.add_from_camera_layout;
            case BIB_TAGGING: return R.id.bib_tagging_layout;
            case BOOKMARK: return R.id.bookmark_layout;
            case COLLECT: return R.id.collect_layout;
            case CREATE_FOLDER: return R.id.create_folder_layout;
            case CREATE_GALLERY: return R.id.create_gallery_layout;
            case CREATE_STORY: return R.id.story_layout;
            case DELETE: return R.id.delete_layout;
            case DELETE_MULTI: return R.id.delete_multi_layout;
            case EDIT_DETAILS: return R.id.edit_settings_layout;
            case EDIT_PHOTO: return R.id.edit_photo_layout;
            case EDIT_SORT: return R.id.edit_sort_layout;
            case GENERATE_QR_CODE: return R.id.generate_qr_code_layout;
            case INFO: return R.id.info_layout;
            case MOVE: return R.id.move_layout;
            case MOVE_NODE: return R.id.move_node_layout;
            case MULTI_SELECT: return R.id.multi_select_layout;
            case NODE_FEATURE_IMAGE: return R.id.node_feature_image_layout;
            case OFFLINE: return R.id.offline_layout;
            case OPEN_MY_WEBSITE: return R.id.open_my_website_layout;
            case PLAY_SLIDESHOW: return R.id.play_slideshow_layout;
            case SAVE_GALLERY_TO_DEVICE: return R.id.save_gallery_to_device_layout;
            case SAVE_TO_DEVICE: return R.id.save_to_device_layout;
            case SHARE_LINK: return R.id.share_link_layout;
            case SHARE_MY_WEBSITE: return R.id.share_my_website_layout;
            case UPLOAD_PHOTOS: return R.id.upload_photos_layout;
            case USER_PROFILE_IMAGE_DEVICE: return R.id.user_profile_image_device_layout;
            case USER_PROFILE_IMAGE_GARNOLIN: return R.id.user_profile_image_garnolin_layout;
            case USER_PROFILE_REMOVE_IMAGE: return R.id.user_profile_remove_image_layout;
            case VIEW_GALLERY_STATS: return R.id.view_gallery_stats_layout;
            case VIEW_NODE_VISITOR_VIEW: return R.id.view_node_visitor_view_layout;
            case VIEW_NODE_VISITOR_VIEW_BADGED: return R.id.view_node_visitor_view_badged_layout;
            default: return R.id.view_source_gallery_layout;
        }
    }
}
