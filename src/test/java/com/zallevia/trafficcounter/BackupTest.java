/*
 * A Robolectric test that walks the Backup activity through an empty list, a backup created from
 * the menu, an import over later changes, and a delete. It seeds default preferences and a counts
 * entry, makes the backup, then reschedules updates, changes the count and adds an exclude number.
 * The import must restore the backed-up values, keep the current alarm id and drop the exclude. It
 * must also mark the CALL buffer dirty, broadcast UPDATE_COUNT and start UpdateService.
 * chooseAndConfirm and rowText drive the list and its dialogs.
 */
package com.zallevia.trafficcounter;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.counter.UpdateService;
import com.zallevia.trafficcounter.exclude.ExcludeManager;
import com.zallevia.trafficcounter.exclude.ExcludeNumberRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Backup screen behind the pro gate: list, create, import (round trip), delete. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Test
    public void createImportDelete() throws Exception {
        TrafficContext app = (TrafficContext) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Mode 0 is MODE_PRIVATE; the counts live in this separately named file.
        SharedPreferences counts = app.getSharedPreferences("pref_phone_count", 0);
        // The colon in a:b tests escaping in the backup file, and alarm_id_interval is later
        // checked to keep its current value through the import.
        prefs.edit().putString("note", "a:b").putInt("n", 7).putInt("alarm_id_interval", 5547).commit();
        // The key follows buildKey's layout: type code 3, direction code 0, day 1.
        counts.edit().putLong("3_0_1_count", 60L).commit();

        Backup backup = Robolectric.buildActivity(Backup.class).setup().get();
        ListView list = (ListView) backup.findViewById(R.id.list_backups);
        // With no backups the list still holds one row, a hint text.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Open menu to create a new backup.", rowText(list, 0));

        shadowOf(backup).clickMenuItem(R.id.mitem_backup_new);
        assertEquals(1, list.getAdapter().getCount());
        File dir = new File(Environment.getExternalStorageDirectory(), "backup/trafficcounter");
        // One file per PrefKey value, all sharing the time prefix.
        assertEquals(PrefKey.values().length, dir.list().length);
        // Strips everything from the first non-digit on, leaving the timestamp prefix of the file
        // name.
        String time = dir.list()[0].replaceAll("[^0-9].*", "");
        assertTrue(new String(Files.readAllBytes(new File(dir, time + "prefdefault").toPath()))
                .contains("note:string:a{56ZS2}b\n"));

        // Changes after the backup; the import brings back the backed-up values.
        prefs.edit().putString("note", "x").putInt("n", 8).commit();
        // Scheduling may store a new alarm id; it is read back so the check after the import can
        // compare it.
        UpdateService.scheduleUpdate(app, false, 60000);
        int alarmId = prefs.getInt("alarm_id_interval", -1);
        counts.edit().putLong("3_0_1_count", 999L).commit();
        ExcludeManager excludes = app.getExcludeManager();
        // An exclude added after the backup, so the import must remove it.
        excludes.addNumber(new ExcludeNumberRow(excludes.nextId(), CounterType.CALL,
                Direction.TOTAL, "0171"));

        // Action 0 imports the only backup.
        chooseAndConfirm(list, 0);
        assertEquals("a:b", prefs.getString("note", null));
        assertEquals(7, prefs.getInt("n", 0));
        assertEquals(alarmId, prefs.getInt("alarm_id_interval", -1));
        assertEquals(60L, counts.getLong("3_0_1_count", 0));
        assertEquals(0, excludes.getNumbers(CounterType.CALL).length);
        // The dirty flag key is the type code followed by buffer_dirty.
        assertTrue(prefs.getBoolean(CounterType.CALL.getCode() + "buffer_dirty", false));
        boolean notified = false;
        // Any UPDATE_COUNT among all broadcasts sent since the test began counts as notified.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            notified |= "com.zallevia.trafficcounter.UPDATE_COUNT".equals(sent.getAction());
        }
        assertTrue(notified);
        assertEquals(UpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Action 1 deletes the only backup, which must empty the directory and put the list back
        // to its hint row.
        chooseAndConfirm(list, 1);
        assertEquals(0, dir.list().length);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Open menu to create a new backup.", rowText(list, 0));
    }

    /** Taps row 0, picks the action (0 Import, 1 Delete) and confirms it. */
    private static void chooseAndConfirm(ListView list, int action) {
        // Clicks position 0 with a freshly built row view, so the row need not be on screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        // Lets the confirmation dialog that follows the choice appear before it is read as the
        // latest one.
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String rowText(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list)
                .findViewById(R.id.txt_backup_row)).getText().toString();
    }
}
