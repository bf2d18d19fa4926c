/*
 * Opens the limit screen for one counter type when its limit preference is clicked; PrefPhone
 * attaches one to every counter screen.
 */
package com.zallevia.trafficcounter.settings;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.limit.LimitAct;

final class LimitClickListener implements OnPreferenceClickListener {

    final PrefPhone phone;
    final CounterType type;

    LimitClickListener(PrefPhone phone, CounterType type) {
        this.phone = phone;
        this.type = type;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // call LimitAct with type of counter to apply to
        LimitAct.start(phone.activity, type);
        // False marks the click as unhandled; the preference has no intent, so no further action
        // follows.
        return false;
    }
}
