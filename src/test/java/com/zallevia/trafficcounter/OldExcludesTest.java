/*
 * Checks the one-time move of old-format preference files at app start, and the ExcludeNumberList
 * screen that edits an old exclude file. The first test writes the old files, clears
 * "pref_update_copy4", and runs TrafficContext.onCreate twice. It checks the values copied into
 * the default preferences and the number moved into the exclude manager, which must not be
 * doubled. The second test adds and removes numbers through the screen and checks both the adapter
 * and the old file.
 */
package com.zallevia.trafficcounter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.exclude.ExcludeNumberList;
import com.zallevia.trafficcounter.exclude.ExcludeNumberRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Old-format excludes, moved once at start, and the screen that edits them. */
@RunWith(RobolectricTestRunner.class)
public class OldExcludesTest {

    @Test
    public void firstStartCopiesOldPrefsAndMovesNumbersOnce() {
        TrafficContext app = (TrafficContext) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each old file holds one value to copy: an interval string, a widget limit int, and an
        // excluded call number keyed by the number itself.
        app.getSharedPreferences("pref_trafficlog", 0).edit().putString("update_interval", "30").commit();
        app.getSharedPreferences("wdg1x1_limit", 0).edit().putInt("wdg_limit_7", 3).commit();
        app.getSharedPreferences("exclude_" + CounterType.CALL.getCode(), 0).edit()
                .putLong("0171", 1L).commit();
        // The app was created before the old files existed; start it as an update would.
        prefs.edit().putBoolean("pref_update_copy4", false).commit();

        // The app start reads the old files and copies their values into the default preferences.
        app.onCreate();
        assertEquals("30", prefs.getString("update_interval", null));
        assertEquals(3, prefs.getInt("wdg_limit_7", 0));
        ExcludeNumberRow[] moved = app.getExcludeManager().getNumbers(CounterType.CALL);
        assertEquals(1, moved.length);
        assertEquals("0171", moved[0].label);

        // A second start must leave the single moved number as it is, not add it again.
        app.onCreate();
        assertEquals(1, app.getExcludeManager().getNumbers(CounterType.CALL).length);
    }

    @Test
    public void numberListAddsAndRemoves() {
        TrafficContext app = (TrafficContext) RuntimeEnvironment.getApplication();
        // The screen reads and writes this same file, so its key set mirrors the list.
        SharedPreferences old = app.getSharedPreferences("exclude_" + CounterType.SMS.getCode(), 0);
        old.edit().putLong("0171", 1L).commit();
        // The counter code travels in the "pct" extra.
        Intent intent = new Intent(app, ExcludeNumberList.class)
                .putExtra("pct", CounterType.SMS.getCode());
        ExcludeNumberList screen = Robolectric.buildActivity(ExcludeNumberList.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_exclude_numbers);
        assertEquals(1, list.getAdapter().getCount());

        ((EditText) screen.findViewById(R.id.edit_exclude_number)).setText("0160");
        screen.findViewById(R.id.btn_exclude_add).performClick();
        assertEquals(2, list.getAdapter().getCount());
        // An added number becomes a new key in the old file next to the existing one.
        assertEquals(Set.of("0171", "0160"), old.getAll().keySet());

        // Rows run in descending order, so row 0 is 0171.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Item 0 of the long-click dialog removes the row that was pressed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Idles so that the removal and list refresh have run before counting.
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        // After 0171 is removed, 0160 is the only row left.
        assertEquals("0160", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.txt_exclude_row)).getText().toString());
        assertEquals(Set.of("0160"), old.getAll().keySet());
    }
}
