/*
 * A preference change listener for a timespan list. It parses the chosen code and rebuilds the
 * period preference for that timespan at once, using the phone screen's periodPref. It then posts
 * two tasks on the phone screen's handler: ClearDisabledTask right away and ReloadPeriodTask 500
 * ms later. Both tasks get this listener, so they can read countType, timespanPref and type.
 */
package com.zallevia.trafficcounter.settings;

import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Timespan;

/**
 * Reacts to a new timespan choice. It rebuilds the period list, then resets this counter after the
 * new value has been saved.
 */
final class TimespanChangeListener implements OnPreferenceChangeListener {

    final int countType;
    final ListPreference timespanPref;
    final CounterType type;
    final PrefPhone phone;

    TimespanChangeListener(PrefPhone phone, int countType, ListPreference timespanPref, CounterType type) {
        this.phone = phone;
        this.countType = countType;
        this.timespanPref = timespanPref;
        this.type = type;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new value is passed in but not yet stored, so the timespan list itself still holds
        // the old value at this point.
        int timespanId = Integer.valueOf((String) newValue);

        phone.setupPeriod(phone.periodPref, Timespan.fromCode(timespanId), countType);

        Handler h = phone.handler;
        // Posted first, so on the same looper it runs before the delayed task.
        h.post(new ClearDisabledTask(this));
        // The reset is posted for later because the timespan is saved only after this method
        // returns true.
        h.postDelayed(new ReloadPeriodTask(this), 500); // Reset with small delay

        // Returning true lets the list store the new value.
        return true;
    }

}
