/*
 * Handles the action chosen for a counter row in the main list. Item 0 opens the statistics tabs
 * and item 1 the settings screen, and each passes the row's counter type code.
 */
package com.zallevia.trafficcounter;

import android.content.DialogInterface;
import android.content.Intent;

import com.zallevia.trafficcounter.settings.PrefPhone;
import com.zallevia.trafficcounter.statistics.StatTabs;

final class MainRowActionListener implements DialogInterface.OnClickListener {

	final MainListTraffic mainList;
	final CounterRowView row;

	MainRowActionListener(MainListTraffic mainList, CounterRowView row) {
		super();
		
		this.mainList = mainList;
		this.row = row;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// Any other item position starts nothing.
		switch (which) {

		case 0: 

	        Intent statsIntent = new Intent(mainList.context, StatTabs.class);
	        // The statistics screen gets the type under "ct", while the settings intent below uses
	        // "count_type".
	        statsIntent.putExtra("ct", row.type.getCode());
	        // The current time as an extra makes each intent's extras differ from the previous
	        // one.
	        statsIntent.putExtra("unique_data", System.currentTimeMillis());
	        mainList.activity.startActivity(statsIntent);
				
		break;

		case 1: 

	        Intent prefsIntent = new Intent(mainList.activity, PrefPhone.class);
	        prefsIntent.putExtra("count_type", row.type.getCode());
	        prefsIntent.putExtra("unique_data", System.currentTimeMillis());
			mainList.startActivity(prefsIntent);
			
		break;
		}
	}
}
