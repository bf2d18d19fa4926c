/*
 * Delayed task posted by NotiTypeListener that clears the notification through the application
 * context of the listener's PrefMain.
 */
package com.zallevia.trafficcounter.settings;

import com.zallevia.trafficcounter.NotificationHelper;

final class NotiRefreshTask implements Runnable {
    final NotiTypeListener parent;
    NotiRefreshTask(NotiTypeListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        NotificationHelper.clearNotification(parent.main.appContext);
    }
}
