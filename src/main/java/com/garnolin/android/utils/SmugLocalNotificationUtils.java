/*
 * Copies the push switches of the signed-in user's notification settings into SmugPreferences on a
 * one-off background thread. Later checks then read one local boolean per notification type
 * instead of calling the service.
 */
package com.garnolin.android.utils;

import android.content.Context;

import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugNotificationSetting;
import com.garnolin.android.data.SmugPreferences;

import java.util.List;

/**
 * Keeps the account's notification settings at hand on the device, so notifications made on the
 * device can honour them without asking the service each time.
 */
public class SmugLocalNotificationUtils {

    private SmugLocalNotificationUtils() {
    }

    /**
     * Fetches the signed-in user's notification settings on a background thread and keeps each
     * kind's push switch as the preference "notification.setting.TYPE.push".
     */
    public static void enqueueNotificationSettingsRefresh(Context context) {
        final SmugAccount account = SmugAccount.getInstance();
        // Without a signed-in account nothing is fetched, and the stored switches keep their last
        // values.
        if (account == null || !account.isAuthenticated()) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<SmugNotificationSetting> settings = SmugUserOperations.getNotificationSettings(account);
                    if (settings != null) {
                        for (SmugNotificationSetting setting : settings) {
                            // A setting whose push value is null is skipped and any earlier stored
                            // value stays; a type T with push true writes
                            // notification.setting.T.push = true.
                            if (setting.getPush() != null) {
                                SmugPreferences.edit("notification.setting." + setting.getType() + ".push",
                                        setting.getPush().booleanValue());
                            }
                        }
                    }
                } catch (Throwable t) {
                    // Failures are logged as one line without a stack trace, and the thread ends.
                    SmugLog.log("Unable to refresh the notification settings", t, false);
                }
            }
        }, "SmugLocalNotificationUtils.refresh");
        // As a daemon, the thread does not keep the VM from exiting.
        thread.setDaemon(true);
        thread.start();
    }
}
