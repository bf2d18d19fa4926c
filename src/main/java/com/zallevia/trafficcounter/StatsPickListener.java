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
        int ctInt = 0;
        
        switch(clicked) {
            case 0:
                ctInt = CounterType.CELL.getCode();
                break;
            case 1:
                ctInt = CounterType.WIFI.getCode();
                break;
            case 2:
                ctInt = CounterType.CALL.getCode();
                break;
            case 3:
                ctInt = CounterType.SMS.getCode();
                break;
        }
        
        Intent stat = new Intent(this.tabs.activity, StatTabs.class);
        stat.putExtra("ct", ctInt);
        stat.putExtra("unique_data", System.currentTimeMillis());
        this.tabs.activity.startActivity(stat);
        dialog.cancel();
    }
}
