/*
 * When the close button is clicked, finishes the notice activity it was given.
 */
package com.zallevia.trafficcounter.limit;

import android.view.View;

final class ProCloseListener implements View.OnClickListener {

	final ProLimitNotification notification;

	ProCloseListener(ProLimitNotification notification) {
		this.notification = notification;
	}

	@Override
	public final void onClick(View v) {
		notification.finish();
	}

}
