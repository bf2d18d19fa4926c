package com.zallevia.trafficcounter;

import android.preference.Preference;

final class HelpFirstListener implements Preference.OnPreferenceClickListener {
	
	final Help help;

	HelpFirstListener(Help help) {
		super();
		
		this.help = help;
	}

	@Override
	public final boolean onPreferenceClick(Preference arg0) {
		
		Help.sendBugReport(help);
		// Returning false reports the click as not handled, so the preference's default handling
		// still runs.
		return false;
	}
}
