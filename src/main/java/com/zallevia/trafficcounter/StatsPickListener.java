/*
 * Handles the interface choice in the statistics picker built by MainTabs, mapping the clicked
 * position to a counter type code and opening StatTabs for it, then closing the picker.
 */
package com.zallevia.trafficcounter;

import android.content.DialogInterface;
import android.content.Intent;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.statistics.StatTabs;

final class StatsPickListener implements DialogInterface.OnClickListener {
	final MainTabs tabs;

	StatsPickListener(MainTabs tabs) {
		this.tabs = tabs;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int clicked) {
        int typeCode = 0;
        
        // Positions follow the picker's option order Cell, Wifi, Call, SMS; any other position
        // leaves typeCode at 0.
        switch(clicked) {
            case 0:
                typeCode = CounterType.CELL.getCode();
                break;
            case 1:
                typeCode = CounterType.WIFI.getCode();
                break;
            case 2:
                typeCode = CounterType.CALL.getCode();
                break;
            case 3:
                typeCode = CounterType.SMS.getCode();
                break;
        }
        
        Intent stat = new Intent(this.tabs.activity, StatTabs.class);
        stat.putExtra("ct", typeCode);
        stat.putExtra("unique_data", System.currentTimeMillis());
        this.tabs.activity.startActivity(stat);
        // Single-choice lists do not dismiss on selection, so the dialog is cancelled explicitly
        // after launching.
        dialog.cancel();
    }
}
