/*
 * Checks that the traffic list in MainListTraffic picks up counter changes from an update
 * broadcast, and that MainTabs' refresh image starts UpdateService. Rows are found in the
 * ItemAdapter by counter-type code. Their total TextViews are captured once and read again after
 * the update, so the test only passes if those rows are redrawn in place.
 */
package com.zallevia.trafficcounter;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.counter.CounterStore;
import com.zallevia.trafficcounter.counter.UpdateService;
import com.zallevia.util.ItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main list's refresh: count updates redraw their row of the main list; the refresh button starts an update. */
@RunWith(RobolectricTestRunner.class)
public class MainListRefreshTest {

    @Test
    public void countUpdateRefreshesItsRowAndRefreshButtonStartsUpdate() {
        TrafficContext app = (TrafficContext) RuntimeEnvironment.getApplication();
        MainTabs tabs = Screens.mainTabs(true);
        MainListTraffic list = Screens.start(MainListTraffic.class,
                Screens.tab(tabs, R.drawable.sel_font_traffic));
        ItemAdapter rows = (ItemAdapter) ((ListView) list.findViewById(R.id.list_traffic)).getAdapter();
        // These view references are kept across the update. The later asserts read these same
        // objects, not freshly built rows.
        TextView smsTotal = (TextView) rows.findItemById(CounterType.SMS.getCode()).getView()
                .findViewById(R.id.txt_list_phone_total);
        TextView callTotal = (TextView) rows.findItemById(CounterType.CALL.getCode()).getView()
                .findViewById(R.id.txt_list_phone_total);
        assertEquals("0", smsTotal.getText().toString());

        // Both SMS and CALL counts are stored, but a broadcast is sent for SMS only. The call row
        // therefore stays "0 min", though 120 seconds would show as 2 min, which shows that only
        // the broadcast's row is refreshed.
        app.getCounterStore().addTraffic(CounterType.SMS, Direction.OUTGOING, System.currentTimeMillis(), 3);
        app.getCounterStore().addTraffic(CounterType.CALL, Direction.OUTGOING, System.currentTimeMillis(), 120);
        CounterStore.sendUpdateBroadcast(CounterType.SMS, app);
        // Idling delivers the broadcast to the list before its texts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", smsTotal.getText().toString());
        assertEquals("0 min", callTotal.getText().toString());

        // Clearing the started services ensures that the next started service is the one from the
        // refresh touch.
        shadowOf(app).clearStartedServices();
        // Only an ACTION_UP event is dispatched, so the refresh image must act on the up event
        // alone.
        tabs.findViewById(R.id.img_refresh).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
