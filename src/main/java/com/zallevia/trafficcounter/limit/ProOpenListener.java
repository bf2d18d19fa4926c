package com.zallevia.trafficcounter.limit;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class ProOpenListener implements View.OnClickListener {

	final ProLimitNotification notification;

	ProOpenListener(ProLimitNotification notification) {
		this.notification = notification;
	}

	@Override
	public final void onClick(View v) {
		// Opens the store listing for this package id through a market: URI with ACTION_VIEW.
		// "unique_data" holds the current time.
		String proName = "com.zallevia.tcpro";
		Uri uri = Uri.parse
			("market://details?id="+proName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.putExtra("unique_data", System.currentTimeMillis());
		notification.startActivity(intent);
	}

}
