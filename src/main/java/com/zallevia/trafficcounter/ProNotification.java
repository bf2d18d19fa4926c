/*
 * Screen that advertises the pro package, with close and market-link buttons wired to separate
 * listeners. The static helpers start it either from an activity or from any context on behalf of
 * a widget; the widget path records a per-widget flag in default preferences so each widget id
 * shows it only once.
 */
package com.zallevia.trafficcounter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;

public class ProNotification extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pro_notification);

        Button close = (Button) findViewById(R.id.btn_close);
        close.setOnClickListener(new ProNotificationCloseListener(this));

        Button open = (Button) findViewById(R.id.btn_open);
        open.setOnClickListener(new MarketLinkListener(this));
    }

    public static void showProNotification(final Activity activity) {
        Intent proIntent = new Intent(activity, ProNotification.class);
        // REORDER_TO_FRONT brings an existing instance of this screen forward instead of stacking
        // another copy.
        proIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(proIntent);
    }

    public static void showProNotificationOnce(Context context, int appWidgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The shown flag is keyed by widget id, so each widget instance triggers the notice once;
        // a new widget id shows it again.
        if (!prefs.getBoolean("wdg4x1_pronoti_shown_" + appWidgetId, false)) {
            Intent proIntent = new Intent(context, ProNotification.class);
            // NEW_TASK is needed because the caller's context may not be an activity.
            proIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(proIntent);
            prefs.edit().putBoolean("wdg4x1_pronoti_shown_" + appWidgetId, true).commit();
        }
    }
}
