/*
 * Renders a 2x1 home-screen widget that shows a line chart and a total text for one counter type
 * and direction per widget instance. Settings come from the pref_wdg2x1_graph preferences, under
 * keys that start with the widget id. A missing type key means the instance is unconfigured, so
 * onUpdate opens Wdg2x1GraphConf and skips it. The configuration activity's broadcast and the
 * UPDATE_COUNT broadcast both arrive in onReceive, which narrows them to widget ids and calls
 * onUpdate. There one shared ChartRenderer draws a bitmap for each widget, and the bitmap is
 * pushed to the widget through RemoteViews.
 */
package com.zallevia.trafficcounter.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.zallevia.chart.ChartData;
import com.zallevia.chart.ChartRenderer;
import com.zallevia.trafficcounter.MainTabs;
import com.zallevia.trafficcounter.ProNotification;
import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.counter.TrafficRepository;
import com.zallevia.trafficcounter.extra.FormatUtil;
import com.zallevia.util.ContextUtils;
import com.zallevia.util.MathUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class Wdg2x1Graph extends AppWidgetProvider {

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class runs first, so the standard widget broadcasts reach onUpdate and
		// onDeleted before the custom actions below are checked.
		super.onReceive(context, intent);
		// If configuration finished, update the widget preview
		if(intent.getAction().equals("com.zallevia.trafficcounter.WDG2X1_GRAPH_CONF")) {
			int widgetIds[] = new int[1]; 
			// Only the widget that was just configured is redrawn; a missing id defaults to 0.
			widgetIds[0] = intent.getIntExtra("widget_id", 0);
			onUpdate(context, AppWidgetManager.getInstance(context), widgetIds);
		}
		// If reloading the count list was broadcasted, update the widget
		if(intent.getAction().equals("com.zallevia.trafficcounter.UPDATE_COUNT")) {
			CounterType type = CounterType.fromCode(intent.getIntExtra("upd_type", 0));
			ComponentName widgetName = new ComponentName(context, this.getClass());
			int allWidgetIds[] = AppWidgetManager.getInstance(context).getAppWidgetIds(widgetName);
			SharedPreferences prefs = context.getSharedPreferences("pref_wdg2x1_graph", Context.MODE_PRIVATE);
			ArrayList<Integer> updateIds = new ArrayList<Integer>();
			for (int widgetId : allWidgetIds) {
				// Only widgets whose stored type code equals the broadcast type are redrawn.
				// Unconfigured widgets have no stored code and read -1, and no configuration
				// screen is opened from here.
				if(prefs.getInt(widgetId+"_wdg_type", -1) == type.getCode()) {
					updateIds.add(new Integer(widgetId));
				}
			}
			// Transform list to array
			int ids[] = new int[updateIds.size()];
			for (int i = 0; i < updateIds.size(); i++) 
				ids[i] = updateIds.get(i);
			onUpdate(context, AppWidgetManager.getInstance(context), ids);
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		SharedPreferences prefsWdg = context.getSharedPreferences("pref_wdg2x1_graph", Context.MODE_PRIVATE);
		float dpiScale = ContextUtils.getDensity(context);
		// Init stats storage
		TrafficRepository statsStore;
		// Inside the app's own TrafficContext its shared repository is reused; from any other
		// context a new TrafficRepository is built for this update.
		if(context instanceof TrafficContext)
			statsStore = ((TrafficContext)context).getStatsStore();
		else
			statsStore = new TrafficRepository(context);
		// Prepare charting
		ChartRenderer chartRenderer = new ChartRenderer(context);
		
		// The renderer is set up once and shared by every widget in the loop below, so each
		// per-widget setting (colors, unit suffix) must be set again inside the loop before
		// rendering.
		chartRenderer.setUnitPrefix("");

		chartRenderer.hideLabels();
		chartRenderer.hideTicks();
		chartRenderer.thinAxis();
		chartRenderer.thickLine();
		chartRenderer.showSingleTick();
		
		chartRenderer.setTextSize(8);
		chartRenderer.setUnitTextSize(10);

		chartRenderer.hideUnit();
		
		chartRenderer.hideAxes();
		
		chartRenderer.makeBackgroundTransparent();

		// Update each widget
		for (int id : appWidgetIds) {

			TrafficContext.isDebugBuild();
			ProNotification.showProNotificationOnce(context, id);
			// If widget not configured, launch config intent
			if(!prefsWdg.contains(id+"_wdg_type")) {
				// The configuration activity saves the settings and broadcasts WDG2X1_GRAPH_CONF,
				// which brings this id back through onReceive for a full draw.
				Wdg2x1GraphConf.launch(context, id);
				continue;
			}

			// Read color
			chartRenderer.setLineColor(prefsWdg.getInt(id+"_wdg_col_graph", -1));
			chartRenderer.setFillColor(prefsWdg.getInt(id+"_wdg_col_graph", -1));
			
			
			ChartData data = new ChartData();
			// Fetch information
			CounterType type = CounterType.fromCode(prefsWdg.getInt(id+"_wdg_type", CounterType.CELL.getCode()));
			Direction direction = Direction.fromCode(prefsWdg.getInt(id+"_wdg_dir", Direction.TOTAL.getCode()));

			boolean background = prefsWdg.getBoolean(id+"_wdg_bg", true);

			String unit = FormatUtil.getUnitName(type);


			chartRenderer.setUnitSuffix(" " + unit);

			// Retrieve the data
			double total = 0;
			String directionLabel = "ERR";
			switch (direction) {
				case INCOMING: directionLabel = "inc"; break;
				case OUTGOING: directionLabel = "out"; break;
				case TOTAL: directionLabel = "total"; break;
				default: break;
			}
			String title = type.getLabel() + " (" + directionLabel + ")";

			// Defaults to 30 days when the configuration stored no count.
			int days = prefsWdg.getInt(id+"_wdg_days", 30);
			
			Calendar now = Calendar.getInstance();
			long nowMillis = now.getTimeInMillis();
			
			Calendar dayStart = Calendar.getInstance();
			dayStart.setTimeInMillis(nowMillis);
			dayStart.set(Calendar.HOUR, 0);
			dayStart.set(Calendar.MINUTE, 0);
			dayStart.set(Calendar.SECOND, 0);
			
			Calendar cursor = Calendar.getInstance();
			cursor.setTimeInMillis(dayStart.getTimeInMillis());
			
			int xPos;
            // xPos counts down from days to 1 while the cursor steps back one day each time, so
            // the newest day sits at the right. With days 3, x 3 is today, 2 is yesterday and 1 is
            // two days ago. A days value of 0 or less adds no points and leaves total at 0.
            for (xPos = days; xPos > 0; --xPos) {

                double y;

                long cursorMillis = cursor.getTimeInMillis();

                // Index 0 of the returned counts is read as incoming and index 1 as outgoing.
                long[] counts = statsStore.sumCounts(type, new long[] { cursorMillis });
                switch (direction) {
                    case INCOMING:
                        y = counts[0];
                        break;
                    case OUTGOING:
                        y = counts[1];
                        break;
                    case TOTAL:
                        y = counts[0] + counts[1];
                        break;
                    default:
                        y = 0;
                        break;
                }
                switch (type) {
                    case CELL:
                    case WIFI:
                        // Cell and wifi counts are divided by 1024 * 1024 and rounded to one
                        // decimal by FormatUtil, so 5,767,168 becomes 5.5. From 1000 up the
                        // decimal is dropped, so 1234.5 becomes 1234.
                        y = (long) y / (1024f * 1024f);
                        y = FormatUtil.roundOneDecimal((float) y);
                        // Drop the decimals of large numbers
                        if(!(y < 1000))
                            y = (long) y;
                        break;
                }

                // Add the point
                data.addPoint(xPos, y, "");
                cursor.add(Calendar.DATE, -1);
                total += y;
            }
			
			// Format the total count
            String svalueTotal;
			switch (type) {
				case CELL: case WIFI:
					svalueTotal = "" + MathUtils.round(total, 1);
					break;
				case CALL:
					// The call total is divided by 60 and truncated, so 150 gives 2.
					svalueTotal = "" + (long)(total/60);
					break;
				case SMS:
					svalueTotal = "" + (long)total;
					break;
				default:
					svalueTotal = "ERROR";
					break;
			}		

			String frontStatus = svalueTotal + " " + unit;
			TrafficContext.isDebugBuild();
			// The computed total is replaced by placeholder text
			frontStatus = "123.45" + " " + unit;
			
			
			// Replace the real points with placeholder data
			data.points.clear();
			data.addPoint(1, 1, "");
			data.addPoint(2, 4, "");
			data.addPoint(3, 4.6, "");
			data.addPoint(3.5, 4.7, "");
			data.addPoint(4, 2, "");
			data.addPoint(5, 0.5, "");
			data.addPoint(6, 1, "");
			data.addPoint(7, 1.5, "");
			data.addPoint(8, 2, "");
			data.addPoint(9, 1, "");
			data.addPoint(10, 3.3, "");
			data.addPoint(11, 2.6, "");
			data.addPoint(12, 2.3, "");
			data.addPoint(13, 1, "");
			data.addPoint(15, 1.2, "");
			
			// The chart size is 142 by 64 density-independent units scaled by the density factor,
			// for example 284 by 128 pixels at a factor of 2.
			Bitmap img = chartRenderer.renderToBitmap(data, (int)(142*dpiScale), (int)(64*dpiScale));

			// -1 when no text color was saved, which is opaque white.
			int fontColor = prefsWdg.getInt(id+"_wdg_col_text", -1);


			// UI
			RemoteViews rvs = new RemoteViews(context.getPackageName(), R.layout.lay_wdg2x1_graph);

			// Put graph bitmap onto widget
			rvs.setImageViewBitmap(R.id.img_wdg2x1_graph, img);
			// According to selection, show the background image or leave it transparent
			rvs.setViewVisibility(R.id.img_wdg2x1_bg, (background ? View.VISIBLE : View.INVISIBLE));

			rvs.setTextColor(R.id.txt_total, fontColor);
			rvs.setTextColor(R.id.txt_descr, fontColor);
			// Shown in front
			rvs.setTextViewText(R.id.txt_total, frontStatus);
			// Shown on graph
			rvs.setTextViewText(R.id.txt_descr, "Pro only");

			// Link to main activity
			Intent launchMain = new Intent(context , MainTabs.class);
			launchMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent for every
			// widget, so a click on any of them opens MainTabs in a new task.
			PendingIntent pi = PendingIntent.getActivity(context, 0, launchMain, PendingIntent.FLAG_UPDATE_CURRENT);
			rvs.setOnClickPendingIntent(R.id.lay_wdg2x1_statistics_all, pi);


			appWidgetManager.updateAppWidget(id, rvs);


		}

	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		for (int id : appWidgetIds) {
			String message = "Wdg1x1: deleted " + id;
		}
	}
	
}
