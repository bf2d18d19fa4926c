/*
 * Counter type dialog whose selection opens the limit screen for the chosen type, started from the
 * main list's activity.
 */
package com.zallevia.trafficcounter;

import android.app.Activity;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.limit.LimitAct;

final class LimitTypeDialog extends CounterTypeDialog {
	
	final MainListTraffic mainList;

	LimitTypeDialog(MainListTraffic mainList, Activity activity) {
		super(activity);
		
		this.mainList = mainList;
	}

	@Override
	public final void onTypeSelected(CounterType type) {
		
		LimitAct.start(mainList.activity, type);		
	}
}
