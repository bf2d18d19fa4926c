/*
 * Shows traffic totals for one counter type, grouped by month, week or day, with outgoing,
 * incoming and combined amounts on each row. Choosing a span in the spinner shows a progress
 * dialog and posts a BreakdownRefresher, which calls loadBreakdown through the activity's Handler.
 * loadBreakdown reads every stored counter time from the repository and folds each time's sums
 * into per-period buckets. It then builds one BreakdownRow per bucket and closes the dialog. The
 * counter type comes from the "ct" intent extra and falls back to CALL.
 */
package com.zallevia.trafficcounter.statistics;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.zallevia.tabs.TabChildAct;
import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.counter.TrafficRepository;
import com.zallevia.trafficcounter.extra.FormatUtil;
import com.zallevia.trafficcounter.extra.MonthNames;
import com.zallevia.util.ItemAdapter;
import com.zallevia.util.LongKeyMap;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

public class Breakdown extends TabChildAct implements AdapterView.OnItemSelectedListener {
	
    private TrafficContext trafficContext;
	private TrafficRepository statsStore;
	/**
	 * Set once in onCreate; it selects both the repository queries and the unit formatting used in
	 * loadBreakdown.
	 */
	private CounterType trafficType;
	
	private ListView breakdownList;
	private Spinner spanSpinner;
	private ProgressDialog progressDialog;
	
	private ItemAdapter adapter;
	
	private Handler handler;
	
	
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        setContentView(R.layout.stats_breakdown);
        
        trafficContext = (TrafficContext) getApplicationContext();
        
        // Created in onCreate, so it is bound to that thread's looper and posted refreshers run on
        // the same thread that owns the adapter and dialog.
        handler = new Handler();
        
        statsStore = trafficContext.getStatsStore(); 
        trafficType = CounterType.fromCode( this.getIntent().getIntExtra("ct", CounterType.CALL.getCode()) );
        
        progressDialog = new ProgressDialog(Breakdown.this);
        progressDialog.setMessage("Loading...");
        
        // ListView
        breakdownList = (ListView) findViewById(R.id.list_breakdown);
        adapter = new ItemAdapter();
        breakdownList.setAdapter(adapter);
        
        // Spinner
        spanSpinner = (Spinner) findViewById(R.id.spin_breakdown_span);
        spanSpinner.setOnItemSelectedListener( this);
        // Position 0 is the month span, matching case 0 in loadBreakdown.
        spanSpinner.setSelection(0);
    }
    
    
    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
     */
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		
		// Only the span spinner triggers a reload, even if other adapter views share this
		// listener.
		if(parent == spanSpinner) {
			/*
			 * Spinner: Timespan
			 */
			progressDialog.show();
			// The reload is queued 100 ms later instead of running inside this callback;
			// loadBreakdown closes the dialog when it finishes.
			handler.postDelayed(new BreakdownRefresher(this, position), 100);
		}
	} // onItemSelected()


	@Override
	public void onNothingSelected(AdapterView parent) {}
	
	/*
	 * Sums up the counts per month, week or day and fills the list
	 */
	public final synchronized void loadBreakdown(int sel) {
		
		Calendar calendar = Calendar.getInstance();

		// Clearing first makes each reload replace the rows instead of appending to them.
		adapter.clearItems();
       
        // Get every single counter time and add up the traffic...
        ArrayList<Long> counterTimes = statsStore.listCounterTimes(trafficType);
        
        // Support if we dont have a count at the moment...
        if(counterTimes.size() <= 0) {
        	// With no stored counts, today's local midnight stands in as the only counter time, so
        	// one row for the current period still appears.
        	Timestamp ts = new Timestamp(System.currentTimeMillis());
        	ts.setHours(0);
        	ts.setMinutes(0);
        	ts.setSeconds(0);
        	ts.setNanos(0);
        	
        	counterTimes.add( ts.getTime() );
        }
        
        // Keys are period start times in milliseconds, and values are running sums in whatever
        // unit sumCounts returns for the type. Both maps are always written together under the
        // same key.
        LongKeyMap<Long> sumBytesOut = new LongKeyMap<Long>(); 
        LongKeyMap<Long> sumBytesIn = new LongKeyMap<Long>();
        
        for(long counterTime : counterTimes) {
        	calendar.setTimeInMillis(counterTime);
        	
        	// For a month, a time on the 17th becomes the 1st of that month at the same time of
        	// day, so all its days share one key. For a week, it moves to that week's Sunday as
        	// the Calendar defines the week. For a day (2), the time is left unchanged, so each
        	// counter time becomes its own bucket.
        	switch(sel) {
        	case 0: // MONTH
        		calendar.set(Calendar.DAY_OF_MONTH, 1);
        		break;
        	case 1: // WEEK
        		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        		break;
        	} // switch
        	
        	long ts = calendar.getTimeInMillis();
        	
	        // sumCounts returns an array indexed by Direction codes; only the outgoing and
	        // incoming slots are read here.
	        long[] vals = statsStore.sumCounts(trafficType, new long[] { counterTime });
	        
	        Long out = sumBytesOut.get(ts);
	        Long in = sumBytesIn.get(ts);

	        sumBytesOut.put(ts, (out == null ? 0 : out) + vals[Direction.OUTGOING.getCode()]);
	        sumBytesIn.put(ts, (in == null ? 0 : in) + vals[Direction.INCOMING.getCode()]);
        } 
        
        // Fill the ListView
        for(long ts : sumBytesOut.copyKeys()) {
        	calendar.setTimeInMillis(ts);
        	
        	// sumBytesIn holds every key of sumBytesOut because both are filled together in the
        	// summing loop, so this unboxing always finds a value.
        	long out = sumBytesOut.get(ts); 
        	long in = sumBytesIn.get(ts);
        	
        	String name;
        	switch(sel) {
        	case 0: // MONTH
        		// Calendar.MONTH counts from 0 for January, which is how MonthNames.months is
        		// indexed here.
        		name = "" + calendar.get(Calendar.YEAR) + " " + MonthNames.months[calendar.get(Calendar.MONTH)];
        		break;
        	case 1: // WEEK
        		name = "" + calendar.get(Calendar.YEAR) + " Week " + calendar.get(Calendar.WEEK_OF_YEAR);
        		break;
        	case 2: // DAY
        		Calendar cal = Calendar.getInstance();
        		cal.setTimeInMillis(ts);
				name = "" + cal.get(Calendar.YEAR) + " " + cal.get(Calendar.DAY_OF_MONTH)+"" + ". " + MonthNames.months[cal.get(Calendar.MONTH)];
        		break;
        	default:
        		name = "ERROR";
        	} // switch
        	
        	
        	String inStr = null; 
        	String outStr = null; 
        	String totalStr = null;
        	
        	switch(trafficType) {
        	case CELL: 
        	case WIFI:
        		inStr = "" + FormatUtil.formatMegabytes(in) + " mb";
        		outStr = "" + FormatUtil.formatMegabytes(out) + " mb";
        		totalStr = "" + FormatUtil.formatMegabytes(in + out) + " mb";
        		break;
        	case SMS:
        		inStr = "" + in;
        		outStr = "" + out;
        		totalStr = "" + (in + out);
        		break;
        	case CALL:
        		// Integer division truncates each figure on its own: 150 s in and 30 s out give 2
        		// min, 0 min and a total of 3 min.
        		inStr = "" + in / 60 + " min";
        		outStr = "" + out / 60 + " min";
        		totalStr = "" + (in + out) / 60 + " min";
        		break;
        	default:
        		inStr = "ERROR"; 
        		outStr = "ERROR"; 
        		totalStr = "ERROR";
        	} // switch
        	
        	// Fill list with bytes
        	BreakdownRow row = new BreakdownRow(this.trafficContext, trafficType);
        	// Outgoing shows on the first line, incoming on the second.
        	row.bindValues(name, outStr, inStr, totalStr);
        	adapter.addItem(row);
        } // for

        // The adapter is refreshed once, after all rows have been added.
        adapter.refresh();
        
        progressDialog.cancel();
	}

}
