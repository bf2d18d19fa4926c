/*
 * Click handler that closes the notification screen by finishing its activity.
 */
package com.zallevia.trafficcounter;

import android.view.View;

final class ProNotificationCloseListener implements View.OnClickListener {

	final ProNotification notification;

	ProNotificationCloseListener(ProNotification notification) {
		super();
		this.notification = notification;
	}

	@Override
	public final void onClick(View v) {
        
        notification.finish();
    }
}
