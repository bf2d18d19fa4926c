/*
 * Hosts the statistics tabs for one counter type, which is read from the "ct" intent extra with
 * CALL as the fallback. createTabs adds a Chart tab that receives the type code under "pct" and a
 * Breakdown tab that receives it under "ct". These are the keys each of those activities reads.
 */
package com.zallevia.trafficcounter.statistics;

import android.content.Intent;
import android.os.Bundle;

import com.zallevia.tabs.TabAct;
import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.counter.CounterType;

public class StatTabs extends TabAct {
   
    private CounterType trafficType;
	
    @Override
    public void onCreate(Bundle bundle) {
        // Assigned before the layout is set up, because createTabs dereferences it to build both
        // intents.
        trafficType = CounterType.fromCode( this.getIntent().getIntExtra("ct", CounterType.CALL.getCode()) );
        
        super.recreateWithLayout(bundle, R.layout.stats_tabs);
    }
    
    /*
     * (non-Javadoc)
     * @see com.zallevia.tabs.TabAct#createTabs()
     */
    @Override
    public final void createTabs() {
    	// Add Chart Tab
    	Intent chartIntent = new Intent(this, Chart.class);
    	chartIntent.putExtra("pct", trafficType.getCode());
    	addTab(chartIntent, R.drawable.sel_font_chart);
    	 
    	// Add the Breakdown Tab
    	Intent breakdownIntent = new Intent(this, Breakdown.class);
    	breakdownIntent.putExtra("ct", trafficType.getCode());
    	addTab(breakdownIntent, R.drawable.sel_font_breakdown);
    	
    } // createTabs()
    

}
