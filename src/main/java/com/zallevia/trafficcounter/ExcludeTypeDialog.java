/*
 * Counter type dialog whose selection opens the exclusion screen for the chosen type, started from
 * the main list's activity.
 */
package com.zallevia.trafficcounter;

import android.app.Activity;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.exclude.ExcludeAct;

final class ExcludeTypeDialog extends CounterTypeDialog {

	final MainListTraffic mainList;

	ExcludeTypeDialog(MainListTraffic mainList, Activity activity) {
		super(activity);
		
		this.mainList = mainList;
	}

	@Override
	public final void onTypeSelected(CounterType type) {
		
		ExcludeAct.start(mainList.activity, type);		
	}
}
