/*
 * A counter-type dialog that writes the chosen type's code as the limit notification setting into
 * the default preferences. It then clears the current notification. Both steps use the app context
 * reached through the parent listener.
 */
package com.zallevia.trafficcounter.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zallevia.trafficcounter.CounterTypeDialog;
import com.zallevia.trafficcounter.NotificationHelper;
import com.zallevia.trafficcounter.counter.CounterType;

/**
 * Dialog that asks which counter the limit-usage notification should follow, and stores that
 * choice.
 */
final class LimitNotiDialog extends CounterTypeDialog {
    /**
     * Used only for main.appContext, which supplies both the preferences and the context for
     * clearing the notification.
     */
    final NotiTypeListener parent;
    LimitNotiDialog(NotiTypeListener parent, Activity activity) {
        super(activity);
        this.parent = parent;
    }

    @Override
    public final void onTypeSelected(CounterType ct) {
        /* Save new counter type for this option */
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(parent.main.appContext).edit();
        // This is stored as an int, unlike the string values written by ListPreference, so it must
        // be read back with getInt.
        editor.putInt("statusnoti_limit", ct.getCode());
        // commit is synchronous, so the choice is saved before the notification is cleared.
        editor.commit();
        // Runs after the commit, so the setting is already stored when the notification is
        // cleared.
        NotificationHelper.clearNotification(parent.main.appContext);
    }
}
