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
		
		// Item 0 opens statistics with the "ct" extra, and item 1 opens settings with
		// "count_type".
		switch (which) {

		case 0: 

	        Intent intentTC = new Intent(mainList.context, StatTabs.class);
	        intentTC.putExtra("ct", row.type.getCode());
	        intentTC.putExtra("unique_data", System.currentTimeMillis());
	        mainList.activity.startActivity(intentTC);
				
		break;

		case 1: 

	        Intent intentPP = new Intent(mainList.activity, PrefPhone.class);
	        intentPP.putExtra("count_type", row.type.getCode());
	        intentPP.putExtra("unique_data", System.currentTimeMillis());
			mainList.startActivity(intentPP);
			
		break;
		}
	}
}
