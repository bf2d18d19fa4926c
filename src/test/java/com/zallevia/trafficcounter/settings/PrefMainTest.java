/*
 * Drives the main settings screen in Robolectric the way a user would. The static helpers find a
 * preference row by its title, tap it, and pick an entry in the dialog that opens, and they drain
 * the main looper after each step so posted handlers and dialogs have run before anything is read.
 * Each test then checks what the tap left behind: default shared preferences, the shadow alarm
 * manager, or the intents the app tried to start. PrefPhoneTest reuses these helpers, so changing
 * them changes both files.
 */
package com.zallevia.trafficcounter.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import com.zallevia.trafficcounter.Help;
import com.zallevia.trafficcounter.ProNotification;
import com.zallevia.trafficcounter.counter.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrefMainTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same default preferences the activity under test writes, so the tests read the
     * stored results straight from them.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Position of the list row with this title. */
    static int row(PreferenceActivity act, String title) {
        // Idling first runs pending main-thread work, so the adapter reflects changes posted by
        // earlier taps before rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter rows = act.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Matching is exact and the first row with that title wins. If no row matches, the
            // method throws AssertionError instead of returning -1, so callers never get an
            // invalid position.
            if (title.equals(((Preference) rows.getItem(i)).getTitle())) return i;
        }
        throw new AssertionError("no row " + title);
    }

    static Preference find(PreferenceActivity act, String title) {
        return (Preference) act.getListView().getAdapter().getItem(row(act, title));
    }

    /** Taps that row, as a user does. */
    static void click(PreferenceActivity act, String title) {
        // A null view and id 0 still go through the list's item-click listener, which
        // PreferenceActivity uses to run the preference's click handling, so dialogs open and
        // intents start as on a real tap.
        act.getListView().performItemClick(null, row(act, title), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry in the dialog the last tap opened. */
    static void pick(int index) {
        // This always takes the most recently shown alert dialog. For chained dialogs each pick
        // therefore targets whichever dialog the previous step opened, and the index is the
        // zero-based position in that dialog's item list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** PrefMain as MainTabs' Settings menu starts it. */
    static PrefMain openPrefMain() {
        // setup() runs create, start and resume, so the preference list exists before row lookups.
        return Robolectric.buildActivity(PrefMain.class,
                new Intent(RuntimeEnvironment.getApplication(), PrefMain.class)).setup().get();
    }

    @Test
    public void updateIntervalReschedulesTheAlarm() {
        PrefMain act = openPrefMain();
        click(act, "Update interval");
        pick(5); // 30 minutes
        assertEquals("30", prefs.getString("update_interval", null));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm leaves the alarm queued. The delay is measured just after
        // scheduling, so a 30-minute alarm reads slightly under 30 minutes, hence the window above
        // 29 minutes.
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        long chosen = first.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(chosen > 29 * 60000L && chosen <= 30 * 60000L);
        long fired = System.currentTimeMillis();
        // Firing must both start UpdateService and schedule the next alarm one full interval after
        // the firing time: the next trigger minus fired must lie in [30, 31) minutes.
        alarms.fireAlarm(first);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        long next = alarms.getNextScheduledAlarm().getTriggerAtMs();
        assertTrue(next - fired >= 30 * 60000L && next - fired < 31 * 60000L);
    }

    @Test
    public void notificationToggleShowsProNoticeAndStaysOff() {
        PrefMain act = openPrefMain();
        click(act, "Status bar notification");
        // The tap is intercepted: the box stays unchecked both on screen and in preferences, and
        // the pro notice activity is started instead.
        assertFalse(((CheckBoxPreference) act.findPreference("noti_info")).isChecked());
        assertFalse(prefs.getBoolean("noti_info", false));
        assertEquals(ProNotification.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void limitUsageAsksForTypeAndStoresIt() {
        PrefMain act = openPrefMain();
        click(act, "Notification data");
        pick(1); // Limit usage
        pick(3); // Call
        // The first choice is stored as its entry value "2", not its position 1. The follow-up
        // choice from the second dialog is stored as its position 3 in an int preference.
        assertEquals("2", prefs.getString("statusnoti_type", null));
        assertEquals(3, prefs.getInt("statusnoti_limit", -1));
    }

    @Test
    public void helpOpensWebsiteAndMailsWithVersionAndDebugInfo() {
        PrefMain main = openPrefMain();
        click(main, "Help");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Help.class.getName(), started.getComponent().getClassName());
        // Help is built from the captured intent, so it receives whatever PrefMain put in it. It
        // must be a PreferenceActivity for click() to drive it.
        Help help = Robolectric.buildActivity(Help.class, started).setup().get();

        click(help, "Website");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Only the scheme prefix is checked, so both http and https pass, and the address itself
        // is not pinned.
        assertTrue(web.getData().getScheme().startsWith("http"));

        String[] titles = {"Bug report", "Feature request"};
        // Both mail rows share one path: a chooser whose EXTRA_INTENT is an ACTION_SEND mail.
        for (String title : titles) {
            click(help, title);
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("(1.5.0, free)"));
            String text = mail.getStringExtra(Intent.EXTRA_TEXT);
            // The body must hold the interface and device lines and end with the phone type from
            // TelephonyManager, with nothing after it.
            assertTrue(text.contains("\n\nINTERFS: "));
            assertTrue(text.contains("\nDEVICE: "));
            assertTrue(text.endsWith("\nTYPE: " + ((android.telephony.TelephonyManager)
                    app.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType()));
        }
    }
}
