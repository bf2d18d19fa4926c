/*
 * Each test drives the update service the way the app does: a broadcast, an alarm or a direct
 * startUpdateService call queues a service start. runStartedService then builds UpdateService from
 * that queued intent and lets the main looper run until the service stops itself. The asserts read
 * today's counters from the app's preferences. ShadowTrafficStats, the shadow alarm and
 * notification managers, and the SMS and call-log stores registered by PhoneStores supply the
 * device readings. One default SharedPreferences holds both the per-interface base readings and
 * the counters, and the tests set or backdate keys in it to reach each case.
 */
package com.zallevia.trafficcounter;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.counter.CounterStore;
import com.zallevia.trafficcounter.counter.UpdateService;
import com.zallevia.trafficcounter.exclude.ExcludeManager;
import com.zallevia.trafficcounter.exclude.ExcludeNumberRow;
import com.zallevia.trafficcounter.exclude.ExcludeTimespanItem;
import com.zallevia.trafficcounter.limit.LimitHandler;
import com.zallevia.trafficcounter.limit.LimitItem;
import com.zallevia.trafficcounter.limit.LimitPeriod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.zallevia.trafficcounter.counter.CounterType.*;
import static com.zallevia.trafficcounter.counter.Direction.INCOMING;
import static com.zallevia.trafficcounter.counter.Direction.OUTGOING;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Cell/wifi, SMS, calls and the limit warning, each run as the app runs its update service. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    /**
     * Milliseconds per hour, used to place message and call timestamps within today.
     */
    private static final long HOUR = 3600000L;
    private TrafficContext app;
    private SharedPreferences prefs;
    private long day;

    @Before
    public void setUp() {
        // AsyncTasks then run their background work inline on the calling thread. An update
        // therefore finishes while the looper is idled, instead of on a pool thread the test
        // cannot wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (TrafficContext) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Computed once so that today() and every day + offset timestamp refer to the same day
        // start.
        day = CounterStore.truncateToDay(System.currentTimeMillis());
    }

    /** Runs the update service from the intent the app started it with, until it stops itself. */
    private void runStartedService() {
        // Pops the start request from the shadow's queue; null here means the preceding broadcast,
        // alarm or call scheduled no update.
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull("no update started", start);
        // startCommand(0, 1) passes flags 0 and start id 1; the four-second idle lets delayed
        // posts on the main looper run before checking that the service stopped itself.
        UpdateService service = Robolectric.buildService(UpdateService.class, start)
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling drains the receivers and anything they post to the main looper before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fireNextAlarm() throws Exception {
        // Sends the PendingIntent of the earliest scheduled alarm, as AlarmManager would when it
        // fires.
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long today(CounterType type, Direction dir) {
        // A counter that was never written reads as 0.
        return app.getPrefs().getLong(CounterStore.buildKey(type, dir, day), 0);
    }

    private List<Integer> updateCountTypes() {
        List<Integer> types = new ArrayList<Integer>();
        // Only broadcasts recorded since the last clearBroadcastIntents are seen; a missing
        // upd_type extra shows as -1.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.zallevia.trafficcounter.UPDATE_COUNT".equals(i.getAction())) {
                types.add(i.getIntExtra("upd_type", -1));
            }
        }
        return types;
    }

    @Test
    public void bootAlarmRebasesThenScheduledAlarmCountsCellAndWifiGrowth() throws Exception {
        // Before the reboot the app counted cell through TrafficStats up to 300 bytes.
        prefs.edit().putString("0interf_adapter", "CTrafficStats")
                .putLong("0_0__itfbytes_last", 300).putLong("0_1__itfbytes_last", 300).commit();
        // After the reboot the 1000/400 readings are taken as a new base. The asserts show that
        // nothing is counted and that the stored incoming base moves from 300 to 1000.
        ShadowTrafficStats.setMobileRxBytes(1000);
        ShadowTrafficStats.setMobileTxBytes(400);

        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        fireNextAlarm();
        runStartedService();
        assertEquals(1000, prefs.getLong("0_0__itfbytes_last", 0));
        assertEquals(0, today(CELL, INCOMING));
        assertEquals(0, today(CELL, OUTGOING));
        // The first run also records eth0 as the wifi adapter and saves the start of the current
        // cell period, which must equal the last entry of getPeriodStarts.
        assertEquals("eth0", prefs.getString("1interf_adapter", null));
        long[] starts = app.getStatsStore().getPeriodStarts(CELL, app.getStatsStore().getTimespan(CELL));
        assertEquals(starts[starts.length - 1], prefs.getLong("timesp_start_last_0", 0));

        // From the new base, 1700 − 1000 = 700 bytes in and 650 − 400 = 250 bytes out are counted
        // for today.
        ShadowTrafficStats.setMobileRxBytes(1700);
        ShadowTrafficStats.setMobileTxBytes(650);
        LimitHandler limits = app.getLimitStore();
        // A cell total limit of 900 that warns at full percent: 700 + 250 = 950 passes it, so this
        // run posts notification 2.
        limits.saveLimit(new LimitItem(CELL, Direction.TOTAL, 900, 1f, false, true, LimitPeriod.ONCE));
        limits.setEnabled(CELL, true);
        // Moving the stored wifi base 5000 below its value forces at least 5000 bytes of growth.
        // The exact count is the new base minus wifiBase, because the base advances to the current
        // reading.
        long wifiBase = prefs.getLong("1_0__itfbytes_last", 0) - 5000;
        prefs.edit().putLong("1_0__itfbytes_last", wifiBase).commit();
        // Cleared so that updateCountTypes sees only this run's UPDATE_COUNT broadcasts.
        shadowOf(app).clearBroadcastIntents();
        fireNextAlarm();
        runStartedService();
        assertEquals(700, today(CELL, INCOMING));
        assertEquals(250, today(CELL, OUTGOING));
        assertTrue(today(WIFI, INCOMING) >= 5000);
        assertEquals(prefs.getLong("1_0__itfbytes_last", 0) - wifiBase, today(WIFI, INCOMING));
        // The first buffered cell value holds the 700 just counted.
        assertEquals(700, app.getTrafficBuffer().getBufferedValues(CELL)[0]);
        assertTrue(updateCountTypes().contains(CELL.getCode()));
        assertTrue(updateCountTypes().contains(WIFI.getCode()));
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2));

        // An UPDATE_RUN whose id is not the saved alarm's starts nothing.
        broadcast(new Intent("com.zallevia.trafficcounter.UPDATE_RUN")
                .putExtra("id_alarm", prefs.getInt("alarm_id_interval", 0) + 1));
        // No start request is queued, which shows the mismatched id was ignored.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void startWithoutIntentRunsTheUpdate() {
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // Called with a null intent, as the system may pass on a restart; the update still runs,
        // shown by update_last being set.
        service.onStartCommand(null, 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(prefs.getLong("update_last", 0) > 0);
    }

    @Test
    public void shutdownAndConnectivityCountsSkipDecreasesAndExcludedTimespans() {
        Intent shutdown = new Intent(Intent.ACTION_SHUTDOWN);
        // The first shutdown only records TrafficStats as the cell adapter and 5000 as the base.
        ShadowTrafficStats.setMobileRxBytes(5000);
        broadcast(shutdown);
        assertEquals("CTrafficStats", prefs.getString("0interf_adapter", null));
        // A reading below the base counts nothing; the base is simply reset to 2000.
        ShadowTrafficStats.setMobileRxBytes(2000);
        broadcast(shutdown);
        assertEquals(0, today(CELL, INCOMING));
        assertEquals(2000, prefs.getLong("0_0__itfbytes_last", 0));

        ExcludeManager excludes = app.getExcludeManager();
        long id = excludes.nextId();
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // An all-day exclusion for today's weekday drops the 600 bytes from 2000 to 2600, yet the
        // base still moves to 2600.
        excludes.addTimespan(new ExcludeTimespanItem(id, CELL, Direction.TOTAL, weekday, 0, 0, 23, 59));
        ShadowTrafficStats.setMobileRxBytes(2600);
        broadcast(shutdown);
        assertEquals(0, today(CELL, INCOMING));

        excludes.removeTimespan(id);
        ShadowTrafficStats.setMobileRxBytes(3000);
        // With the exclusion gone, a mobile CONNECTED broadcast counts 3000 − 2600 = 400, which
        // proves the excluded growth was not held back for later.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(
                ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                        true, NetworkInfo.State.CONNECTED)));
        assertEquals(400, today(CELL, INCOMING));
    }

    @Test
    public void importsSmsPerBlockSkippingExcludedAndResumingAfterLastRow() {
        PhoneStores.registerSms();
        ExcludeManager excludes = app.getExcludeManager();
        excludes.addNumber(new ExcludeNumberRow(excludes.nextId(), SMS, OUTGOING, "0190*"));
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        excludes.addTimespan(new ExcludeTimespanItem(excludes.nextId(), SMS, Direction.TOTAL, weekday, 3, 0, 3, 59));
        String longText = new String(new char[161]).replace('\0', 'x');
        // Message types 1, 2 and 3 are inbox, sent and draft. The 161-character sent text counts
        // as two. The sent message to 0190123 matches the outgoing-only 0190* exclusion, the draft
        // adds nothing, and the inbox message at 03:30 falls in the 3:00–3:59 exclusion.
        PhoneStores.addSms("0171", longText, 2, day + HOUR);
        PhoneStores.addSms("0172", "hi", 1, day + HOUR + 1000);
        PhoneStores.addSms("news@mail.example", "hi", 1, day + HOUR + 2000);
        PhoneStores.addSms("0190123", "hi", 2, day + HOUR + 3000);
        PhoneStores.addSms("0190123", "hi", 1, day + HOUR + 4000);
        PhoneStores.addSms("0173", "draft", 3, day + HOUR + 5000);
        PhoneStores.addSms("0174", "hi", 1, day + 3 * HOUR + 1800000);

        UpdateService.startUpdateService(app, false, true);
        runStartedService();
        assertEquals(2, today(SMS, OUTGOING));
        assertEquals(2, today(SMS, INCOMING));

        // A 160-character inbox message fits one block, so incoming rises to 3. Outgoing staying
        // at 2 shows the second run resumed after the last imported row instead of recounting.
        PhoneStores.addSms("0175", longText.substring(1), 1, day + 4 * HOUR);
        broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        runStartedService();
        assertEquals(2, today(SMS, OUTGOING));
        assertEquals(3, today(SMS, INCOMING));
        // The first two buffered SMS values match today's incoming and outgoing totals.
        assertArrayEquals(new long[] {3, 2}, java.util.Arrays.copyOf(
                app.getTrafficBuffer().getBufferedValues(SMS), 2));
    }

    @Test
    public void importsCallSecondsRoundedToMinutesSkippingZeroAndExcluded() {
        PhoneStores.registerCallLog();
        ExcludeManager excludes = app.getExcludeManager();
        excludes.addNumber(new ExcludeNumberRow(excludes.nextId(), CALL, Direction.TOTAL, "+49*"));
        // Call durations are in seconds and are rounded up to full minutes: the 61-second incoming
        // call counts 120 and the 30-second outgoing call counts 60. The zero-length call, the
        // missed call and the +49 number add nothing.
        PhoneStores.addCall("0171", CallLog.Calls.INCOMING_TYPE, 61, day + HOUR);
        PhoneStores.addCall("0172", CallLog.Calls.OUTGOING_TYPE, 30, day + HOUR + 1000);
        PhoneStores.addCall("0173", CallLog.Calls.OUTGOING_TYPE, 0, day + HOUR + 2000);
        PhoneStores.addCall("0174", CallLog.Calls.MISSED_TYPE, 10, day + HOUR + 3000);
        PhoneStores.addCall("+49171", CallLog.Calls.INCOMING_TYPE, 100, day + HOUR + 4000);

        UpdateService.startUpdateService(app, false, false);
        runStartedService();
        assertEquals(120, today(CALL, INCOMING));
        assertEquals(60, today(CALL, OUTGOING));

        // With min_full off, the new 61-second call is added as it is: 60 + 61 = 121.
        prefs.edit().putBoolean("min_full", false).commit();
        PhoneStores.addCall("0175", CallLog.Calls.OUTGOING_TYPE, 61, day + 2 * HOUR);
        broadcast(new Intent("android.intent.action.PHONE_STATE"));
        runStartedService();
        assertEquals(120, today(CALL, INCOMING));
        assertEquals(121, today(CALL, OUTGOING));
    }

    @Test
    public void limitWarningPostsOnceWithinItsRepeatPeriod() {
        PhoneStores.registerSms();
        LimitHandler limits = app.getLimitStore();
        // A total SMS limit of 10 that warns at 50% and repeats at most hourly; four sent messages
        // stay below the threshold of 5.
        limits.saveLimit(new LimitItem(SMS, Direction.TOTAL, 10, 0.5f, true, true, LimitPeriod.HOUR_1));
        limits.setEnabled(SMS, true);
        ShadowNotificationManager notes = shadowOf(app.getSystemService(NotificationManager.class));
        for (int i = 0; i < 4; i++) {
            PhoneStores.addSms("0171", "hi", 2, day + i * 1000);
        }
        UpdateService.startUpdateService(app, false, false);
        runStartedService();
        assertEquals(0, notes.size());

        // The fifth message reaches 5 of 10, exactly 50%, which is enough to post the warning.
        PhoneStores.addSms("0171", "hi", 2, day + 10000);
        UpdateService.startUpdateService(app, false, false);
        runStartedService();
        Notification warning = notes.getNotification(2);
        assertNotNull(warning);
        assertEquals("Currently: 5 (50%)",
                warning.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Six more messages make 11, but the warning was posted within the last hour, so nothing
        // is posted again.
        app.getSystemService(NotificationManager.class).cancelAll();
        for (int i = 0; i < 6; i++) {
            PhoneStores.addSms("0171", "hi", 2, day + 20000 + i);
        }
        UpdateService.startUpdateService(app, false, false);
        runStartedService();
        assertEquals(0, notes.size());

        // Backdating the warned timestamp by two hours puts it outside the repeat period, so one
        // more message (12 of 10) warns again.
        prefs.edit().putLong(SMS.getCode() + "_limit_warned_ts",
                System.currentTimeMillis() - 2 * HOUR).commit();
        PhoneStores.addSms("0171", "hi", 2, day + 30000);
        UpdateService.startUpdateService(app, false, false);
        runStartedService();
        assertEquals("Currently: 12 (120%)", notes.getNotification(2).extras
                .getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
