/*
 * UI tests of the exclusion screens, reached as a user reaches them. The main list's Exclude
 * button and type dialog open ExcludeAct, and its menu starts the number or timespan dialog
 * activity. The helpers hand each dialog's result back to ExcludeAct by hand. Assertions go
 * against the ExcludeManager of the same application, so they see what the screens stored. The
 * list adapter's rows and ids are checked alongside the store, including the placeholder row left
 * when the list is empty.
 */
package com.zallevia.trafficcounter.exclude;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ExcludeActTest {

    /**
     * Taken from the application the activities run in, so entries saved through the screens
     * appear here.
     */
    private final ExcludeManager store =
            ((TrafficContext) RuntimeEnvironment.getApplication()).getExcludeManager();

    /** Main list's Exclude button, pick a type (0 cell, 1 wifi, 2 SMS, 3 call). */
    private ExcludeAct open(int typeIndex) {
        MainListTraffic main = Robolectric.buildActivity(MainListTraffic.class).setup().get();
        main.findViewById(R.id.btn_exclude).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(typeIndex);
        // Built from the intent the main list started, so the chosen type reaches ExcludeAct the
        // way the main list passes it.
        return Robolectric.buildActivity(ExcludeAct.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Menu item, then the dialog activity it starts; returns that dialog for filling in. */
    private <T extends Activity> T menu(ExcludeAct act, int itemId, Class<T> dialog) {
        // clickMenuItem runs the activity's menu handling, which must start exactly the given
        // dialog class.
        shadowOf(act).clickMenuItem(itemId);
        Intent req = shadowOf(act).getNextStartedActivity();
        assertEquals(dialog.getName(), req.getComponent().getClassName());
        return Robolectric.buildActivity(dialog, req).setup().get();
    }

    private void save(ExcludeAct act, Activity dialog) {
        // Saving must finish the dialog. Its result is then passed to ExcludeAct by hand, because
        // separately built activities do not exchange results on their own.
        dialog.findViewById(R.id.btn_save).performClick();
        assertTrue(dialog.isFinishing());
        ShadowActivity sd = shadowOf(dialog);
        shadowOf(act).receiveResult(dialog.getIntent(), sd.getResultCode(), sd.getResultIntent());
    }

    private ListView list(ExcludeAct act) {
        return act.findViewById(R.id.list);
    }

    private void longPressDelete(ExcludeAct act, int position) {
        ListView list = list(act);
        // The listener is called directly with a null view, so it has to work from position and id
        // alone; the first item of the dialog it opens is the delete choice.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position,
                list.getAdapter().getItemId(position));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void addNumberSecondEntryShowsProNoticeLongPressDeletes() {
        ExcludeAct act = open(2);
        ExcludeNumberAct dialog = menu(act, R.id.mitem_new_number, ExcludeNumberAct.class);
        ((EditText) dialog.findViewById(R.id.edit_number)).setText("0171*");
        ((Spinner) dialog.findViewById(R.id.spin_dir)).setSelection(1);
        // Spinner position 1 selects incoming only, as the two checks on 01715555 show, and the
        // trailing * matches any rest of the number.
        save(act, dialog);

        assertEquals(1, store.getNumbers(CounterType.SMS).length);
        assertTrue(store.isNumberExcluded(CounterType.SMS, Direction.INCOMING, "01715555"));
        assertFalse(store.isNumberExcluded(CounterType.SMS, Direction.OUTGOING, "01715555"));
        assertEquals("0171*", ((TextView) list(act).getAdapter().getView(0, null, null)
                .findViewById(R.id.txt_descr)).getText().toString());

        // With one entry already stored, adding a second opens the pro notice instead of a dialog,
        // and nothing else is started.
        shadowOf(act).clickMenuItem(R.id.mitem_new_timespan);
        assertEquals(ProExcludeNotification.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(act).getNextStartedActivity());

        longPressDelete(act, 0);
        assertEquals(0, store.getNumbers(CounterType.SMS).length);
        // After the last entry is deleted, the adapter still shows one placeholder row with id -1.
        assertEquals(-1L, list(act).getAdapter().getItemId(0)); // the empty row
    }

    @Test
    public void addTimespanNoNumbersForData() {
        ExcludeAct act = open(1);
        RoboMenu menu = new RoboMenu(act);
        act.onCreateOptionsMenu(menu);
        // Data types offer no number exclusions, so the menu lacks that item.
        assertNull(menu.findItem(R.id.mitem_new_number));

        ExcludeTimespanAct dialog = menu(act, R.id.mitem_new_timespan, ExcludeTimespanAct.class);
        ((Spinner) dialog.findViewById(R.id.spin_day)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.edit_hour_from)).setText("9");
        ((EditText) dialog.findViewById(R.id.edit_minute_from)).setText("30");
        ((EditText) dialog.findViewById(R.id.edit_hour_to)).setText("17");
        ((EditText) dialog.findViewById(R.id.edit_minute_to)).setText("0");
        // Day position 1 is Monday, and 9:30 to 17:00 covers 10:00 on that Monday. The direction
        // left at its default also applies to outgoing.
        save(act, dialog);

        assertEquals(1, store.getTimespans(CounterType.WIFI).length);
        Calendar monday = Calendar.getInstance();
        monday.set(2024, Calendar.JANUARY, 1, 10, 0); // a Monday
        assertTrue(store.isTimespanExcluded(CounterType.WIFI, Direction.OUTGOING,
                monday.getTimeInMillis()));
        // Row ids are the stored entries' ids, which is what longPressDelete passes on.
        assertEquals(store.getTimespans(CounterType.WIFI)[0].id, list(act).getAdapter().getItemId(0));
    }

    @Test
    public void longPressDeletesThePressedEntryOfTwo() {
        // two entries as the old-format migration can leave them: a timespan and a number
        store.addTimespan(new ExcludeTimespanItem(store.nextId(), CounterType.CALL,
                Direction.TOTAL, 2, 9, 0, 10, 0));
        store.addNumber(new ExcludeNumberRow(store.nextId(), CounterType.CALL,
                Direction.OUTGOING, "112"));
        ExcludeAct act = open(3);
        // Both entries are listed with the number at position 1, so pressing that row removes only
        // the number.
        assertEquals(2, list(act).getAdapter().getCount());
        longPressDelete(act, 1);
        assertEquals(0, store.getNumbers(CounterType.CALL).length);
        assertEquals(1, store.getTimespans(CounterType.CALL).length);
        assertEquals(1, list(act).getAdapter().getCount());
    }
}
