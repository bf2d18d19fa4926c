/*
 * Cancels the app's status bar notification with id 4 through the NotificationManager.
 */
package com.zallevia.trafficcounter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Clears the status bar notification.
 */
public final class NotificationHelper {

	public static void clearNotification(Context context) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean show = prefs.getBoolean("noti_info", false);
	
		if (show) {
			
			TrafficContext.isDebugBuild();
		}
			
		// The cancel runs whatever the "noti_info" preference holds. The preference only decides
		// whether the branch above runs.
		NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// cancel notification
		notiManager.cancel(4);
	}
}
