/*
 * A Runnable queued by Chart that keeps the type, timespan and direction chosen at the moment it
 * was posted. It fills the chart with those values and then cancels the chart's progress dialog,
 * so the dialog closes after every refresh.
 */
package com.zallevia.trafficcounter.statistics;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.counter.Timespan;

final class ChartRefresher implements Runnable {
	final Chart chart;
	final CounterType trafficType;
	final Timespan timespan;
	final Direction direction;
	
	ChartRefresher(Chart chart, CounterType trafficType, Timespan timespan, Direction direction) {
		this.chart = chart;
		this.trafficType = trafficType;
		this.timespan = timespan;
		this.direction = direction;
	}
	
	public final void run() {
		chart.showChart(trafficType, timespan, direction);
		chart.progressDialog.cancel();
	} // run
}; // ChartRefresher
