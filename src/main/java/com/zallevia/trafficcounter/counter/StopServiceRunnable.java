/*
 * When run on the service's handler, stops the service that belongs to the given startup task.
 */
package com.zallevia.trafficcounter.counter;

final class StopServiceRunnable implements Runnable {
	final StartupCountTask task;

	StopServiceRunnable(StartupCountTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.service.stopSelf();
	}
}
