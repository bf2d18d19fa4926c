/*
 * Tests the per-type counter settings screen, PrefPhone. Each test opens PrefMain, taps a counter
 * type's row, and builds PrefPhone from the intent that tap started, so it gets the same extras a
 * user's tap would supply. Using PrefMainTest's click, find and pick helpers, each test changes a
 * setting and checks its effect outside the screen: the main traffic list's row count, the
 * interface TrafficCounter reports, the buffered totals recomputed after period changes, and the
 * call counter's stored and buffered values after import and reset.
 */
package com.zallevia.trafficcounter.settings;

import static com.zallevia.trafficcounter.settings.PrefMainTest.click;
import static com.zallevia.trafficcounter.settings.PrefMainTest.find;
import static com.zallevia.trafficcounter.settings.PrefMainTest.pick;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.widget.ListView;

import com.zallevia.trafficcounter.MainListTraffic;
import com.zallevia.trafficcounter.PhoneStores;
import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.counter.TrafficCounter;
import com.zallevia.trafficcounter.counter.CounterStore;
import com.zallevia.trafficcounter.counter.UpdateService;
import com.zallevia.trafficcounter.exclude.ExcludeAct;
import com.zallevia.trafficcounter.limit.LimitAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PrefPhoneTest {

    /**
     * The test application must be TrafficContext; it gives access to the counter store, traffic
     * buffer and preferences.
     */
    private final TrafficContext tc = (TrafficContext) RuntimeEnvironment.getApplication();

    /** PrefMain, then the type's row, as the user opens it. */
    private PrefPhone open(String row) {
        PrefMain main = PrefMainTest.openPrefMain();
        click(main, row);
        // getNextStartedActivity pops the intent the row tap recorded, so each call to open()
        // consumes exactly one start.
        return Robolectric.buildActivity(PrefPhone.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private long cellIn() {
        // idleFor advances the main looper clock by 600 ms so delayed work posted by a setting
        // change has run before the buffer is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Index 0 is the incoming total for the current period; the expected sums below only add
        // incoming traffic.
        return tc.getTrafficBuffer().getBufferedValues(CounterType.CELL)[0];
    }

    @Test
    public void activeOffHidesTheRowAndInterfaceIsStoredForCounting() {
        MainListTraffic main = Robolectric.buildActivity(MainListTraffic.class).setup().get();
        ListView rows = main.findViewById(R.id.list_traffic);
        // Four rows while every type is active. Turning Cell's Active off must drop the count to
        // three in the same adapter, without rebuilding MainListTraffic.
        assertEquals(4, rows.getAdapter().getCount());
        PrefPhone act = open("Cell");
        click(act, "Active");
        assertEquals(3, rows.getAdapter().getCount());

        // A fresh TrafficCounter reads the interface from stored settings, so the final check
        // proves the choice was persisted, not just shown.
        TrafficCounter counter = new TrafficCounter(tc);
        String current = counter.getInterfaceName(CounterType.CELL);
        CharSequence[] names = ((ListPreference) find(act, "Interface")).getEntryValues();
        // Takes the first entry value that is non-null and differs from the current interface, so
        // the pick always changes the setting.
        int other = 0;
        while (names[other] == null || names[other].equals(current)) other++;
        click(act, "Interface");
        pick(other);
        assertEquals(names[other], counter.getInterfaceName(CounterType.CELL));
    }

    @Test
    public void periodLengthAndStartRebuildAndRecompute() {
        Calendar day = Calendar.getInstance();
        int today = day.get(Calendar.DAY_OF_WEEK);
        // Seeds incoming cell traffic of 100 today, 30 yesterday and 50 forty-one days ago.
        tc.getCounterStore().addTraffic(CounterType.CELL, Direction.INCOMING, day.getTimeInMillis(), 100);
        day.add(Calendar.DAY_OF_MONTH, -1);
        int yesterday = day.get(Calendar.DAY_OF_WEEK);
        tc.getCounterStore().addTraffic(CounterType.CELL, Direction.INCOMING, day.getTimeInMillis(), 30);
        day.add(Calendar.DAY_OF_MONTH, -40);
        tc.getCounterStore().addTraffic(CounterType.CELL, Direction.INCOMING, day.getTimeInMillis(), 50);
        // Reads once before any setting changes, so each later value has to come from a
        // recomputation triggered by the screen.
        cellIn(); // read (and kept) for the month

        PrefPhone act = open("Cell");
        click(act, "Period length");
        pick(0); // Allover
        assertFalse(find(act, "Period").isEnabled());
        // Allover counts every day: 100 + 30 + 50 = 180. It also disables the start-day row, since
        // there is no period start.
        assertEquals(180, cellIn());

        click(act, "Period length");
        pick(2); // Week
        ListPreference start = (ListPreference) find(act, "Period");
        assertEquals(7, start.getEntries().length);
        assertTrue(start.isEnabled());
        click(act, "Period");
        // DAY_OF_WEEK runs 1 to 7 starting with Sunday, and the list index is that number minus 1.
        // A week starting today holds only 100; a week starting yesterday holds 100 + 30 = 130.
        // The 50 from 41 days back is in neither.
        pick(today - 1);
        assertEquals(100, cellIn());
        click(act, "Period");
        pick(yesterday - 1);
        assertEquals(130, cellIn());
        // The week start is stored as the Calendar weekday number, for example 2 for Monday, not
        // as the list position.
        assertEquals(String.valueOf(yesterday), PreferenceManager
                .getDefaultSharedPreferences(tc).getString("0_periodbegin_week", null));

        click(act, "Period length");
        pick(0); // Allover, then back: the week's start day stays
        click(act, "Period length");
        pick(2);
        // Switching to Allover and back leaves the saved week start untouched.
        assertEquals(String.valueOf(yesterday), PreferenceManager
                .getDefaultSharedPreferences(tc).getString("0_periodbegin_week", null));
    }

    @Test
    public void callsRoundingResetExcludeAndLimit() {
        PhoneStores.registerCallLog();
        // One outgoing call of 61 seconds in the shadow call log.
        PhoneStores.addCall("555", CallLog.Calls.OUTGOING_TYPE, 61, System.currentTimeMillis());
        PrefPhone act = open("Calls");
        click(act, "Round to minutes");
        UpdateService.startUpdateService(tc, false, false);
        // The service is built from the start intent startUpdateService recorded and run through
        // onStartCommand, then importCalls is called directly so the import finishes
        // synchronously.
        Robolectric.buildService(UpdateService.class, shadowOf(tc).getNextStartedService())
                .create().startCommand(0, 1).get().importCalls();
        // Index 1 holds the outgoing call total; after the rounding toggle the 61 seconds are
        // buffered unchanged.
        assertEquals(61, tc.getTrafficBuffer().getBufferedValues(CounterType.CALL)[1]);

        // The store key for today's outgoing call entry, built the way the store names it, so its
        // removal can be checked.
        String key = CounterStore.buildKey(CounterType.CALL, Direction.OUTGOING,
                CounterStore.truncateToDay(System.currentTimeMillis()));
        click(act, "Reset counter");
        // Reset first shows a confirmation; the entry survives until the positive button is
        // pressed.
        assertTrue(tc.getPrefs().contains(key)); // asked first
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tc.getPrefs().contains(key));
        // Confirming removes the stored day entry and also clears the buffered outgoing value to
        // 0.
        assertEquals(0, tc.getTrafficBuffer().getBufferedValues(CounterType.CALL)[1]);

        for (Class<?> screen : new Class<?>[] {ExcludeAct.class, LimitAct.class}) {
            click(act, screen == LimitAct.class ? "Limit" : "Exclude");
            Intent started = shadowOf(act).getNextStartedActivity();
            assertEquals(screen.getName(), started.getComponent().getClassName());
            // Exclude and Limit both receive the counter type's code in the "ct" extra, which
            // tells them which counter they edit.
            assertEquals(CounterType.CALL.getCode(), started.getIntExtra("ct", -1));
        }
    }
}
