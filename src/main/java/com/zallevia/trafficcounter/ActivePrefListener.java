/*
 * Watches shared preference changes and, when a changed key contains "active", posts an
 * ActivePrefRunnable to the main list's handler, so the list refresh runs on that handler's
 * thread.
 */
package com.zallevia.trafficcounter;

import android.content.SharedPreferences;

final class ActivePrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	final MainListTraffic mainList;

	ActivePrefListener(MainListTraffic mainList) {
		super();
		
		this.mainList = mainList;
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        
        // Substring match: any key with "active" anywhere in its name triggers a refresh.
        if (key.contains("active")) {	        	
        
        	mainList.handler.post(new ActivePrefRunnable(this));
        }
    }
}
