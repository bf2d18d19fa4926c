/*
 * Runnable posted by ActivePrefListener that refreshes the main list it reaches through that
 * listener.
 */
package com.zallevia.trafficcounter;

final class ActivePrefRunnable implements Runnable {

	final ActivePrefListener listener;

	ActivePrefRunnable(ActivePrefListener listener) {
		super();
		
		this.listener = listener;
	}

	@Override
	public final void run() {
		
		listener.mainList.refreshList();
	}
}
