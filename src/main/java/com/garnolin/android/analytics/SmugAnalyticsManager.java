/*
 * Stand-in for the analytics backend: the service the app sends its analytics events to can't be
 * had here. This class records each event, with its launch, session and install ids, in the app's
 * log (SmugLog, logcat tag "Garnolin") instead of sending it anywhere.
 */
package com.garnolin.android.analytics;

import com.garnolin.android.utils.SmugLog;

/**
 * Where SmugAnalyticsUtil hands its events: records them in the app's log with the current launch
 * type, launch id, session id, install id and the user's reference tag.
 */
public class SmugAnalyticsManager {
    /**
     * Created lazily by instance() and kept for the life of the process; nothing resets it.
     */
    private static SmugAnalyticsManager sInstance;

    /**
     * Appended to every logged event until cleanup() clears it; null before updateWithUserId is
     * called.
     */
    private String mUserId;
    /**
     * Numbers the log lines, so the first event after start or after cleanup() is logged as event
     * 1.
     */
    private long mEventCount;

    private SmugAnalyticsManager() {
    }

    /**
     * Synchronized so that two threads calling for the first time at once still get the same
     * object.
     */
    public static synchronized SmugAnalyticsManager instance() {
        if (sInstance == null) {
            sInstance = new SmugAnalyticsManager();
        }
        return sInstance;
    }

    /**
     * Records the event with the current launch and session.
     */
    public synchronized void trackEvent(SmugAnalyticsData data) {
        if (data == null) {
            return;
        }
        mEventCount++;
        // Ids are looked up under the launch type's string followed by the key suffix, so each
        // launch type keeps its own ids; a null result prints as "null" through string
        // concatenation.
        String launchType = String.valueOf(SmugAnalyticsUtil.sCurrentLaunchType);
        Object launchId = SmugAnalyticsUtil.sLaunchInfo.get(launchType + SmugAnalyticsUtil.KEY_LAUNCH_ID);
        Object sessionId = SmugAnalyticsUtil.sLaunchInfo.get(launchType + SmugAnalyticsUtil.KEY_SESSION_ID);
        SmugLog.log("Analytics event " + mEventCount + ": " + data
                + " [launchType=" + launchType
                + ", launchId=" + launchId
                + ", sessionId=" + sessionId
                + ", installId=" + SmugAnalyticsUtil.getInstallId()
                + ", userId=" + mUserId + "]");
    }

    /**
     * Sets the user the following events belong to (their reference tag).
     */
    public synchronized void updateWithUserId(String userId) {
        // Null is accepted and simply logs as "null"; events tracked later carry whatever was set
        // last.
        mUserId = userId;
        SmugLog.log("Analytics user set to " + userId);
    }

    /**
     * Ends the recording: forgets the user and the count of events.
     */
    public synchronized void cleanup() {
        SmugLog.log("Analytics cleanup after " + mEventCount + " events");
        // The manager stays usable afterwards, and the next event is numbered 1 again.
        mUserId = null;
        mEventCount = 0;
    }
}
