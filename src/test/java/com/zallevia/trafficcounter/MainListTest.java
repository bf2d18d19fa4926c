/*
 * Tests the main screens: the rows of the traffic list and the screens its clicks open, then
 * MainTabs' menu items and header images. Counters are written straight into the CounterStore.
 * Screens starts MainTabs and its list tab. Each click's started intent is checked by assertOpened
 * against the target class and the counter-code extra.
 */
package com.zallevia.trafficcounter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.counter.CounterStore;
import com.zallevia.trafficcounter.exclude.ExcludeAct;
import com.zallevia.trafficcounter.limit.LimitAct;
import com.zallevia.trafficcounter.settings.PrefMain;
import com.zallevia.trafficcounter.settings.PrefPhone;
import com.zallevia.trafficcounter.statistics.StatTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainListTest {

    @Test
    public void mainListShowsActiveCountersAndOpensTheirScreens() {
        CounterStore store = Screens.app().getCounterStore();
        long now = System.currentTimeMillis();
        // 2 × 1,048,576 bytes shows as "2.0 mb" in the row below.
        store.addTraffic(CounterType.CELL, Direction.INCOMING, now, 2 * 1048576);
        store.addTraffic(CounterType.CELL, Direction.OUTGOING, now, 1048576);
        // Call amounts are seconds, so 120 shows as "2 min" and 60 as "1 min".
        store.addTraffic(CounterType.CALL, Direction.INCOMING, now, 120);
        store.addTraffic(CounterType.CALL, Direction.OUTGOING, now, 60);
        store.addTraffic(CounterType.SMS, Direction.INCOMING, now, 2);
        store.addTraffic(CounterType.SMS, Direction.OUTGOING, now, 5);
        // Switching Wifi off leaves only the Cell, Call and SMS rows, in that order.
        PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit()
                .putBoolean(CounterType.WIFI.getCode() + "_active", false).commit();

        MainTabs tabs = Screens.mainTabs(true);
        MainListTraffic list = Screens.start(MainListTraffic.class, Screens.tab(tabs, R.drawable.sel_font_traffic));
        ListView listView = (ListView) list.findViewById(R.id.list_traffic);
        // The expected period starts on the 1st of the current month, with the month named in
        // English.
        String since = "since 1. " + new java.text.DateFormatSymbols(java.util.Locale.ENGLISH)
                .getMonths()[Calendar.getInstance().get(Calendar.MONTH)];
        // The up/down text puts outgoing first and incoming second. For Cell that is 1.0 mb out
        // over 2.0 mb in, and the total is 3.0 mb. For SMS it is 5 over 2, for a total of 7.
        assertArrayEquals(new String[] {"Cell|" + since + "|1.0 mb\n2.0 mb|3.0 mb",
                "Call|" + since + "|1 min\n2 min|3 min", "SMS|" + since + "|5\n2|7"},
                Screens.rows(listView, R.id.txt_list_phone_row_descr, R.id.txt_list_phone_period,
                        R.id.txt_list_phone_updown, R.id.txt_list_phone_total));

        // A plain click on row 1, Call, opens its statistics directly.
        listView.performItemClick(null, 1, 0);
        assertOpened(Screens.next(list), StatTabs.class, "ct", CounterType.CALL.getCode());
        // A long click opens a list dialog. Item 0 opens the statistics, and item 1 opens
        // PrefPhone with the code in "count_type".
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 2, 0);
        Screens.pick(0);
        assertOpened(Screens.next(list), StatTabs.class, "ct", CounterType.SMS.getCode());
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        Screens.pick(1);
        assertOpened(Screens.next(list), PrefPhone.class, "count_type", CounterType.CELL.getCode());

        // type dialog order: Cell, Wifi, SMS, Call
        list.findViewById(R.id.btn_limit).performClick();
        // Item 3 of that order is Call.
        Screens.pick(3);
        assertOpened(Screens.next(list), LimitAct.class, "ct", CounterType.CALL.getCode());
        list.findViewById(R.id.btn_exclude).performClick();
        // Item 2 is SMS.
        Screens.pick(2);
        assertOpened(Screens.next(list), ExcludeAct.class, "ct", CounterType.SMS.getCode());
    }

    @Test
    public void mainTabsMenuAndImages() {
        MainTabs tabs = Screens.mainTabs(true);
        // pick dialog order: Cell, Wifi, Call, SMS
        shadowOf(tabs).clickMenuItem(R.id.item_statistics);
        // Item 1 of this order is Wifi.
        Screens.pick(1);
        assertOpened(Screens.next(tabs), StatTabs.class, "ct", CounterType.WIFI.getCode());
        shadowOf(tabs).clickMenuItem(R.id.item_settings);
        assertEquals(PrefMain.class.getName(), Screens.next(tabs).getComponent().getClassName());
        shadowOf(tabs).clickMenuItem(R.id.item_backup);
        assertEquals(ProNotification.class.getName(), Screens.next(tabs).getComponent().getClassName());

        // The refresh image reacts to a lone ACTION_UP event and sends the REFRESH_BUTTON
        // broadcast.
        tabs.findViewById(R.id.img_refresh).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(shadowOf(Screens.app()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.zallevia.trafficcounter.REFRESH_BUTTON".equals(i.getAction())));
        tabs.findViewById(R.id.img_upgrade).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent store = Screens.next(tabs);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zallevia.tcpro", store.getDataString());
    }

    /**
     * The default of -1 makes a missing extra fail the check for any real counter code.
     */
    private static void assertOpened(Intent intent, Class<?> type, String extra, int code) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(code, intent.getIntExtra(extra, -1));
    }
}
