/*
 * Drives the rows of an upload-queue list. The nested Adapter keeps the queue's uploads sorted
 * into status groups: queued or recently changed first, then errors, duplicates and finished
 * uploads. It places header rows above the error, duplicate and success groups and maps adapter
 * positions back to list indices. Each bind works out the row's buttons, progress bar, warning or
 * error text, video duration and thumbnail from the upload's status, a cached or freshly computed
 * percentage, and network state. Progress events go through uploadProgressChanged, which caches a
 * percentage per upload id and either updates a visible holder in place or asks for a rebind. The
 * insert, update and remove methods re-sort and recompute header positions before a full refresh.
 */
package com.garnolin.android.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugUpload;
import com.garnolin.android.data.SmugUploadDataProvider;
import com.garnolin.android.sync.SmugSyncService;
import com.garnolin.android.sync.SmugUploadController;
import com.garnolin.android.sync.SmugUploadProgress;
import com.garnolin.android.sync.SmugUploadQueueData;
import com.garnolin.android.tasks.SmugLoadLocalImageTask;
import com.garnolin.android.utils.SmugBitmapUtils;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.android.utils.SmugUploadUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row holder for the upload queue. Only upload rows look up the upload-specific views; for header
 * types those fields stay null, which is why onBindViewHolder returns early for headers.
 */
public class SmugUploadQueueImagesViewHolder extends SmugUploadQueueBaseViewHolder {
    /**
     * Shown together with the duration label, and only when the upload has a positive video
     * duration.
     */
    private View mScrim;
    private TextView mDurationView;
    private ImageButton mForceUploadButton;

    /**
     * Spinner shown in place of the progress bar while an upload is active but has not yet
     * reported any progress.
     */
    protected ProgressBar mUploadPendingProgress;

    public SmugUploadQueueImagesViewHolder(final View itemView, final int viewType) {
        super(itemView, viewType);
        // Upload-only views are looked up just for the upload view type; header holders keep these
        // fields null, so bind and updateStatusButtons must only run on upload rows.
        if(viewType == Adapter.VIEW_TYPE_UPLOAD) {
            mDurationView = itemView.findViewById(R.id.duration);
            mScrim = itemView.findViewById(R.id.scrim);
            mForceUploadButton = itemView.findViewById(R.id.forceUploadDuplicate);
            mUploadPendingProgress = itemView.findViewById(R.id.uploadPendingProgress);
        }
    }

    /**
     * Resets every status view to GONE first, because holders are recycled and may still show the
     * previous upload's state. percentComplete comes from the adapter's cache or a fresh
     * computation, and taskMap is the adapter's shared map of thumbnail loads keyed by row view.
     */
    public void bind(final SmugUpload upload, int percentComplete, final Map<Integer, SoftReference<SmugLoadLocalImageTask>> taskMap, final boolean isNetworkConnected) {
        itemView.setId(upload.mId);
        itemView.setTag(upload);

        // Status values: -1 error, 0 waiting, 1 success, 2 canceled, 3 duplicate, 4 deferred
        boolean hasErrorInfo = upload.mErrorMessage != null && !upload.mErrorMessage.trim().equals("");
        // A duplicate or paused-auto-upload message is shown as a warning, not an error; for
        // example, status 3 with a non-blank message sets isDuplicateWithError and leaves
        // isActualError false.
        boolean isDuplicateWithError = hasErrorInfo && upload.mStatus == 3;
        boolean isAutoUploadPausedMessage = upload.isAutoUploadPausedMessage();
        boolean isActualError = hasErrorInfo && !isDuplicateWithError && !isAutoUploadPausedMessage;
        boolean isRecentStatusChange = upload.recentStatusChange();
        
        // Reset visibilities in case this view is being recycled
        mUploadPendingProgress.setVisibility(View.GONE);
        mSuccessIndicator.setVisibility(View.GONE);
        mForceUploadButton.setVisibility(View.GONE);
        mCancelUpload.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);

        // Status is checked before the error flag, so success, deferred and duplicate rows keep
        // their own controls even when they carry a message.
        if (upload.mStatus == 1) {
            mSuccessIndicator.setImageDrawable(SmugDisplayUtils.tint(R.drawable.icon_18_check));
            mSuccessIndicator.setVisibility(View.VISIBLE);
            // The full bar appears only right after the status changed, as a brief completion cue;
            // older successes show just the check mark.
            if(isRecentStatusChange) {
                mProgressBar.setProgress(100);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } else if(upload.mStatus == 4) {
            // Offer the force upload button for a local network problem while the network is available,
            // otherwise only allow cancelling
            if(isNetworkConnected && upload.errorIsLocalNetworkProblem()) {
                mForceUploadButton.setVisibility(View.VISIBLE);
                mForceUploadButton.setEnabled(true);
            } else {
                mCancelUpload.setVisibility(View.VISIBLE);
                mCancelUpload.setEnabled(true);
                mCancelUpload.setAlpha(1.0f);
            }
        } else if (upload.mStatus == 3) {
            mForceUploadButton.setVisibility(View.VISIBLE);
            mForceUploadButton.setEnabled(true);
            if(isRecentStatusChange) {
                mProgressBar.setProgress(100);
                mProgressBar.setVisibility(View.VISIBLE);
                tintProgressBar(R.color.smug_warning);
            }
        } else if (upload.mStatus == -1 || (isActualError && upload.mStatus != 2)) {
            mCancelUpload.setVisibility(View.VISIBLE);
            mCancelUpload.setEnabled(true);
            mCancelUpload.setAlpha(1.0f);
            if(isRecentStatusChange) {
                mProgressBar.setProgress(100);
                mProgressBar.setVisibility(View.VISIBLE);
                tintProgressBar(R.color.smug_error);
            }
        } else {
            // Covers waiting and canceled uploads; cancel starts enabled and is disabled below
            // only when nearly done or already canceled.
            mCancelUpload.setEnabled(true);
            mCancelUpload.setAlpha(1.0f);
            if (percentComplete == 0) {
                // Show a spinner instead of progress bar in this case
                if(upload.isCurrentlyUploading()) {
                    mUploadPendingProgress.setVisibility(View.VISIBLE);
                } else {
                    mCancelUpload.setVisibility(View.VISIBLE);
                }
            } else {
                mCancelUpload.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(percentComplete);
                mProgressBar.setVisibility(View.VISIBLE);
                tintProgressBar(R.color.accent);
                // Example: at 96 percent the cancel button is disabled and dimmed to 0.3 alpha; a
                // canceled upload is dimmed the same way and gets its own tint.
                if(percentComplete > 95 || upload.mStatus == 2) {
                    // don't let the user cancel when upload is nearly complete
                    mCancelUpload.setEnabled(false);
                    mCancelUpload.setAlpha(0.3f);
                }
                if(upload.mStatus == 2) {
                    tintProgressBar(R.color.palette_26);
                }
            }
        }

        // Warning and error text are hidden with INVISIBLE rather than GONE, so the row keeps
        // their space in the layout.
        if (isDuplicateWithError || isAutoUploadPausedMessage) {
            mWarningView.setText(upload.mErrorMessage);
            mWarningView.setVisibility(View.VISIBLE);
            mErrorView.setVisibility(View.INVISIBLE);
        } else if (isActualError) {
            mErrorView.setText(upload.mErrorMessage);
            mErrorView.setVisibility(View.VISIBLE);
            mWarningView.setVisibility(View.INVISIBLE);
        } else{
            mWarningView.setVisibility(View.INVISIBLE);
            mErrorView.setVisibility(View.INVISIBLE);
        }

        if(upload.mVideoDuration > 0) {
            mDurationView.setText(SmugDisplayUtils.getTextForDuration(upload.mVideoDuration));
            mDurationView.setVisibility(View.VISIBLE);
            mScrim.setVisibility(View.VISIBLE);
        } else {
            mDurationView.setVisibility(View.GONE);
            mScrim.setVisibility(View.GONE);
        }

        // Cancel loading local thumbnails offscreen.
        int hashCode = itemView.hashCode();
        // The key is the row view's hash code, so this removes the load started for whatever
        // upload this view showed before, before a new load is started for it below.
        SoftReference<SmugLoadLocalImageTask> loadTaskSRef = taskMap.remove(hashCode);
        if (loadTaskSRef != null) {
            SmugLoadLocalImageTask task = loadTaskSRef.get();
            if (task != null) {
                task.cancel(false);
            }
        }

        // If dateTaken param is non-zero, use it.
        if (upload.mDateTaken > 0) {
            mTitleView.setText(SmugDisplayUtils.getTextForDate(mTitleView.getResources(), upload.mDateTaken));
        } else if (upload.mDisplayName != null) {
            mTitleView.setText(upload.mDisplayName);
        } else {
            mTitleView.setText("");
        }

        // The placeholder is set first so a recycled row never shows the previous upload's
        // thumbnail while the new one loads.
        mIcon.setImageResource(R.drawable.icon_120_gallery2);

        // Media store URIs are loaded by the numeric id in their last path segment; any other URI
        // loads the temporary upload thumbnail file.
        if(SmugUploadUtils.isMediaStoreURI(upload.mURI)) {
            // Load video or image using MediaStoreIndex
            int index = getMediaStoreIndex(upload.mURI);
            SmugBitmapUtils.loadLocalBitmap(taskMap, itemView, mIcon, null, index, SmugDisplayUtils.getAlbumColumnWidth());
        } else {
            // Load the thumbnail of the temporary upload file
            String filePath = SmugUploadUtils.getTempUploadThumbnailPath(upload.mURI);
            SmugBitmapUtils.loadLocalBitmap(taskMap, itemView, mIcon, null, filePath, SmugDisplayUtils.getAlbumColumnWidth());
        }
    }

    /**
     * Parses the last path segment as an int; a URI ending in /42 yields 42. A missing or
     * non-numeric segment is logged and -1 is returned.
     */
    private static int getMediaStoreIndex(String uri) {
        int index = -1;
        try {
            Uri parsed = Uri.parse(uri);
            String segment = parsed.getLastPathSegment();
            index = Integer.valueOf(segment);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
        return index;
    }

    /**
     * Reads the current connectivity itself; this is the form used from progress updates, while
     * binds pass the value they already read.
     */
    private void updateStatusButtons(SmugUpload upload, Integer oldPercentOrNull, int newPercent) {
        updateStatusButtons(upload, oldPercentOrNull , newPercent, SmugSystemUtils.isConnectedOrConnecting());
    }

    /**
     * Only touches button and indicator visibility. Uploads that are not waiting, are online and
     * not deferred are left exactly as they were.
     */
    private void updateStatusButtons(SmugUpload upload, Integer oldPercentOrNull, int newPercent, boolean isNetworkConnected) {
        // Reset the pending spinner
        mUploadPendingProgress.setVisibility(View.GONE);
                
        if(upload.mStatus == 0) {
            // Waiting uploads get the cancel button unless the duplicate check is running
            mForceUploadButton.setVisibility(View.GONE);
            mSuccessIndicator.setVisibility(View.GONE);
            // The spinner replaces cancel only when there is no progress, the duplicate check is
            // running and the upload is the active one.
            if(newPercent == 0 && upload.isDoingDuplicateCheck() && upload.isCurrentlyUploading()) {
                mUploadPendingProgress.setVisibility(View.VISIBLE);
                mCancelUpload.setVisibility(View.GONE);
            } else {
                mCancelUpload.setVisibility(View.VISIBLE);
            }
        } else if(!isNetworkConnected) {
            // Network not connected -> only an option to cancel now
            mForceUploadButton.setVisibility(View.GONE);
            mSuccessIndicator.setVisibility(View.GONE);
            mCancelUpload.setVisibility(View.VISIBLE);
        } else if(upload.mStatus == 4) {
            mForceUploadButton.setVisibility(View.VISIBLE);
            mSuccessIndicator.setVisibility(View.GONE);
            mCancelUpload.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter positions include the optional master header and up to three group headers, so every
     * position must go through getChild to reach an upload.
     */
    public static class Adapter extends SmugUploadQueueBaseViewHolder.Adapter<SmugUploadQueueImagesViewHolder> {
        /**
         * Keyed by row view hash code; the soft references let tasks no longer held elsewhere be
         * reclaimed.
         */
        private final Map<Integer, SoftReference<SmugLoadLocalImageTask>> mTaskMap = new HashMap<>();
        private final SmugUploadQueueData mQueueData;
        /**
         * Last percentage per upload id, written by uploadProgressChanged and preferred by
         * onBindViewHolder over recomputing from the controller.
         */
        private final Map<Integer, Integer> mPercentMap = new HashMap<>();

        public Adapter(SmugUploadQueueData queueData) {
            // Stable ids let uploadProgressChanged find a row with findViewHolderForItemId;
            // sorting here sets the header positions before the first layout pass.
            setHasStableIds(true);
            this.mQueueData = queueData;
            sortChildren();
        }

        @Override
        public long getItemId(final int position) {
            // Header ids sit just below Long.MAX_VALUE; upload ids are ints, so they can never
            // reach these values.
            if(position == 0 && mHeader != null) {
                return Long.MAX_VALUE - 1;
            } else if(isSuccessHeaderPosition(position)) {
                return Long.MAX_VALUE;
            } else if(isErrorHeaderPosition(position)) {
                return Long.MAX_VALUE - 3;
            } else if(isDuplicateHeaderPosition(position)) {
                return Long.MAX_VALUE - 2;
            } else {
                return getChild(position).mId;
            }
        }

        @Override
        public SmugUploadQueueImagesViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // The master header reuses the adapter's existing header view. The group headers share
            // one inflated layout with a per-type title, and any other type gets an upload row.
            if (viewType == VIEW_TYPE_MASTER_HEADER) {
                return new SmugUploadQueueImagesViewHolder(mHeader, viewType);
            } else if(viewType == VIEW_TYPE_SUCCESS_HEADER || viewType == VIEW_TYPE_DUPLICATE_HEADER || viewType == VIEW_TYPE_ERROR_HEADER) {
                final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                String title = null;
                if (viewType == VIEW_TYPE_SUCCESS_HEADER) {
                    title = parent.getResources().getString(R.string.upload_complete_header);
                } else if (viewType == VIEW_TYPE_ERROR_HEADER) {
                    title = parent.getResources().getString(R.string.upload_errors_header);
                } else if (viewType == VIEW_TYPE_DUPLICATE_HEADER) {
                    title = parent.getResources().getString(R.string.upload_duplicates_header);
                }

                if(title != null) {
                    View headerView = inflater.inflate(R.layout.fragment_upload_group_header_row, parent, false);
                    TextView titleView = (TextView) headerView.findViewById(R.id.title);
                    if (titleView != null) {
                        titleView.setText(title);
                    }
                    return new SmugUploadQueueImagesViewHolder(headerView, viewType);
                }
            }
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_upload_queue_images_row, parent, false);
            return new SmugUploadQueueImagesViewHolder(itemView, viewType);
        }

        @Override
        public void onBindViewHolder(final SmugUploadQueueImagesViewHolder viewHolder, final int position) {
            // Header rows have none of the upload views, so binding them would dereference null
            // fields.
            if(isAnyHeaderPosition(position)) return;

            final boolean isNetworkConnectedOrConnecting = SmugSystemUtils.isConnectedOrConnecting();

            final SmugUpload upload = getChild(position);

            final Integer percentCompleteOrNull = mPercentMap.get(upload.mId);
            final Integer percentComplete;
            if(percentCompleteOrNull != null) {
                percentComplete = percentCompleteOrNull;
            } else {
                percentComplete = computePercentComplete(upload, SmugUploadController.getInstance().getProgress());
            }

            // Show a retry-later message for queued uploads while offline
            if(!isNetworkConnectedOrConnecting
                    && upload.isInQueuedStatus()
                    && (upload.mErrorMessage == null
                            || upload.mErrorMessage.trim().isEmpty()
                            || upload.errorIsLocalNetworkProblem())) {

                upload.mErrorMessage = SmugApplication.getStaticContext().getResources().getString(R.string.upload_connection_retry_later);
            }

            // Buttons are adjusted first, then bind resets and redraws the whole row with the same
            // connectivity value.
            viewHolder.updateStatusButtons(upload, null, percentComplete, isNetworkConnectedOrConnecting);
            viewHolder.bind(upload, percentComplete, mTaskMap, isNetworkConnectedOrConnecting);

            // Listeners are reattached on every bind and look up the upload by the holder's
            // adapter position at click time, since the row may have moved since it was bound.
            viewHolder.mCancelUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Disable the button to force the user to wait for feedback.
                    v.setEnabled(false);

                    final SmugUpload upload = getChild(viewHolder.getAdapterPosition());
                    if (upload != null) {
                        // Failed and deferred uploads are simply removed from the data provider;
                        // any other status is cancelled through the sync service. In analytics, 1
                        // - isVideo counts the item as a photo when it is not a video.
                        if (upload.mStatus == -1) {
                            SmugUploadDataProvider.removeUpload(upload);
                            SmugAnalyticsUtil.clearUploadError(false/* removeAllErrors */, SmugAnalyticsUtil.ScreenName.UPLOAD_QUEUE_EXPANDED);
                        } else if (upload.mStatus == 4) {
                            SmugUploadDataProvider.removeUpload(upload);
                            int isVideo = upload.mVideoDuration > 0 ? 1 : 0;
                            SmugAnalyticsUtil.uploadCancel(false, 1 - isVideo, isVideo, getAlbum());
                        } else  {
                            // Cancel the running or queued upload
                            SmugSyncService.cancelUpload(upload.mId);
                            // Cancel analytics report
                            int isVideo = upload.mVideoDuration > 0 ? 1 : 0;
                            SmugAnalyticsUtil.uploadCancel(false, 1 - isVideo, isVideo, getAlbum());
                        }
                    } else {
                        // getChild returns null for header positions or a negative index, so a
                        // click that resolves to one of those is logged instead of acted on.
                        SmugLog.logFatal("Upload was null for position " + viewHolder.getAdapterPosition());
                    }
                }
            });

            viewHolder.mForceUploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Disable the button to force the user to wait for feedback.
                    v.setEnabled(false);
                    final SmugUpload upload = getChild(viewHolder.getAdapterPosition());
                    // Only duplicate or deferred uploads can be forced; for anything else the
                    // button just stays disabled.
                    if (upload != null && (upload.mStatus == 3 || upload.mStatus == 4)) {
                        // Duplicates are re-queued through the duplicate path; deferred uploads
                        // are re-queued without a new filename.
                        if (upload.mStatus == 3) {
                            // Re-queue the upload.
                            SmugSyncService.reQueueDuplicateUpload(upload);
                            // Track upload force upload duplicate event.
                            SmugAnalyticsUtil.uploadForceUploadDuplicate();
                        } else {
                            SmugSyncService.reQueueUpload(upload, false/*userProvidedNewFilename*/);
                        }
                        // Don't dismiss the queue if it becomes empty
                        mDontDismissIfEmpty = true;
                        SmugUploadDataProvider.removeUpload(upload);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The total counts one row per upload plus each visible header row.
            return mQueueData.mUploads.size() + getNumVisibleHeaders();
        }

        @Override
        public int getRemainingItemCount() {
            int count = 0;
            for (SmugUpload upload : getChildren()) {
                if (upload.isInQueuedStatus()) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Unlike getRemainingItemCount, counts only uploads that are waiting (status 0), so
         * deferred uploads are left out.
         */
        public int getRemainingItemNotDeferredCount() {
            int count = 0;
            for (SmugUpload upload : getChildren()) {
                if (upload.mStatus == 0) {
                    count++;
                }
            }
            return count;
        }

        public SmugResourceReference getAlbum() {
            return mQueueData.mAlbum;
        }

        public List<SmugUpload> getChildren() {
            return mQueueData.mUploads;
        }

        /**
         * Subtracts the master header offset, then one for each visible group header above the
         * position. Example: with a master header and the error header at 3, position 5 gives 5 -
         * 1 - 1 = 3.
         */
        public SmugUpload getChild(final int position) {
            if(isMasterHeaderPosition(position)) {
                SmugLog.logFatal("Position was index of master header: " + position);
                return null;
            } else if(isAnyHeaderPosition(position)) {
                SmugLog.logFatal("Position was index of a header row (either Success, Duplicates, or Errors): " + position);
                return null;
            }
            int index = position - getMasterHeaderOffset();
            if(hasVisibleSuccessHeader() && position > mSuccessHeaderPosition) {
                index--;
            }
            if(hasVisibleDuplicateHeader() && position > mDuplicateHeaderPosition) {
                index--;
            }
            if(hasVisibleErrorHeader() && position > mErrorHeaderPosition) {
                index--;
            }
            if(index >= 0) return mQueueData.mUploads.get(index);
            SmugLog.logFatal(new Throwable("Index " + index + " is invalid for position=" + position));
            return null;
        }

        /**
         * Finds the list's own instance for this id and passes it to updateChildren, causing a
         * re-sort and full refresh; nothing happens if the id is absent.
         */
        public void uploadforceNotifyItemChanged(SmugUpload upload) {
            List<SmugUpload> uploads = null;
            for(int i = 0; i < mQueueData.mUploads.size(); i++) {
                final SmugUpload u = mQueueData.mUploads.get(i);
                if(u.mId == upload.mId) {
                    uploads = new ArrayList<>();
                    uploads.add(u);
                    break;
                }
            }
            if(uploads != null) {
                updateChildren(uploads);
            }
        }

        /**
         * Acts only when the percentage changed or was never cached, so repeated events at the
         * same percentage cost nothing.
         */
        public void uploadProgressChanged(RecyclerView recyclerView, SmugUpload upload, SmugUploadProgress progress) {
            final Integer oldPercentCompleteOrNull = mPercentMap.get(upload.mId);
            final int newPercentComplete = computePercentComplete(upload, progress);

            // Comparing the Integer with an int unboxes it, so this compares values and not
            // references.
            if(oldPercentCompleteOrNull == null || oldPercentCompleteOrNull != newPercentComplete) {
                mPercentMap.put(upload.mId, newPercentComplete);
                for(int i = 0; i < mQueueData.mUploads.size(); i++) {
                    final SmugUpload queueUpload = mQueueData.mUploads.get(i);
                    if(queueUpload.mId == upload.mId) {
                        // The incoming instance replaces the stored one at the same index without
                        // re-sorting, so header positions are not recomputed here.
                        mQueueData.mUploads.set(i, upload);
                        // The holder is found by stable id; when the row is offscreen it is null,
                        // and a rebind is requested instead.
                        final SmugUploadQueueImagesViewHolder viewHolder = (SmugUploadQueueImagesViewHolder)recyclerView.findViewHolderForItemId(upload.mId);
                        if(viewHolder != null) {
                            viewHolder.updateStatusButtons(upload, oldPercentCompleteOrNull, newPercentComplete);
                            viewHolder.tintProgressBar(R.color.accent);
                            viewHolder.mProgressBar.setProgress(newPercentComplete);
                            viewHolder.mProgressBar.setVisibility(View.VISIBLE);
                            // The canceled styling is skipped when this branch has just disabled
                            // cancel past 95 percent.
                            if(newPercentComplete > 95 && viewHolder.mCancelUpload.isEnabled()) {
                                // don't let the user cancel when upload is nearly complete
                                viewHolder.mCancelUpload.setAlpha(0.3f);
                                viewHolder.mCancelUpload.setEnabled(false);
                            } else if(upload.mStatus == 2) {
                                viewHolder.tintProgressBar(R.color.palette_26);
                                viewHolder.mProgressBar.getProgressDrawable().setAlpha(76);  // 30% alpha
                                viewHolder.mProgressBar.setProgress(100);
                                viewHolder.mCancelUpload.setAlpha(0.3f);
                                viewHolder.mCancelUpload.setEnabled(false);
                            }
                        } else {
                            notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Example: 500,000 of 2,000,000 bytes gives 50. The multiply is done in long before
         * dividing, and a zero size returns 0 instead of dividing by zero.
         */
        private static int computePercentComplete(SmugUpload upload, SmugUploadProgress progress) {
            final long completed = progress.getCompletedBytesForUpload(upload.mId);
            return (upload.mSize == 0) ? 0 : (int) ((completed * 100 / upload.mSize));
        }

        /**
         * Inserting can move the group boundaries, so the list is re-sorted and fully refreshed
         * rather than notifying single items.
         */
        public void insertChildren(final List<SmugUpload> children) {
            mQueueData.mUploads.addAll(children);
            sortChildren();
            notifyDataSetChanged();
        }

        public void removeChildren(final List<SmugUpload> children) {
            mQueueData.mUploads.removeAll(children);
            sortChildren();
            notifyDataSetChanged();
        }

        public void updateChildren(final List<SmugUpload> children) {
            for(SmugUpload upload : children) {
                for(int i = 0; i < mQueueData.mUploads.size(); i++) {
                    if(mQueueData.mUploads.get(i).mId == upload.mId) {
                        mQueueData.mUploads.set(i, upload);
                        break;
                    }
                }
            }
            sortChildren();
            notifyDataSetChanged();
        }

        public void removeCanceledChildren() {
            // Walks backward so removing an index does not shift elements that have not been
            // checked yet.
            for(int i = mQueueData.mUploads.size() - 1; i >= 0; i--) {
                if(mQueueData.mUploads.get(i).mStatus == 2) {
                    mQueueData.mUploads.remove(i);
                }
            }
            sortChildren();
            notifyDataSetChanged();
        }

        public void removeErrorChildren() {
            for(int i = mQueueData.mUploads.size() - 1; i >= 0; i--) {
                if (mQueueData.mUploads.get(i).mStatus == -1) {
                    mQueueData.mUploads.remove(i);
                }
            }
            sortChildren();
            notifyDataSetChanged();
        }

        /**
         * Sorts by status group, then recomputes the header positions that getItemId, getChild and
         * the header checks rely on.
         */
        private void sortChildren() {
            Collections.sort(mQueueData.mUploads, new Comparator<SmugUpload>() {
                        @Override
                        public int compare(SmugUpload lhs, SmugUpload rhs) {
                            // Compare by status group
                            int lhsVal = compareValForStatus(lhs);
                            int rhsVal = compareValForStatus(rhs);
                            if (lhsVal == rhsVal) {
                                final boolean lhsRSC = lhs.recentStatusChange();
                                final boolean rhsRSC = rhs.recentStatusChange();
                                // Only the left-hand status picks the key. Queued, canceled or
                                // recently changed items sort by queued date oldest first, while
                                // settled ones sort by completion date newest first.
                                if (lhs.isInQueuedStatus() || lhs.mStatus == 2 || lhsRSC || rhsRSC) {
                                    // Queued, cancelling or recently changed: compare by queued date
                                    return compare(lhs.mDateQueued, rhs.mDateQueued);
                                } else {
                                    // Completed upload, compare by Completed date
                                    return compare(rhs.mDateCompleted, lhs.mDateCompleted);
                                }
                            } else if (lhsVal < rhsVal) {
                                return -1;
                            } else {
                                return 1;
                            }
                        }

                        private int compareValForStatus(final SmugUpload upload) {
                            // A recently changed upload stays in the first group whatever its
                            // status, so it does not jump under a header right away.
                            if(upload.recentStatusChange()) return 0;
                            else if(upload.mStatus == -1) return 1;
                            else if(upload.mStatus == 3) return 2;
                            else if(upload.mStatus == 1) return 3;
                            else return 0;
                        }

                        private int compare(final long lhs, final long rhs) {
                            return (lhs < rhs) ? -1 : (lhs == rhs) ? 0 : 1;
                        }
                    }
            );

            // Each header position is the list index plus the master offset plus the headers
            // already placed. With offset 1 and [queued, error, error, duplicate, success], that
            // gives error 2, duplicate 5 and success 7. The loop stops at the first settled
            // success because successes sort last.
            final int masterHeaderOffset = getMasterHeaderOffset();
            mDuplicateHeaderPosition = mErrorHeaderPosition = mSuccessHeaderPosition = -1;
            boolean hasDuplicateHeader = false;
            boolean hasErrorHeader = false;
            int numHeadersTotal = 0;
            for(int i = 0; i < mQueueData.mUploads.size(); i++) {
                final int status = mQueueData.mUploads.get(i).mStatus;
                final boolean recentlyChange = mQueueData.mUploads.get(i).recentStatusChange();
                if(!recentlyChange && status == 1) {
                    mSuccessHeaderPosition = i + masterHeaderOffset + numHeadersTotal;
                    break;
                }

                if(!recentlyChange && status == 3 && !hasDuplicateHeader) {
                    hasDuplicateHeader = true;
                    mDuplicateHeaderPosition = i + masterHeaderOffset + numHeadersTotal;
                    numHeadersTotal++;
                }

                if(!recentlyChange && status == -1 && !hasErrorHeader) {
                    hasErrorHeader = true;
                    mErrorHeaderPosition = i + masterHeaderOffset + numHeadersTotal;
                    numHeadersTotal++;
                }
            }
        }

        public boolean hasSuccessfulUploads() {
            for(SmugUpload upload : mQueueData.mUploads) {
                if(upload.mStatus == 1) return true;
            }
            return false;
        }

        /**
         * Duplicates count as completed, and an empty queue returns true.
         */
        @Override
        public boolean hasCompletedSuccessfully() {
            // This includes duplicates since they're still completed
            for(SmugUpload upload : mQueueData.mUploads) {
                if(upload.mStatus != 1
                        && upload.mStatus != 3) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Also accepts deferred uploads, so the queue counts as done when everything else
         * succeeded or was a duplicate.
         */
        @Override
        public boolean hasCompletedSuccessfullyWithDeferredItems() {
            // This considers the album fully uploaded if the non-deferred items all made it successfully
            for(SmugUpload upload : mQueueData.mUploads) {
                if(upload.mStatus != 1
                        && upload.mStatus != 3
                        && upload.mStatus != 4) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean hasDuplicates() {
            for(SmugUpload upload : mQueueData.mUploads) {
                if(upload.mStatus == 3) return true;
            }
            return false;
        }

        public boolean hasErrors() {
            for(SmugUpload upload : mQueueData.mUploads) {
                if(upload.mStatus == -1) return true;
            }
            return false;
        }

        /**
         * Any upload still queued returns false at once; otherwise the result is true only if at
         * least one upload failed, and an empty queue returns false.
         */
        @Override
        public boolean hasCompletedWithErrors() {
            boolean hasError = false;
            for(SmugUpload upload : mQueueData.mUploads) {
                if(upload.isInQueuedStatus()) {
                    return false;
                } else if(upload.mStatus == -1) {
                    hasError = true;
                }
            }
            return hasError;
        }
    }
}
