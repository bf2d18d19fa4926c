/*
 * Draws a 4x1 widget with one total line and one two-line breakdown for each of the cell, wifi,
 * call and SMS counts. All of these are set to fixed "Pro only!" text, with an optional background
 * and a click that opens MainTabs. Configuration is detected by the id_wdg4x1_bg key in the
 * default shared preferences. A missing key opens Wdg4x1PhoneConf, but the widget is still drawn,
 * with the background shown. Both custom broadcasts received in onReceive end in onUpdate.
 */
package com.zallevia.trafficcounter.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.zallevia.trafficcounter.MainTabs;
import com.zallevia.trafficcounter.ProNotification;
import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.TrafficBuffer;

public class Wdg4x1Phone extends AppWidgetProvider {

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// If configuration finished, update the widget preview
		if(intent.getAction().equals("com.zallevia.trafficcounter.PHONE_CONF_RETURN_WDG4x1")) {
			int widgetIds[] = new int[1]; 
			// A missing id gives -1, which is passed on to onUpdate unchanged.
			widgetIds[0] = intent.getIntExtra("widget_id", -1);
			onUpdate(context, AppWidgetManager.getInstance(context), widgetIds);
		}
		// If reloading the count list was broadcasted, update the widget
		if(intent.getAction().equals("com.zallevia.trafficcounter.UPDATE_COUNT")) {
			CounterType type = CounterType.fromCode(intent.getIntExtra("upd_type", 0));
			ComponentName widgetName = new ComponentName(context, this.getClass());
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			// Every instance is redrawn, whatever counter type the broadcast named.
			int allWidgetIds[] = widgetManager.getAppWidgetIds(widgetName);
			onUpdate(context, widgetManager, allWidgetIds);
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		// Access repos
		TrafficBuffer buffer = new TrafficBuffer(context);
		
		SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(context);
		
		// All widgets, if any, should trigger the main activity if clicked
		Intent i = new Intent(context, MainTabs.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// One PendingIntent, created before the loop, is attached to every widget instance.
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		// Update each widget
		for (int id : appWidgetIds) {

			TrafficContext.isDebugBuild();
			ProNotification.showProNotificationOnce(context, id);
			// Starts as true, so an unconfigured widget is drawn with its background until a
			// setting is saved.
			boolean useBg = true;
			// If widget not configured, launch config intent
			if(!shp.contains(id+"_wdg4x1_bg")) {
				String message = "Wdg4x1: widget " + id + " not configured";
				Wdg4x1PhoneConf.launch(context, id);
			}
			else {
				useBg = shp.getBoolean(id+"_wdg4x1_bg", true);
			}
			
			// UI
			
			RemoteViews rvs = new RemoteViews(context.getPackageName(), R.layout.lay_wdg4x1_phone);
			
			// Set all info for each count type
			for (CounterType cType : new CounterType[]{CounterType.CELL,CounterType.WIFI,CounterType.CALL,CounterType.SMS}) {
				int totalLayId = 0;
				TrafficContext.isDebugBuild();
				int updownLayId;
				switch (cType) {
				
					case CELL: totalLayId = R.id.txt_wdg4x1_cell_total; 
					updownLayId = R.id.txt_wdg4x1_cell_updown; 
					break;
					case WIFI: totalLayId = R.id.txt_wdg4x1_wifi_total; 
					updownLayId = R.id.txt_wdg4x1_wifi_updown;
					break;
					case CALL: totalLayId = R.id.txt_wdg4x1_call_total; 
					updownLayId = R.id.txt_wdg4x1_call_updown; 
					break;
					case SMS: totalLayId = R.id.txt_wdg4x1_sms_total; 
					updownLayId = R.id.txt_wdg4x1_sms_updown; 
					break;
					default: updownLayId = 0; break;
				}
				// A zero id from the default branch skips that type instead of writing to a view
				// id of 0.
				if(totalLayId == 0 || updownLayId == 0)
					continue;
				String value = "Pro only!";
				String valueNoUnit = "";
				rvs.setTextViewText(totalLayId, value + " " + valueNoUnit);
					
				String valueDownNoUnit = ""; 
				String valueUpNoUnit = "";
				// The breakdown view gets two lines, the first followed by the down value and the
				// second by the up value. Both values are empty here, so only the label text
				// shows.
				rvs.setTextViewText(updownLayId, value + " " + valueDownNoUnit + "\n" + "Pro only!" + " " + valueUpNoUnit);
				// Background
				rvs.setViewVisibility(R.id.lay_wdg4x1_bg, (useBg ? View.VISIBLE : View.GONE));
			}
			// On click launch main activity
			rvs.setOnClickPendingIntent(R.id.lay_wdg4x1_all, pi);
			appWidgetManager.updateAppWidget(id, rvs);
		}
	}
	
}
