/*
 * Draws a chart of per-day counts for one counter type, covering the last 7 or 30 days or every
 * stored counter time, as incoming, outgoing or combined values. A change in either spinner makes
 * onItemSelected read both spinners and post a ChartRefresher. That refresher calls showChart
 * through the Handler and then cancels the progress dialog. showChart rebuilds the list of days,
 * fetches each day's sums from the repository and scales byte counts to megabytes and call counts
 * to minutes. It then adds one labelled point per day to the ChartView's data and redraws.
 */
package com.zallevia.trafficcounter.statistics;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.zallevia.chart.ChartData;
import com.zallevia.chart.ChartRenderer;
import com.zallevia.chart.ChartView;
import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.counter.Timespan;
import com.zallevia.trafficcounter.counter.CounterStore;
import com.zallevia.trafficcounter.counter.TrafficRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class Chart extends Activity implements AdapterView.OnItemSelectedListener {
	
	private Activity activity;
	
    private ChartView chartView;
    private ChartData chartSeries;
    private ChartRenderer renderer;
    private TrafficRepository statsStore;
    private TrafficContext trafficContext;
    
    /**
     * Package-private so that ChartRefresher can cancel it; it is only created near the end of
     * onCreate.
     */
    ProgressDialog progressDialog = null;
    
    private CounterType trafficType;
    
    private Handler handler;

    private Spinner timespanSpinner;
    private Spinner directionSpinner;
    
    /**
     * Defaults that onItemSelected overwrites from the spinner positions.
     */
    private Direction direction = Direction.TOTAL;
    private Timespan timespan = Timespan.MONTH;
	

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        setContentView(R.layout.stats_chart);
        
        activity = this;
        
        trafficContext = (TrafficContext) getApplicationContext();
        statsStore = trafficContext.getStatsStore(); 
        
        handler = new Handler();
        
        // Spinner
        timespanSpinner = (Spinner) findViewById(R.id.spin_chart_timespan);
        directionSpinner = (Spinner) findViewById(R.id.spin_chart_dir);
        
        chartView = (ChartView) findViewById(R.id.chart_dialog);
        
        // Type comes from the "pct" extra that StatTabs sets; a code fromCode cannot map yields
        // null and closes the activity. It is read before setSelection, which may report the
        // selection at once.
        int typeCode = this.getIntent().getIntExtra("pct", 0);

        trafficType = CounterType.fromCode(typeCode); 
        
        timespanSpinner.setOnItemSelectedListener(this);
        directionSpinner.setOnItemSelectedListener(this);
        
        // Position 1 maps to MONTH in onItemSelected.
        timespanSpinner.setSelection(1);

    	// The data series and renderer belong to the ChartView; showChart writes into them and
    	// invalidate redraws the view.
    	chartSeries = chartView.getChartData();
    	renderer = chartView.getRenderer();

    	renderer.setUnitPrefix("Total: ");
    	
    	// Smaller texts
    	final float textSize = 11;
    	final float unitTextSize = 13.5f;
    	
    	renderer.setTextSize(textSize);
    	renderer.setUnitTextSize(unitTextSize);
        
        // Show progress 
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
      
        progressDialog.setCancelable(true);
        
        // A null type finishes the activity without showing the dialog.
        if(trafficType == null) {
        	this.finish();
        } else
        	progressDialog.show();
    }
    

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
     */
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// Both spinners are read whichever one fired, so each refresh reflects the full current
		// selection; a position outside 0 to 2 keeps the previous value.
		int sel = timespanSpinner.getSelectedItemPosition();
		switch(sel) {
		case 0: 
			timespan = Timespan.WEEK;
			break;
		case 1: 
			timespan = Timespan.MONTH;
			break;
		case 2: 
			timespan = Timespan.ALL; 
			break;
		} // switch
		
		
		sel = directionSpinner.getSelectedItemPosition();
		switch(sel) {
		case 0:
			direction = Direction.TOTAL;
			break;
		case 1:
			direction = Direction.INCOMING;
			break;
		case 2:
			direction = Direction.OUTGOING;
			break;
		} // switch
								
		// The current values are copied into the refresher, so later selections do not change a
		// refresh that is already queued.
		handler.postDelayed(new ChartRefresher(this, trafficType, timespan, direction), 100);
	} // onItemSelected()


	@Override
	public void onNothingSelected(AdapterView parent) {}
	
	/*
	 * Fills the chart with the counts of the given type, timespan and direction
	 */
	public final synchronized void showChart(CounterType ct, Timespan span, Direction dir) {
		// Points are cleared first, so each call replaces the whole series.
		chartSeries.points.clear();
		
       	final long currentDayTS = CounterStore.truncateToDay( System.currentTimeMillis() ); 
       	
       	Calendar calendar = Calendar.getInstance();
       	calendar.setTimeInMillis(currentDayTS);
       	
       	ArrayList<Long> counterTimes = new ArrayList<Long>();
       	
       	switch(span) {
       	// Starting from today's truncated day and stepping back one date at a time gives today and
       	// the six days before it, newest first.
       	case WEEK: {
           	// fetch the times
           	for(int i = 0; i < 7; ++i) {
           		counterTimes.add( calendar.getTimeInMillis() );
           		calendar.add(Calendar.DATE, -1);
           	}
           	break;
       	} // case
       	case MONTH: {
           	// fetch the times
           	for(int i = 0; i < 30; ++i) {
           		counterTimes.add( calendar.getTimeInMillis() );
           		calendar.add(Calendar.DATE, -1);
           	}
           	break;
       	} // case
       	case ALL:
       		// ALL uses every time the repository stores for the type, in the order the repository
       		// lists them.
       		counterTimes.addAll( statsStore.listCounterTimes(ct) );
       		break;
       	} // switch
       	
       	// We should now have the right sequence beginning from the past
       	Collections.reverse(counterTimes);	
       	
       	int i = 0; // Value counter
       	
       	// Fill the ChartView
       	for(long ts : counterTimes) {
           	// Fetch the count
           	long[] vals = statsStore.sumCounts(ct, new long[] { ts });
    
           	long out = vals[Direction.OUTGOING.getCode()];
           	long in = vals[Direction.INCOMING.getCode()];

           	double value = 0.0;
           	
           	switch(dir) {
        	case TOTAL:
           		value = in + out;
           		break;
        	case INCOMING:
           		value = in;
           		break;
           	case OUTGOING:
           		value = out;
           		break;
           	} // switch
           	
           	// Convert to megabytes / minutes
           	switch(ct) {
           	case CELL:
           	case WIFI:
           		// For example, 3145728 bytes become 3.0 mb. CALL values are divided by 60 as
           		// doubles, so 90 becomes 1.5, and SMS counts stay unchanged.
           		value = value / 1024 / 1024;
           		break;
           	case CALL:
           		value = value / 60;
           		break;
           	} // switch
           	
    		// Fill the chart image
    		Calendar cal = Calendar.getInstance();
    		cal.setTimeInMillis(ts);
        	// Calendar.MONTH is zero-based, hence the +1; 5 March is labelled "5.3.".
        	chartSeries.addPoint(i, value, "" + cal.get(Calendar.DAY_OF_MONTH) + "." + (cal.get(Calendar.MONTH) + 1) + ".");
        	
    		i++;
       	} // for
       	
       	// The suffix matches the scaling applied above: mb for CELL and WIFI, min for CALL, and
       	// none for other types.
       	switch(ct) {
       	case CELL:
       	case WIFI: {
       		renderer.setUnitSuffix(" mb");
       		break;
       	} case CALL: {
       		renderer.setUnitSuffix(" min");
       		break;
       	} default: {
       		renderer.setUnitSuffix("");
       		break;
       	} // default
       	} // switch
       	
    	chartView.invalidate();         

	} // showChart
}
