/*
 * A broadcast receiver that keeps the AppTraffic screen it was built for and, on any broadcast it
 * gets, hands that screen to AppTraffic.loadApps.
 */
package com.zallevia.trafficcounter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the app list when the refresh button is pressed.
 */
final class AppRefreshReceiver extends BroadcastReceiver {

	final AppTraffic traffic;

	AppRefreshReceiver(AppTraffic traffic) {
		this.traffic = traffic;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		AppTraffic.loadApps(traffic);
	}
}
