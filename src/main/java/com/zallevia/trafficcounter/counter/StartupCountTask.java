/*
 * Runs the service's startup pass off the main thread. It counts incoming and outgoing traffic for
 * cell and then for wifi, checking each type's timespan right after that type's counts. It then
 * sends an update broadcast and runs a limit check for both types. SMS and call imports follow
 * unless their "<code>_active" preference is false. Finally it posts a StopServiceRunnable on the
 * service's handler, so the service stops itself 1.5 seconds later.
 */
package com.zallevia.trafficcounter.counter;

import android.os.AsyncTask;

import com.zallevia.trafficcounter.TrafficContext;

final class StartupCountTask extends AsyncTask {
	final UpdateService service;

	StartupCountTask(UpdateService service) {
		this.service = service;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		TrafficCounter trafficCounter = new TrafficCounter(service.context);
		trafficCounter.countTraffic(CounterType.CELL, Direction.INCOMING);
		trafficCounter.countTraffic(CounterType.CELL, Direction.OUTGOING);
		service.checkTimespanChanged(CounterType.CELL);
		trafficCounter.countTraffic(CounterType.WIFI, Direction.INCOMING);
		trafficCounter.countTraffic(CounterType.WIFI, Direction.OUTGOING);
		service.checkTimespanChanged(CounterType.WIFI);
		CounterStore.sendUpdateBroadcast(CounterType.CELL, service.context);
		CounterStore.sendUpdateBroadcast(CounterType.WIFI, service.context);
		service.limitChecker.checkLimit(service.context, CounterType.CELL);
		service.limitChecker.checkLimit(service.context, CounterType.WIFI);
		// Both import flags default to true, so the import runs when the preference was never
		// written.
		if (service.prefs.getBoolean(
				CounterType.SMS.getCode() + "_active", true)) {
			service.importSms();
		}
		if (service.prefs.getBoolean(
				CounterType.CALL.getCode() + "_active", true)) {
			service.importCalls();
		}
		if (service.prefs.getBoolean("noti_info", false) == true) {
			TrafficContext.isDebugBuild();
		}
		// stop the service shortly after the work is done
		service.handler.postDelayed(new StopServiceRunnable(this), 1500);
		return null;
	}
}
