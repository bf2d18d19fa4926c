/*
 * Converts the chosen interval from minutes to milliseconds and passes it to
 * UpdateService.scheduleUpdate with the application context.
 */
package com.zallevia.trafficcounter.settings;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import com.zallevia.trafficcounter.counter.UpdateService;

/** Reschedules the update service when the update interval changes */
final class UpdateIntervalListener implements OnPreferenceChangeListener {

    final PrefMain main;

    UpdateIntervalListener(PrefMain main) {
        this.main = main;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        final String value = (String) newValue;
        final int entry = Integer.valueOf(value);
        // entry * 60 is computed as an int, then the long 1000L widens the product; for example
        // "60" gives 3600000 ms.
        final long intervalMillis = entry * 60 * 1000L;
        UpdateService.scheduleUpdate(main.appContext, false, intervalMillis);
        return true;
    }
}
