/*
 * Passes the network interface the user picks for a cell or Wi-Fi counter to the TrafficCounter
 * that PrefPhone built when it listed the interfaces.
 */
package com.zallevia.trafficcounter.settings;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.TrafficCounter;

final class InterfaceChangeListener implements OnPreferenceChangeListener {

    final TrafficCounter trafficCounter;
    final CounterType type;
    final PrefPhone phone;

    InterfaceChangeListener(PrefPhone phone, TrafficCounter trafficCounter, CounterType type) {
        this.phone = phone;
        this.trafficCounter = trafficCounter;
        this.type = type;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // ListPreference hands over the chosen entry value as a String, which here is an interface
        // name.
        String iface = (String) newValue;
        trafficCounter.setInterfaceName(type, iface);
        return true;
    }

}
