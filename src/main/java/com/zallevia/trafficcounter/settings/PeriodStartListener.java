/*
 * When a counter's period start day changes, schedules a PeriodStartTask half a second later to
 * reset and notify that counter.
 */
package com.zallevia.trafficcounter.settings;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import com.zallevia.trafficcounter.counter.CounterType;

final class PeriodStartListener implements OnPreferenceChangeListener {

    final CounterType type;
    final PrefPhone phone;

    PeriodStartListener(PrefPhone phone, CounterType type) {
        this.phone = phone;
        this.type = type;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the new day be saved after this method returns; the delay lets that
        // save happen before the reset.
        phone.handler.postDelayed(new PeriodStartTask(this), 500);
        return true;
    }
}
