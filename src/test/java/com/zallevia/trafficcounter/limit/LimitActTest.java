/*
 * Tests the limit screen as it is reached from the main list's Limit button. LimitAct shows the
 * stored LimitItem in display units and writes changes back to LimitHandler once it leaves the
 * foreground. It also allows only one enabled type and shows a pro notice otherwise. The
 * controller returned by open lets each test step through the lifecycle to trigger those saves.
 * Changing the repeat period also clears the stored warned timestamp, while the selection restored
 * on opening keeps it.
 */
package com.zallevia.trafficcounter.limit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.zallevia.trafficcounter.MainListTraffic;
import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LimitActTest {

    private final TrafficContext tc = (TrafficContext) RuntimeEnvironment.getApplication();
    /**
     * Taken from the application the activity uses, so saveLimit before opening and getLimit after
     * leaving see the same store.
     */
    private final LimitHandler limits = tc.getLimitStore();

    /** Main list's Limit button, pick a type, as the user reaches the screen. */
    private ActivityController<LimitAct> open(int typeIndex) {
        MainListTraffic main = Robolectric.buildActivity(MainListTraffic.class).setup().get();
        main.findViewById(R.id.btn_limit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(typeIndex);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LimitAct.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LimitAct.class, intent).setup();
    }

    private String text(LimitAct act, int id) {
        return ((EditText) act.findViewById(id)).getText().toString();
    }

    @Test
    public void showsStoredLimitAndSavesOnLeaving() {
        // 200 × 1048576 bytes shows as "200", 0.53 shows as "53", and INCOMING selects spinner
        // position 1.
        limits.saveLimit(new LimitItem(CounterType.CELL, Direction.INCOMING, 200L * 1048576, 0.53f,
                true, false, LimitPeriod.ONCE));
        ActivityController<LimitAct> c = open(0);
        LimitAct act = c.get();
        assertEquals("200", text(act, R.id.edit_value));
        assertEquals("53", text(act, R.id.edit_perc));
        assertEquals(1, ((Spinner) act.findViewById(R.id.spin_dir)).getSelectedItemPosition());

        ((EditText) act.findViewById(R.id.edit_value)).setText("5");
        ((EditText) act.findViewById(R.id.edit_perc)).setText("150");
        act.findViewById(R.id.cb_enabled).performClick();
        c.pause().stop(); // in the background, where the process may die before onDestroy

        limits.reload(); // stored, not only held
        LimitItem saved = limits.getLimit(CounterType.CELL);
        // The entered "5" is stored as 5 × 1048576 bytes, "150" percent is capped to 1f, and the
        // checkbox click made cell the enabled type.
        assertEquals(5L * 1048576, saved.limit);
        assertEquals(1f, saved.percent, 0f);
        assertEquals(Direction.INCOMING, saved.direction);
        assertEquals(CounterType.CELL, limits.getEnabledType());

        // calls are shown in minutes
        limits.saveLimit(new LimitItem(CounterType.CALL, Direction.TOTAL, 600, 0.75f,
                true, true, LimitPeriod.ONCE));
        // The stored 600 is displayed as 600 / 60 = 10.
        assertEquals("10", text(open(3).get(), R.id.edit_value));
    }

    @Test
    public void secondEnabledTypeShowsProNoticeAndUnticks() {
        // With calls already enabled, ticking cell is refused: the box unticks and the pro notice
        // starts. After destroy, cell stays off and calls keep the enabled slot.
        limits.setEnabled(CounterType.CALL, true);
        ActivityController<LimitAct> c = open(0);
        LimitAct act = c.get();
        CheckBox enabled = act.findViewById(R.id.cb_enabled);
        enabled.performClick();
        assertFalse(enabled.isChecked());
        assertEquals(ProLimitNotification.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        c.pause().stop().destroy();
        assertFalse(limits.isEnabled(CounterType.CELL));
        assertEquals(CounterType.CALL, limits.getEnabledType());
    }

    @Test
    public void changingRepeatPeriodResetsWarnedTime() {
        android.content.SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(tc);
        prefs.edit().putLong("0_limit_warned_ts", 1234L).commit();
        ActivityController<LimitAct> c = open(0);
        Spinner delay = c.get().findViewById(R.id.spin_delay);
        // Idling lets the spinner's initial selection callback run; restoring the stored period
        // must not reset the timestamp.
        ShadowLooper.idleMainLooper();
        assertEquals(1234L, prefs.getLong("0_limit_warned_ts", -1)); // stored period kept
        // Spinner positions equal LimitPeriod codes; picking DAY resets the warned time to 0, and
        // the period is saved on destroy.
        delay.setSelection(LimitPeriod.DAY.getCode());
        ShadowLooper.idleMainLooper();
        assertEquals(0L, prefs.getLong("0_limit_warned_ts", -1));
        c.pause().stop().destroy();
        assertEquals(LimitPeriod.DAY, limits.getLimit(CounterType.CELL).period);
    }
}
