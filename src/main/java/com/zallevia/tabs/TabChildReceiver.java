/*
 * Calls TabChildAct.onTabFront when a broadcast's tab_index equals the owning activity's index.
 */
package com.zallevia.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TabChildReceiver extends BroadcastReceiver {
	
	TabChildReceiver(TabChildAct activity) {
		this.activity = activity;
	}
	
    public final void onReceive(Context context, Intent intent) {
        // The default -2 differs from the activity's default -1, so a broadcast without the extra
        // never matches.
        if(intent.getIntExtra("tab_index", -2) == activity.tabIndex) {
            TabChildAct.onTabFront();
        }
    }
    
    final TabChildAct activity; 
}
