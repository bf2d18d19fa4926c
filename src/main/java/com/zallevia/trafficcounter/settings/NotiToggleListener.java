/*
 * Reacts to toggling the notification checkbox on the main settings screen by showing the pro
 * notification from the activity, then rejects the new value so the toggle is not stored.
 */
package com.zallevia.trafficcounter.settings;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import com.zallevia.trafficcounter.ProNotification;
import com.zallevia.trafficcounter.TrafficContext;

final class NotiToggleListener implements OnPreferenceChangeListener {
    final PrefMain main;

    NotiToggleListener(PrefMain main) {
        this.main = main;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        /* Show interactive notification */
        TrafficContext.isDebugBuild();
        ProNotification.showProNotification(main.activity);
        return false; // display preference should not change
    }
}
