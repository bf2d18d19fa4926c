/*
 * Starts the Help activity when the help entry on the main settings screen is clicked.
 */
package com.zallevia.trafficcounter.settings;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import com.zallevia.trafficcounter.Help;

final class HelpClickListener implements OnPreferenceClickListener {
    final PrefMain main;

    HelpClickListener(PrefMain main) {
        this.main = main;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        final Intent helpIntent = new Intent(main.appContext, Help.class);
        // The intent is built from the application context but started by the activity, so Help
        // joins the activity's task.
        main.startActivity(helpIntent);
        return true;
    }
}
