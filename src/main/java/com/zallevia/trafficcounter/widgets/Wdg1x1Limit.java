/*
 * Draws a 1x1 home-screen widget that shows how much of a configured limit one counter type has
 * used. Each widget's settings live in the default SharedPreferences under keys that start with
 * its widget id, and Wdg1x1LimitConf writes them. A config-return broadcast redraws only the
 * widget it names, and an UPDATE_COUNT broadcast redraws only the widgets whose stored type
 * matches the updated counter. onUpdate looks up the LimitItem for the stored type, derives a
 * percentage and a total, and pushes RemoteViews to AppWidgetManager. A widget with no stored type
 * launches the configuration activity instead of being drawn.
 */
package com.zallevia.trafficcounter.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.zallevia.trafficcounter.MainTabs;
import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.TrafficBuffer;
import com.zallevia.trafficcounter.extra.FormatUtil;
import com.zallevia.trafficcounter.limit.LimitHandler;
import com.zallevia.trafficcounter.limit.LimitItem;

import java.util.ArrayList;

/**
 * Gives information about the traffic usage of a limit
 *
 */
public class Wdg1x1Limit extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Wdg1x1LimitConf sends this after committing its settings, so only that one widget is
        // redrawn; the id defaults to 0 when the extra is absent.
        if (intent.getAction().equals("com.zallevia.trafficcounter.WDG1x1_LIMIT_CONF_RETURN")) {
            int intentWidgetId = intent.getIntExtra("widget_id", 0);
            this.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{intentWidgetId});
        }

        if (intent.getAction().equals("com.zallevia.trafficcounter.UPDATE_COUNT")) {

            // The counter type that changed; code 0 is used when the broadcast carries no upd_type
            // extra.
            CounterType updateType = CounterType.fromCode(intent.getIntExtra("upd_type", 0));

            ComponentName thisWidget = new ComponentName(context, this.getClass());
            int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Keeps only the widgets whose stored type code equals the updated type, so the others
            // are not redrawn. An unconfigured widget reads -1 here and is skipped. Example:
            // widget 5 stores CELL and widget 7 stores SMS, so an SMS update leaves [7].
            ArrayList<Integer> filteredWidgetIds = new ArrayList<>();
            for (int currentWidgetId : allWidgetIds) {
                int currentCounterType = sharedPreferences.getInt(currentWidgetId + "_wdg1x1_limit_type", -1);

                if (currentCounterType == updateType.getCode()) {
                    filteredWidgetIds.add(Integer.valueOf(currentWidgetId));
                }
            }

            // onUpdate takes an int[], so the boxed list is copied into a primitive array, which
            // may be empty.
            int[] filteredWidgetIdsArr = new int[filteredWidgetIds.size()];
            for (int i = 0; i < filteredWidgetIds.size(); i++) {
                filteredWidgetIdsArr[i] = filteredWidgetIds.get(i);
            }
            this.onUpdate(context, AppWidgetManager.getInstance(context), filteredWidgetIdsArr);
        }
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // An empty id array, which a filtered UPDATE_COUNT with no match can produce, skips
        // creating the buffer and handler altogether.
        if (appWidgetIds.length > 0) {
            TrafficBuffer trafficBuffer = new TrafficBuffer(context);
            LimitHandler limitHandler = new LimitHandler(context);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Perform this loop procedure for each App Widget that belongs to this provider
            for (int appWidgetId : appWidgetIds) {

                // The presence of the type key marks a widget as configured. Without it the
                // configuration activity is started and nothing is drawn, and this happens again
                // on every update until the activity saves a type.
                if (!sharedPreferences.contains(appWidgetId + "_wdg1x1_limit_type")) {
                    Wdg1x1LimitConf.startConf(context, appWidgetId);
                } else {
                    // These keys must match the strings Wdg1x1LimitConf writes character for
                    // character, underscores included. The defaults are white text, background and
                    // progress bar shown, and CALL as the type.
                    int color = sharedPreferences.getInt(appWidgetId + "wdg1x1_limit_color", Color.parseColor("#FFFFFF"));
                    boolean showBg = sharedPreferences.getBoolean(appWidgetId + "__wdg1x1_limit_bg", true);
                    boolean showProgBar = sharedPreferences.getBoolean(appWidgetId + "_wdg1x1_limit_prog_bar", true);
                    CounterType wdgType = CounterType.fromCode(sharedPreferences.getInt(appWidgetId + "_wdg1x1_limit_type", CounterType.CALL.getCode()));
                    String wdgUnit = " " + FormatUtil.getUnitName(wdgType);
                    String wdgDescr = "Error";
                    String wdgTotal = "Error";
                    int percentage = 0;

                    // A null result means no limit exists for this type. The widget then shows the
                    // config text with a percentage of 0.
                    LimitItem limitItem = limitHandler.getLimit(wdgType);


                    if (limitItem != null) {
                        long[] rawData = LimitHandler.getUsage(context, limitItem);

                        // The first element returned by getUsage is divided by the limit in double
                        // and truncated toward zero: 750 of 1000 gives 75, and 1999 of 1000 gives
                        // 199.
                        percentage = (int)(((double)rawData[0] / (double)limitItem.limit) * 100);
                        String logMessage = "Wdg1x1Limit: perc " + percentage + " curr " + rawData[0] + " limitVal " + limitItem.limit + " " + limitItem.counterType;

                        int descrId = sharedPreferences.getInt(appWidgetId + "_wdg1x1_limit_descr", 0);
                        // Description mode comes from the config spinner position. 0 shows the
                        // type name, and 1 shows the percentage capped at 100, so 199 shows as
                        // 100%. Any other value leaves the text "Error".
                        switch (descrId) {
                        case 0:
                            wdgDescr = FormatUtil.getTypeName(wdgType);
                            break;
                        case 1:
                            int percentageCap = percentage > 100 ? 100 : percentage;
                            wdgDescr = percentageCap + "%";
                            break;
                        }


                        switch (wdgType) {
                        case SMS:
                            // The shown total is the first value selectByDirection picks from the
                            // buffered counts for this limit. SMS is a plain count, so the unit
                            // suffix is cleared.
                            long smsTotal = LimitHandler.selectByDirection(trafficBuffer.getBufferedValues(wdgType), limitItem)[0];
                            wdgTotal = smsTotal + "";
                            wdgUnit = "";
                            break;
                        case CALL:
                            long seconds = LimitHandler.selectByDirection(trafficBuffer.getBufferedValues(wdgType), limitItem)[0];
                            // Integer division truncates to whole minutes, so 125 seconds shows as
                            // 2.
                            long callTotal = seconds / 60;
                            wdgTotal = callTotal + "";
                            break;
                        case WIFI:
                        case CELL:
                            long wdgTotalLong = LimitHandler.selectByDirection(trafficBuffer.getBufferedValues(wdgType), limitItem)[0];
                            // WIFI and CELL totals go through FormatUtil.formatMegabytes and keep
                            // the unit suffix.
                            wdgTotal = FormatUtil.formatMegabytes(wdgTotalLong);
                            break;
                        default:
                            wdgTotal = "Config needed!";
                        }
                    } else {
                        wdgTotal = "Config needed!";
                    }

                    // The unit is appended in every branch, including the "Config needed!" text;
                    // for SMS it is empty.
                    wdgTotal += wdgUnit;

                    RemoteViews views = new RemoteViews(context.getPackageName(),
                            R.layout.lay_wdg1x1_limit);

                    views.setTextViewText(R.id.txt_descr, wdgDescr);
                    views.setTextColor(R.id.txt_descr, color);

                    views.setTextViewText(R.id.txt_total, wdgTotal);
                    views.setTextColor(R.id.txt_total, color);


                    // progress bar
                    views.setImageViewBitmap(R.id.img_progress, ProgressBitmapCache.getLimitBitmap(context, percentage));

                    // symbol
                    views.setImageViewBitmap(R.id.img_icon, SymbolBitmapCache.getSymbolBitmap(context, appWidgetId, wdgType, color));

                    // INVISIBLE hides the background but keeps its space. The progress bar uses
                    // GONE, so the layout collapses around it when it is turned off.
                    int showBgInt = showBg ? View.VISIBLE : View.INVISIBLE;
                    views.setViewVisibility(R.id.lay_bg, showBgInt);

                    int showProgBarInt = showProgBar ? View.VISIBLE : View.GONE;
                    views.setViewVisibility(R.id.lay_progress_bar, showProgBarInt);

                    Intent intent = new Intent(context, MainTabs.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Request code 0 and an identical target intent mean every widget shares one
                    // PendingIntent, which FLAG_UPDATE_CURRENT refreshes. NEW_TASK is required
                    // because the activity is started from a context that is not an activity.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.lay_all, pendingIntent);

                    // Instruct the widget manager to update the widget
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        int N = appWidgetIds.length;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        for (int i=0; i<N; i++) {
            // Only the type key is removed, and that is the key onUpdate checks to decide whether
            // a widget is configured. The symbol bitmap cached for the id is deleted as well.
            editor.remove(appWidgetIds[i] + "_wdg1x1_limit_type");

            SymbolBitmapCache.deleteSymbolBitmap(context, appWidgetIds[i]);

            String logMessage = "Wdg1x1: deleted " + appWidgetIds[i];
        }
        // All removals are written synchronously in one commit after the loop.
        editor.commit();
    }

}
