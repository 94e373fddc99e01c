/*
 * Binds followed users into cards and keeps the list of them up to date. The Adapter owns the list
 * it was given and binds each position through bind. bind tags the row with its user, so clicks
 * find the user's current index by equality and report it to a SelectListener. onReferencesChanged
 * posts removals, updates and inserts to the main thread, where remove and insert keep nickname
 * order and clear the selection before notifying the RecyclerView. disconnect drops both listeners
 * once the list is gone.
 */
package com.garnolin.android.adapters;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.R;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.storage.SmugImageUrlSize;
import com.garnolin.android.tasks.SmugLoadImageViewHelper;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * A followed user's card (layout fragment_user_browse_row): the user's name over the site's
 * highlight image, the nickname beneath, and a lock or invite icon for a site behind a password
 * or invitation.
 */
public class SmugFollowedUsersViewHolder extends RecyclerView.ViewHolder {
    private final TextView mTitleView;
    private final TextView mSuperTitleView;
    private final TextView mSubtitleView;
    private final ImageView mTypeIcon;
    private final ImageView mBackground;
    private final ImageView mIconOverlay;
    private final ImageView mSelectedIndicator;

    public SmugFollowedUsersViewHolder(View itemView) {
        super(itemView);
        mTitleView = itemView.findViewById(R.id.title);
        mSuperTitleView = itemView.findViewById(R.id.supertitle);
        mSubtitleView = itemView.findViewById(R.id.subtitle);
        mTypeIcon = itemView.findViewById(R.id.icon);
        mBackground = itemView.findViewById(R.id.title_background);
        mIconOverlay = itemView.findViewById(R.id.icon_overlay);
        mSelectedIndicator = itemView.findViewById(R.id.selectedIndicator);
    }

    /**
     * Shows the user; the row's tag is the user, which the click handlers look up.
     */
    public void bind(Adapter adapter, int position, SmugResourceReference user) {
        // The view id follows the user's id, and the drag_adapter_index tag records the position
        // as of this bind; it changes only when the row is bound again.
        itemView.setId(user.getId());
        itemView.setTag(user);
        itemView.setTag(R.id.drag_adapter_index, position);

        mTitleView.setText(UserDataMediator.getUserName(user));
        mSubtitleView.setText(user.getString("NickName"));
        // Users never show a supertitle, so it is hidden on every bind, including on recycled
        // views.
        mSuperTitleView.setVisibility(View.GONE);

        // Password security is checked first, so a user marked both ways shows the lock icon.
        if (SMDataMediator.isPasswordSecurity(user)) {
            mTypeIcon.setImageResource(R.drawable.ic_folder_password);
        } else if (SMDataMediator.isGrantAccessSecurity(user)) {
            mTypeIcon.setImageResource(R.drawable.ic_folder_invite);
        } else {
            mTypeIcon.setImageResource(R.drawable.icon_24_user);
        }
        // The overlay is reset on every bind so that a recycled card never keeps one.
        mIconOverlay.setVisibility(View.GONE);

        // Clearing the bitmap before the load starts keeps a recycled card from showing the
        // previous user's image until the new one arrives.
        mBackground.setImageBitmap(null);
        SmugLoadImageViewHelper.getInstance().loadImageIntoView(SmugAccount.getInstance(), user, mBackground,
                SmugImageUrlSize.DISPLAY);

        // The checkbox shows only in multiselect mode, and the position is used as the selection
        // index directly because this list has no headers.
        if (adapter.isMultiselect()) {
            mSelectedIndicator.setImageResource(adapter.isIndexSelected(position)
                    ? R.drawable.ic_check_box_focus : R.drawable.ic_check_box_normal);
            mSelectedIndicator.setVisibility(View.VISIBLE);
        } else {
            mSelectedIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * The users the signed-in user follows, ordered by nickname. The list has no header rows, so
     * child indexes and adapter positions are the same. Users followed or unfollowed elsewhere
     * arrive through {@link #onReferencesChanged}.
     */
    public static class Adapter extends SmugDragDropAdapter<SmugFollowedUsersViewHolder>
            implements View.OnClickListener, View.OnLongClickListener {

        private final List<SmugResourceReference> mChildren;
        private SelectListener mSelectListener;
        private boolean mIsMultiselect;

        /**
         * @param users the followed users, kept by reference and changed in place
         */
        public Adapter(List<SmugResourceReference> users) {
            // Stable ids let the RecyclerView match rows across updates; getItemId supplies each
            // user's own id.
            setHasStableIds(true);
            // A null list becomes an empty one, so no method needs a null check; a given list is
            // kept by reference, so outside changes reach the screen only after the caller
            // notifies the adapter.
            mChildren = users != null ? users : new ArrayList<SmugResourceReference>();
        }

        @Override
        public long getItemId(int position) {
            // Positions equal child indexes here, so the id comes straight from the child at the
            // position.
            return mChildren.get(position).getId();
        }

        @Override
        public SmugFollowedUsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_user_browse_row, parent, false);
            return new SmugFollowedUsersViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SmugFollowedUsersViewHolder holder, int position) {
            holder.bind(this, position, mChildren.get(position));
            // Every row shares the adapter as its listener; the tapped user is found from the
            // row's tag, not from the position it was bound at.
            holder.itemView.setOnClickListener(this);
            holder.itemView.setOnLongClickListener(this);
        }

        @Override
        public void onViewRecycled(SmugFollowedUsersViewHolder holder) {
            // Dropping the bitmap when a row is recycled releases the image before the holder is
            // reused for another user.
            holder.mBackground.setImageBitmap(null);
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            return mChildren.size();
        }

        @Override
        public void disconnect() {
            super.disconnect();
            mSelectListener = null;
        }

        public boolean hasHeader() {
            return false;
        }

        public boolean isHeader(int position) {
            return false;
        }

        /**
         * Both mappings are the identity because there are no headers: child 2 is at position 2,
         * and the reverse holds too.
         */
        @Override
        public int addHeadersToPosition(int position) {
            return position;
        }

        @Override
        public int removeHeadersFromPosition(int position) {
            return position;
        }

        @Override
        public List<SmugResourceReference> getChildren() {
            return mChildren;
        }

        @Override
        public ArrayList<SmugResourceReference> getSelection() {
            ArrayList<SmugResourceReference> selection = new ArrayList<>();
            // Selected indexes past the current end are skipped, which happens if the list shrank
            // after they were chosen; with three children and selected indexes {1, 5}, only child
            // 1 is returned.
            for (int index : getSelectedIndices()) {
                if (index < mChildren.size()) {
                    selection.add(mChildren.get(index));
                }
            }
            return selection;
        }

        public void setMultiselect(boolean isMultiselect) {
            mIsMultiselect = isMultiselect;
        }

        @Override
        public boolean isMultiselect() {
            return mIsMultiselect;
        }

        public void setOnSelectListener(SelectListener selectListener) {
            mSelectListener = selectListener;
        }

        /**
         * @return the position of the user with the nickname (any case), or 0 when not followed
         */
        public int getNicknamePosition(String nickname) {
            int index = indexOfNickname(nickname);
            // An unknown or null nickname falls back to 0, which is also the first user's own
            // position; for example, "bob" when not followed gives 0.
            return index > -1 ? index : 0;
        }

        private int indexOfNickname(String nickname) {
            if (nickname == null) {
                return -1;
            }
            for (int i = 0; i < mChildren.size(); i++) {
                // The match ignores case, and a user with no nickname never matches, because
                // equalsIgnoreCase(null) is false.
                if (nickname.equalsIgnoreCase(mChildren.get(i).getString("NickName"))) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onClick(View v) {
            if (mSelectListener != null) {
                // indexOf compares the tag with each listed user by equals, so the reported index
                // is the user's current place even if rows moved after binding; a tag no longer in
                // the list goes to SmugLog.logFatal instead of the listener.
                int index = mChildren.indexOf(v.getTag());
                if (index > -1) {
                    mSelectListener.onSelectListener(index);
                } else {
                    SmugLog.logFatal("SmugFollowedUsersViewHolder selected view not found in children. id: "
                            + v.getId() + " tag: " + v.getTag());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mSelectListener != null) {
                int index = mChildren.indexOf(v.getTag());
                if (index > -1) {
                    mSelectListener.onLongSelectListener(index);
                } else {
                    SmugLog.logFatal("SmugFollowedUsersViewHolder long selected view not found in children. id: "
                            + v.getId() + " tag: " + v.getTag());
                }
                // Returning true consumes the long press whether or not the user was found, so no
                // click follows it; with no listener, false leaves the press to the system.
                return true;
            }
            return false;
        }

        /**
         * Applies changes to users: removed users leave the list, changed ones are redrawn (or
         * leave it when no longer followed), new followed users join it in nickname order. Users
         * are matched by nickname, since a stored user gets a new id when written again. Other
         * types are ignored. Runs on the main thread.
         */
        public void onReferencesChanged(final Resource.Type type, final int parentId,
                final List<SmugResourceReference> removed, final List<SmugResourceReference> updated,
                final List<SmugResourceReference> inserted) {
            // Changes to other resource types return before anything is posted.
            if (type != Resource.Type.User) {
                return;
            }
            // Posting puts every list change and notify call on the main thread, in the order
            // removed, updated, inserted; the three lists are read only when the task runs, so
            // callers must not change them in the meantime.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (removed != null) {
                        for (SmugResourceReference user : removed) {
                            remove(user);
                        }
                    }
                    if (updated != null) {
                        for (SmugResourceReference user : updated) {
                            // Matching goes by nickname, so an updated user that has a new id
                            // still replaces its old entry.
                            int index = indexOfNickname(user.getString("NickName"));
                            // A user whose LocalFavorited is false or missing counts as unfollowed
                            // and leaves the list; a followed user not yet listed is inserted in
                            // order.
                            if (!Boolean.TRUE.equals(user.getBoolean("LocalFavorited"))) {
                                remove(user);
                            } else if (index > -1) {
                                // The nickname is the same, so the sorted place holds, and the
                                // card is only redrawn.
                                mChildren.set(index, user);
                                notifyItemChanged(index);
                            } else {
                                insert(user);
                            }
                        }
                    }
                    if (inserted != null) {
                        for (SmugResourceReference user : inserted) {
                            // Users who are not followed, or who are already listed under the same
                            // nickname, are skipped, so a repeated delivery does not add a second
                            // card.
                            if (Boolean.TRUE.equals(user.getBoolean("LocalFavorited"))
                                    && indexOfNickname(user.getString("NickName")) == -1) {
                                insert(user);
                            }
                        }
                    }
                }
            });
        }

        private void remove(SmugResourceReference user) {
            int index = indexOfNickname(user.getString("NickName"));
            if (index > -1) {
                mChildren.remove(index);
                // Any removal clears the whole selection, because selected indexes after the
                // removed row would otherwise point at different users.
                clearSelected();
                notifyItemRemoved(index);
            }
        }

        private void insert(SmugResourceReference user) {
            String nickname = user.getString("NickName");
            int index = 0;
            // The scan stops at the first user whose nickname is not below the new one, ignoring
            // case; inserting "carl" into [amy, bob, dan] stops at index 2. A null nickname goes
            // to the front, and a listed user with no nickname compares as the text "null".
            while (index < mChildren.size() && nickname != null
                    && nickname.compareToIgnoreCase(String.valueOf(mChildren.get(index).getString("NickName"))) > 0) {
                index++;
            }
            mChildren.add(index, user);
            // The selection is cleared here too, because every index at or after the insert point
            // moves up by one.
            clearSelected();
            notifyItemInserted(index);
        }

        public interface SelectListener {

            void onSelectListener(int index);

            void onLongSelectListener(int index);
        }
    }
}
