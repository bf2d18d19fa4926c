/*
 * A preference click listener that starts an ACTION_VIEW intent for a fixed web address through
 * its Help instance, and returns true so the click counts as handled.
 */
package com.zallevia.trafficcounter;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the website in the browser.
 */
final class WebsiteClickListener implements Preference.OnPreferenceClickListener {

	final Help help;

	WebsiteClickListener(Help help) {
		this.help = help;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		help.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.mail.example/")));
		return true;
	}
}
