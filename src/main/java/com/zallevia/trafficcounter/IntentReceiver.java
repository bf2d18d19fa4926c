/*
 * Turns system and app broadcasts into counting, update-scheduling, notification and backup work;
 * each branch below compares the action string independently and does nothing for unmatched
 * actions. Network transitions and shutdown make TrafficCounter sample both directions for the
 * affected counter type. Boot, call-idle, SMS and timed update broadcasts start or reschedule
 * UpdateService. A pair of backup actions hands data from the base package to the pro package: the
 * base package exports on request, and the pro package imports once the export timestamp is
 * announced.
 */
package com.zallevia.trafficcounter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zallevia.trafficcounter.counter.BackupService;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.counter.TrafficCounter;
import com.zallevia.trafficcounter.counter.UpdateService;

/**
 * Receives broadcasts
 */
public class IntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Boot reschedules updates, with 5000 passed in the same delay slot that receives
            // intervalMillis in the UPDATE_RUN branch.
            UpdateService.scheduleUpdate(context, true, 5000);

            NotificationHelper.clearNotification(context);
        }
        if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
            // Shutdown samples every direction of both data counters so traffic accumulated since
            // the last update is stored before power-off.
            TrafficCounter trafficCounter = new TrafficCounter(context);
            trafficCounter.countTraffic(CounterType.CELL, Direction.INCOMING);
            trafficCounter.countTraffic(CounterType.CELL, Direction.OUTGOING);

            trafficCounter.countTraffic(CounterType.WIFI, Direction.INCOMING);
            trafficCounter.countTraffic(CounterType.WIFI, Direction.OUTGOING);
        }
        if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String msg = "IR: call state: " + tm.getCallState();

            // Only the idle state, such as after a call ends, triggers an update; ringing and
            // off-hook states fall through with no action.
            switch (tm.getCallState()) {
                // Phone is idle
                case TelephonyManager.CALL_STATE_IDLE:
                    UpdateService.startUpdateService(context, false, false);
                    break;
            }
        }

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo eventInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            // A connectivity broadcast without network info is ignored, and since this returns
            // from onReceive, none of the later checks run for it.
            if (eventInfo == null) {
                return;
            }
            String msg = "IR: connection " + eventInfo.getTypeName() +
                    " state " + eventInfo.getDetailedState().name();
            CounterType type = null;
            // All mobile subtypes map to the CELL counter and WIMAX is counted with WIFI; any
            // other network type leaves type null and nothing is counted.
            switch (eventInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    type = CounterType.CELL;
                    break;

                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    type = CounterType.WIFI;
                    break;
            }
            if (type != null) {
                // Sampling at each state change splits traffic at the moment an interface connects
                // or disconnects.
                TrafficCounter trafficCounter = new TrafficCounter(context);
                trafficCounter.countTraffic(type, Direction.INCOMING);
                trafficCounter.countTraffic(type, Direction.OUTGOING);
            }
        }

        if (intent.getAction().equals("com.zallevia.trafficcounter.UPDATE_COUNT")) {
            NotificationHelper.clearNotification(context);
        }

        // Receives update intent
        if (intent.getAction().equals("com.zallevia.trafficcounter.UPDATE_RUN")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int id = intent.getIntExtra("id_alarm", -1);
            // The defaults differ (-1 for a missing extra, -2 for a missing preference), so an
            // alarm without an id never matches an unsaved id.
            int savedId = prefs.getInt("alarm_id_interval", -2);

            // Only the alarm whose id is currently saved is acted on, so a stale alarm does not
            // start an extra update or reschedule another chain.
            if (id == savedId) {
                String intervalString = prefs.getString("update_interval", "10");
                // The interval preference is a string of minutes and must parse as an integer; the
                // default "10" gives 10 * 60 * 1000 = 600000 ms.
                long intervalMillis = Integer.valueOf(intervalString) * 60L * 1000L;
                boolean forceLimit = intent.getBooleanExtra("boot", false);
                UpdateService.startUpdateService(context, forceLimit, false);
                // Each run schedules the next, so updates continue only as long as this branch
                // keeps matching the saved id.
                UpdateService.scheduleUpdate(context, false, intervalMillis);
            } else {
                Log.e("TC", "IR: update intent, wrong id: " + id);
            }
        }
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            UpdateService.startUpdateService(context, false, false);
        }

        if (intent.getAction().equals("com.zallevia.tcbackup.BACKUP_DO")) {
            // This is the request to backup: only original reacts to this
            if (intent.getStringExtra("pkg").equals("com.zallevia.tcpro")) {
                // Export starts only when the request names the pro package and this receiver runs
                // inside the base package.
                if (context.getPackageName().equals("com.zallevia.trafficcounter")) {
                    String msg = "IntentReceiver: start backup on " + context.getPackageName();
                    BackupService.requestExport(context, System.currentTimeMillis());
                }
            }
        }
        if (intent.getAction().equals("com.zallevia.tcbackup.SERVICE_DONE")) {
            String packageSrc = intent.getStringExtra("serv_pkgname");
            String packageTarget = context.getPackageName();
            long tsExport = intent.getLongExtra("ts_exp", 0);

            // Import needs a positive export timestamp (0 means the extra was absent), a
            // base-package source and a pro-package receiver, so the base package never imports
            // its own export.
            if ((tsExport > 0) &&
                    (packageSrc.equals("com.zallevia.trafficcounter")) &&
                    (packageTarget.equals("com.zallevia.tcpro"))) {
                String msg = "IntentReceiver: start import on " + context.getPackageName();
                BackupService.requestImport(context, tsExport);
            }
        }
    }
}
