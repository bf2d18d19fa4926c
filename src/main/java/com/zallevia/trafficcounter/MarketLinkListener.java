/*
 * Click handler that fires an ACTION_VIEW intent for a fixed market details URI from the
 * notification screen.
 */
package com.zallevia.trafficcounter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class MarketLinkListener implements View.OnClickListener {

	final ProNotification notification;

	MarketLinkListener(ProNotification notification) {
		super();
		this.notification = notification;
	}

	@Override
	public final void onClick(View v) {
        
        Uri uri = Uri.parse("market://details?id=com.zallevia.tcpro");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The current time as an extra makes each intent's extras differ from the previous one.
        intent.putExtra("unique_data", System.currentTimeMillis());
        notification.startActivity(intent);
    }
}
