/*
 * A Robolectric test of the billing screen. It seeds counts for cell, call and SMS, adds a billing
 * item through BillingAddAct, edits it twice, refreshes and removes it. Each time it checks the
 * single row's type, direction and cost. save fills the add screen the billing screen started and
 * returns its result, and assertRow reads all rows and expects exactly one. A second add opens
 * ProBillingNotification instead of the add screen.
 */
package com.zallevia.trafficcounter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zallevia.trafficcounter.billing.BillingAct;
import com.zallevia.trafficcounter.billing.BillingAddAct;
import com.zallevia.trafficcounter.billing.ProBillingNotification;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private static final long MB = 1048576;

    @Test
    public void addEditRemoveBillingItems() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        long now = System.currentTimeMillis();
        // Cell gets 2.5 MB in and 1 MB out, 3.5 MB in total, which at price 2 costs 7.0.
        Screens.app().getCounterStore().addTraffic(CounterType.CELL, Direction.INCOMING, now, 5 * MB / 2);
        Screens.app().getCounterStore().addTraffic(CounterType.CELL, Direction.OUTGOING, now, MB);
        // The call count is kept in seconds here: 150 is the 2.5 min priced below.
        Screens.app().getCounterStore().addTraffic(CounterType.CALL, Direction.OUTGOING, now, 150);
        Screens.app().getCounterStore().addTraffic(CounterType.SMS, Direction.INCOMING, now, 7);
        BillingAct billing = Screens.start(BillingAct.class, Screens.tab(Screens.mainTabs(true), R.drawable.sel_font_billing));
        ListView list = (ListView) billing.findViewById(R.id.list_billing);
        // Counts alone make no rows; items exist only once added.
        assertEquals(0, list.getAdapter().getCount());

        billing.findViewById(R.id.btn_add).performClick();
        save(billing, 0, 0, "2"); // Cell, total: 3.5 MB at 2
        assertRow(list, "Cell", "Total", "7.0");
        billing.findViewById(R.id.btn_add).performClick();
        // With one item present, the add button opens ProBillingNotification instead of another
        // add screen.
        assertEquals(ProBillingNotification.class.getName(), Screens.next(billing).getComponent().getClassName());

        // A long click on row 0 opens a choice: item 0 edits, item 1 removes.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Screens.pick(0);
        save(billing, 3, 2, "0.5"); // Call, outgoing: 2.5 min at 0.5
        assertRow(list, "Call", "Outgoing", "1.25");
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Screens.pick(0);
        save(billing, 2, 1, "0.1"); // SMS, incoming: 7 at 0.1
        assertRow(list, "SMS", "Incoming", "0.7");

        // Three more incoming SMS make 10, so after the refresh the cost at 0.1 becomes 1.0.
        Screens.app().getCounterStore().addTraffic(CounterType.SMS, Direction.INCOMING, now, 3);
        Screens.app().sendBroadcast(new Intent("com.zallevia.trafficcounter.REFRESH_BUTTON"));
        ShadowLooper.idleMainLooper();
        assertRow(list, "SMS", "Incoming", "1.0");
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Screens.pick(0);
        save(billing, 2, 1, "."); // no digits: price 0
        assertRow(list, "SMS", "Incoming", "0.0");

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Screens.pick(1);
        assertEquals(0, list.getAdapter().getCount());
        // A refresh after removal must not bring the item back.
        Screens.app().sendBroadcast(new Intent("com.zallevia.trafficcounter.REFRESH_BUTTON"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Fills the BillingAddAct the billing screen started and hands its result back. */
    private static void save(BillingAct billing, int type, int dir, String price) {
        // Takes the intent the billing screen started for a result, so the result can be returned
        // for that same request.
        IntentForResult started = shadowOf(billing).getNextStartedActivityForResult();
        BillingAddAct add = Screens.start(BillingAddAct.class, started.intent);
        ((Spinner) add.findViewById(R.id.spin_counttype)).setSelection(type);
        ((Spinner) add.findViewById(R.id.spin_countdirection)).setSelection(dir);
        ((EditText) add.findViewById(R.id.edit_price)).setText(price);
        add.findViewById(R.id.btn_add).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Feeds the add screen's result back to the billing screen as onActivityResult.
        shadowOf(billing).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    private static void assertRow(ListView list, String type, String dir, String cost) {
        String[] rows = Screens.rows(list, R.id.txt_type_descr, R.id.txt_direction, R.id.txt_cost, R.id.txt_cost_info);
        assertEquals(1, rows.length);
        // The cost info must begin with "since 1. "; the rest of that field is not compared.
        assertTrue(rows[0], rows[0].startsWith(type + "|" + dir + "|" + cost + "|since 1. "));
    }
}
