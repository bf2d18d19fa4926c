/*
 * A broadcast receiver tied to one BillingAct; any broadcast it gets calls loadItems on that
 * screen, whatever the intent's action or extras.
 */
package com.zallevia.trafficcounter.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the billing items when the refresh button is pressed.
 */
final class BillingRefreshReceiver extends BroadcastReceiver {

	final BillingAct billing;

	BillingRefreshReceiver(BillingAct billing) {
		this.billing = billing;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		billing.loadItems();
	}
}
