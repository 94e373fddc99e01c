/*
 * Follows one system share chooser at a time through shared static state. getIntentSenderForShare
 * stores the share as the pending one under a new id and returns a broadcast sender that the
 * chooser fires with the picked component. onReceive takes the pending share only if the ids
 * match, then reports the pick. checkForShareClose, called when the sharing screen resumes, waits
 * a second and reports a close if the same share is still pending. Whichever path claims the
 * pending share first clears it under the class lock, so each share is reported at most once.
 */
package com.garnolin.android.analytics;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;

import com.garnolin.android.SmugApplication;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugShareReceiverUtils;

/**
 * Reports what becomes of a share panel (the system chooser): the chooser tells this receiver
 * which app the user picked, reported as sharePanelButtonClick; a panel left without a pick is
 * reported as sharePanelClose when the sharing screen comes back ({@link #checkForShareClose()}).
 * One share panel is followed at a time.
 */
public class SmugShareReceiver extends BroadcastReceiver {
    /**
     * The id travels in the broadcast and is compared in onReceive with the pending share's id, so
     * a pick from an older chooser is ignored.
     */
    private static final String EXTRA_SHARE_ID = "share.id";
    /** Time the pick has to arrive after the sharing screen resumed before the panel counts as closed. */
    private static final long CLOSE_CHECK_DELAY_MS = 1000;

    /**
     * Replaced by every new share and cleared by whichever path reports it; read and written only
     * under the class lock.
     */
    private static PendingShare sPendingShare;
    /**
     * Incremented before use, so the first share gets id 1.
     */
    private static int sShareCount;

    private static final class PendingShare {
        final int mId;
        final SmugAccount mAccount;
        final SmugResourceReference mNode;
        final SmugAnalyticsUtil.ScreenName mScreen;
        final String mShared;
        final Intent mShareIntent;

        PendingShare(int id, SmugAccount account, SmugResourceReference node, SmugAnalyticsUtil.ScreenName screen,
                     String shared, Intent shareIntent) {
            mId = id;
            mAccount = account;
            mNode = node;
            mScreen = screen;
            mShared = shared;
            mShareIntent = shareIntent;
        }
    }

    /**
     * Starts following a share panel.
     *
     * @param node        the folder, gallery or user shared
     * @param shared      what is shared (usually the link)
     * @param shareIntent the intent the chooser offers
     * @return the IntentSender to give Intent.createChooser, which tells this receiver the pick
     */
    public static synchronized IntentSender getIntentSenderForShare(Activity activity, SmugAccount account,
                                                                    SmugResourceReference node,
                                                                    SmugAnalyticsUtil.ScreenName screen,
                                                                    String shared, Intent shareIntent) {
        // A new share replaces any earlier pending one, which is then never reported.
        sShareCount++;
        sPendingShare = new PendingShare(sShareCount, account, node, screen, shared, shareIntent);
        Intent receiver = new Intent(activity, SmugShareReceiver.class);
        receiver.putExtra(EXTRA_SHARE_ID, sShareCount);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The chooser adds the picked component to this intent, so it must stay mutable.
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        // The request code is always 0 and the intent always targets the same receiver, so every
        // share reuses one PendingIntent; FLAG_UPDATE_CURRENT puts the new share id into it.
        return PendingIntent.getBroadcast(activity, 0, receiver, flags).getIntentSender();
    }

    /**
     * Called when a sharing screen resumes: a followed panel whose pick does not arrive shortly is
     * reported as closed.
     */
    public static void checkForShareClose() {
        // Read under the lock, but the delay runs without it; the runnable later checks by
        // identity whether the same share is still pending.
        final PendingShare share;
        synchronized (SmugShareReceiver.class) {
            share = sPendingShare;
        }
        if (share == null) {
            return;
        }
        SmugApplication.getStaticHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (SmugShareReceiver.class) {
                    // If a pick arrived in time, or a newer share started in the meantime, the
                    // pending share has changed and no close is reported.
                    if (sPendingShare != share) {
                        return;
                    }
                    sPendingShare = null;
                }
                // Reported outside the lock, after the share has been claimed.
                SmugAnalyticsUtil.sharePanelClose(share.mAccount, share.mScreen, share.mShared);
            }
        }, CLOSE_CHECK_DELAY_MS);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PendingShare share;
        synchronized (SmugShareReceiver.class) {
            share = sPendingShare;
            // A missing extra reads as -1, which no issued id takes because ids start at 1.
            if (share == null || share.mId != intent.getIntExtra(EXTRA_SHARE_ID, -1)) {
                return;
            }
            // Cleared before reporting, so a delayed close check that runs later finds nothing and
            // the share is not also reported as closed.
            sPendingShare = null;
        }
        try {
            // The chooser may leave out the component; the pick is then reported with a null
            // target.
            ComponentName component = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
            String target = component == null ? null
                    : SmugShareReceiverUtils.getShareTargetString(component, context, share.mShareIntent);
            SmugAnalyticsUtil.sharePanelButtonClick(share.mAccount, share.mScreen, share.mNode, target);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }
}
