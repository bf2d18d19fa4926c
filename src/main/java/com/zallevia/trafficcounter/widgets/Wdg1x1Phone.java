/*
 * Draws a 1x1 home-screen widget showing one counter type's total together with its outgoing and
 * incoming parts. Settings are read from the default SharedPreferences under keys prefixed with
 * the widget id, which Wdg1x1PhoneConf writes. A config-return broadcast redraws the named widget,
 * and an UPDATE_COUNT broadcast redraws only widgets whose stored type matches. onUpdate reads the
 * TrafficBuffer values per direction, formats them by type, and pushes RemoteViews. A widget
 * without a stored type opens the configuration activity instead of being drawn.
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
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.counter.TrafficBuffer;
import com.zallevia.trafficcounter.extra.FormatUtil;

import java.util.ArrayList;

/**
 * Shows the total, outgoing and incoming count of one counter type.
 *
 */
public class Wdg1x1Phone extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Sent by Wdg1x1PhoneConf once its settings are committed; redraws just that id, which is
        // 0 if the extra is missing.
        if (intent.getAction().equals("com.zallevia.trafficcounter.PHONE_CONF_RETURN")) {
            int intentWidgetId = intent.getIntExtra("widget_id", 0);
            this.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{intentWidgetId});
        }

        if (intent.getAction().equals("com.zallevia.trafficcounter.UPDATE_COUNT")) {

            // The counter type that changed; code 0 is used when upd_type is missing.
            CounterType updateType = CounterType.fromCode(intent.getIntExtra("upd_type", 0));

            ComponentName thisWidget = new ComponentName(context, this.getClass());
            int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Collects the widgets whose stored _wdg_type equals the updated type's code.
            // Unconfigured widgets read -1 and are left out. Example: with widgets 3 (WIFI) and 4
            // (CALL), a CALL update keeps [4].
            ArrayList<Integer> filteredWidgetIds = new ArrayList<Integer>();
            for (int currentWidgetId : allWidgetIds) {
                int currentCounterType = sharedPreferences.getInt(currentWidgetId + "_wdg_type", -1);
                if (currentCounterType == updateType.getCode()) {
                    filteredWidgetIds.add(Integer.valueOf(currentWidgetId));
                }
            }

            // Copies into the int[] that onUpdate expects. An empty array simply makes the loop
            // below run zero times.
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

        // A null context skips all drawing. There is no length check on the ids here, because an
        // empty array just leaves the loop idle.
        if (context != null) {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            TrafficBuffer trafficBuffer = new TrafficBuffer(context);

            // Perform this loop procedure for each App Widget that belongs to this provider
            for (int appWidgetId : appWidgetIds) {

                // A widget counts as configured only once its type key exists. Otherwise the
                // configuration activity is started, and this repeats on each update until a type
                // is saved.
                if (!sharedPreferences.contains(appWidgetId + "_wdg_type")) {
                    Wdg1x1PhoneConf.startConf(context, appWidgetId);
                } else {
                    // Keys must match Wdg1x1PhoneConf's exactly, including the color key without
                    // an underscore. The defaults are white text and a visible background.
                    int type = sharedPreferences.getInt(appWidgetId + "_wdg_type", -1);
                    int color = sharedPreferences.getInt(appWidgetId + "wdg_color", Color.parseColor("#FFFFFF"));
                    boolean showBg = sharedPreferences.getBoolean(appWidgetId + "_wdg_bg", true);

                    // The type code, with -1 if the key is missing, is turned into a CounterType
                    // that selects the formatting branch below.
                    CounterType counterType = CounterType.fromCode(type);
                    String wdgDescr = FormatUtil.getTypeName(counterType);
                    String wdgUnit = " " + FormatUtil.getUnitName(counterType);
                    String wdgTotal;
                    String wdgOutgoing;
                    String wdgIncoming;
                    long incomingValue;
                    long outgoingValue;

                    long total;
                    switch (counterType) {
                    case CELL:
                    case WIFI:
                        // The buffered array is indexed by the Direction codes, and the total is
                        // the plain sum of incoming and outgoing. All three values are formatted
                        // by FormatUtil.formatMegabytes.
                        long[] dataValues = trafficBuffer.getBufferedValues(counterType);
                        incomingValue = dataValues[Direction.INCOMING.getCode()];
                        outgoingValue = dataValues[Direction.OUTGOING.getCode()];
                        total = incomingValue + outgoingValue;

                        wdgTotal = FormatUtil.formatMegabytes(total);
                        wdgOutgoing = FormatUtil.formatMegabytes(outgoingValue);
                        wdgIncoming = FormatUtil.formatMegabytes(incomingValue);
                        break;
                    case SMS:
                        long[] smsValues = trafficBuffer.getBufferedValues(counterType);
                        incomingValue = smsValues[Direction.INCOMING.getCode()];
                        outgoingValue = smsValues[Direction.OUTGOING.getCode()];
                        total = incomingValue + outgoingValue;

                        // SMS values are plain counts shown without a unit.
                        wdgTotal = total + "";
                        wdgOutgoing = outgoingValue + "";
                        wdgIncoming = incomingValue + "";
                        wdgUnit = "";
                        break;
                    case CALL:
                        long[] callValues = trafficBuffer.getBufferedValues(counterType);
                        // Each direction is truncated to whole minutes before summing. For
                        // example, 90 seconds in and 90 seconds out show 1 and 1 with a total of
                        // 2, even though 180 seconds is 3 minutes.
                        incomingValue = callValues[Direction.INCOMING.getCode()] / 60;
                        outgoingValue = callValues[Direction.OUTGOING.getCode()] / 60;
                        total = incomingValue + outgoingValue;

                        wdgTotal = total + "";
                        wdgOutgoing = outgoingValue + "";
                        wdgIncoming = incomingValue + "";
                        break;
                    // For a type outside the four handled ones, all three fields show "Error",
                    // followed by that type's unit.
                    default:
                        wdgTotal = "Error";
                        wdgOutgoing = "Error";
                        wdgIncoming = "Error";
                        break;
                    }
                    wdgTotal += wdgUnit;
                    // The outgoing value goes on the first line and the incoming value on the
                    // second, each with the unit. For SMS with 3 out and 5 in this gives total "8"
                    // and up/down "3\n5".
                    String wdgUpDown = wdgOutgoing + wdgUnit + "\n" + wdgIncoming + wdgUnit;


                    RemoteViews views = new RemoteViews(context.getPackageName(),
                            R.layout.lay_wdg1x1_phone);

                    views.setTextViewText(R.id.txt_descr, wdgDescr);
                    views.setTextColor(R.id.txt_descr, color);

                    views.setTextViewText(R.id.txt_total, wdgTotal);
                    views.setTextColor(R.id.txt_total, color);

                    views.setTextViewText(R.id.txt_updown, wdgUpDown);
                    views.setTextColor(R.id.txt_updown, color);
                    views.setTextColor(R.id.txt_descr_updown, color);

                    // symbol
                    views.setImageViewBitmap(R.id.img_icon, SymbolBitmapCache.getSymbolBitmap(context, appWidgetId, counterType, color));

                    // INVISIBLE hides the background while keeping its layout space.
                    int showBgInt = showBg ? View.VISIBLE : View.INVISIBLE;
                    views.setViewVisibility(R.id.lay_wdg1x1_bg, showBgInt);

                    Intent intent = new Intent(context, MainTabs.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Request code 0 with the same intent makes all widgets share one
                    // PendingIntent that opens MainTabs; FLAG_UPDATE_CURRENT refreshes it.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.lay_wdg1x1_all, pendingIntent);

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

        for (int i = 0; i < N; i++) {
            // Removing the type key is what makes onUpdate treat an id as unconfigured. The symbol
            // bitmap cached for the id is also deleted, and one commit after the loop writes every
            // removal.
            editor.remove(appWidgetIds[i] + "_wdg_type");

            SymbolBitmapCache.deleteSymbolBitmap(context, appWidgetIds[i]);

            String logMessage = "Wdg1x1: deleted " + appWidgetIds[i];
        }
        editor.commit();
    }

}
