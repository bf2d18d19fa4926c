/*
 * A preference click listener bound to one Help instance; every click calls Help.sendBugReport
 * with it, whatever preference was clicked.
 */
package com.zallevia.trafficcounter;

import android.preference.Preference;

final class BugReportListener implements Preference.OnPreferenceClickListener {
	
	final Help help;

	BugReportListener(Help help) {
		super();
		
		this.help = help;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		
		Help.sendBugReport(help);
		// Returning false reports the click as not handled, so the preference's default handling
		// still runs.
		return false;
	}
}
