package com.zallevia.trafficcounter.settings;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.TrafficCounter;

/**
 * Saves the chosen interface for cell or wifi through TrafficCounter. The list preference has no
 * key, so this call is the only place the choice is stored.
 */
final class InterfaceChangeListener implements OnPreferenceChangeListener {

    final TrafficCounter dataStore;
    final CounterType type;
    final PrefPhone phone;

    InterfaceChangeListener(PrefPhone phone, TrafficCounter dataStore, CounterType type) {
        this.phone = phone;
        this.dataStore = dataStore;
        this.type = type;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        String iface = (String) newValue;
        dataStore.setInterfaceName(type, iface);
        // Returning true only updates the displayed selection.
        return true;
    }

}
