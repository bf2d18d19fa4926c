/*
 * A preference click listener bound to one Help instance; every click calls
 * Help.sendFeatureRequest with it, whatever preference was clicked.
 */
package com.zallevia.trafficcounter;

import android.preference.Preference;

final class FeatureRequestListener implements Preference.OnPreferenceClickListener {
	
	final Help help;

	FeatureRequestListener(Help help) {
		super();
		
		this.help = help;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		
		Help.sendFeatureRequest(help);
		// Returning false leaves the click to the preference's default handling.
		return false;
	}
}
