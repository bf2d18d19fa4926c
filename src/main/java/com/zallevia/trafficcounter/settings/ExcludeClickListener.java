/*
 * Opens the exclusion screen for one counter type on click; PrefPhone attaches this listener only
 * to call and SMS counters.
 */
package com.zallevia.trafficcounter.settings;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.exclude.ExcludeAct;

final class ExcludeClickListener implements OnPreferenceClickListener {

    final PrefPhone phone;
    final CounterType type;

    ExcludeClickListener(PrefPhone phone, CounterType type) {
        this.phone = phone;
        this.type = type;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // call ExcludeAct with type of counter to apply to
        ExcludeAct.start(phone.activity, type);
        // False marks the click as unhandled, but the preference carries no intent, so no further
        // action follows.
        return false;
    }
}
