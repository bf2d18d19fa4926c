/*
 * Runnable that starts the app traffic load by calling AppTraffic.loadApps for its stored screen.
 */
package com.zallevia.trafficcounter;

final class AppTrafficRunnable implements Runnable {

	final AppTraffic traffic;
	
	AppTrafficRunnable(AppTraffic traffic) {
		super();
		
		this.traffic = traffic;
	}

	@Override
	public final void run() { AppTraffic.loadApps(traffic); }
}
