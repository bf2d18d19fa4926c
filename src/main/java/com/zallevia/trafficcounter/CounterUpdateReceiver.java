/*
 * Broadcast receiver for the main list. An update-count broadcast refreshes the row for the
 * counter type named in its extras. A refresh-button broadcast starts the update service.
 */
package com.zallevia.trafficcounter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.UpdateService;

final class CounterUpdateReceiver extends BroadcastReceiver {

    final MainListTraffic mainList;

	CounterUpdateReceiver(MainListTraffic mainList) {
		super();
		
		this.mainList = mainList;
	}

	@Override
    public final void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        
        if (action.equals("com.zallevia.trafficcounter.UPDATE_COUNT")) {
        	
       		// A missing "upd_type" extra falls back to code 0 before CounterType.fromCode converts
       		// it.
       		int typeCode = intent.getIntExtra("upd_type", 0);
       		CounterType type = CounterType.fromCode(typeCode);
        	this.mainList.refreshStat(type);
        }
        
        // These are separate checks, not else-if, but an action equals at most one of the strings,
        // so only one branch runs.
        if (action.equals("com.zallevia.trafficcounter.REFRESH_BUTTON")) {
        	
        	UpdateService.startUpdateService(context, false, false);
        }
    }
}
