/*
 * Responds to a new notification data choice: the limit-usage choice opens a dialog asking which
 * counter to show, and any other choice clears the current notification one second later.
 */
package com.zallevia.trafficcounter.settings;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import com.zallevia.trafficcounter.UpdateMode;
import com.zallevia.util.StringUtils;

final class NotiTypeListener implements OnPreferenceChangeListener {
    final PrefMain main;

    NotiTypeListener(PrefMain main) {
        this.main = main;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        final String value = (String) newValue; // value from ListPreference entries/values array
        // The stored string is one of the UpdateMode values that PrefMain listed, so parsing it
        // back yields the matching mode.
        UpdateMode mode = UpdateMode.fromValue(StringUtils.parseInt(value));
        switch(mode) {
            case LIMIT_USAGE:
                // Open dialog and let user decide for which type to show the usage.
                new LimitNotiDialog(this, main.activity).show();
                break;
            default:
                // The listener runs before the new value is saved; posting with a delay lets the
                // save finish first.
                main.handler.postDelayed(new NotiRefreshTask(this), 1000);
                break;
        }
        return true;
    }
}
