package com.zallevia.trafficcounter;

import android.preference.Preference;

final class HelpSecondListener implements Preference.OnPreferenceClickListener {
	
	final Help help;

	HelpSecondListener(Help help) {
		super();
		
		this.help = help;
	}

	@Override
	public final boolean onPreferenceClick(Preference arg0) {
		
		Help.sendFeatureRequest(help);
		// Returning false leaves the click to the preference's default handling.
		return false;
	}
}
