/*
 * A Runnable queued by Breakdown that reloads the list for a span index. Indexes 0, 1 and 2 pass
 * through unchanged, and any other index falls back to 0, the month view.
 */
package com.zallevia.trafficcounter.statistics;

final class BreakdownRefresher implements Runnable {
	final Breakdown breakdown;
	final int index;
	
	BreakdownRefresher(Breakdown breakdown, int index) {
		this.breakdown = breakdown;
		this.index = index;
	}
	
	public final void run() {
		switch(index) {
		case 0:
			breakdown.loadBreakdown(0);
			break;
		case 1:
			breakdown.loadBreakdown(1);
			break;
		case 2:
			breakdown.loadBreakdown(2);
			break;
		default:
			breakdown.loadBreakdown(0);
			break;
	} // switch		
	} // run
}; // BreakdownRefresher
