/*
 * Drives the Debug activity's buttons and checks what each one produces. It seeds the "pref_debug"
 * log entries and the fake SMS store from PhoneStores. It then clicks the two log buttons and
 * reads the dialog each one opens through dialogText and collect, which join the dialog's visible
 * non-empty texts with '|'. The remaining clicks are checked through the broadcast and the service
 * they start, the first_boot preference, and the selection that PhoneStores recorded from the
 * app's SMS query.
 */
package com.zallevia.trafficcounter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevia.trafficcounter.counter.BackupService;
import com.zallevia.trafficcounter.counter.CounterStore;
import com.zallevia.trafficcounter.extra.Debug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Debug screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class DebugTest {

    @Test
    public void buttons() {
        TrafficContext app = (TrafficContext) RuntimeEnvironment.getApplication();
        // The assertion at the first log click expects the text stored under "sms_2" ahead of the
        // one under "sms_1".
        app.getSharedPreferences("pref_debug", 0).edit().putString("sms_1", "sms one")
                .putString("sms_2", "sms two").putString("traf_update_1", "traf one").commit();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Setting first_boot to false here lets the firstboot button later be seen turning it back
        // to true.
        prefs.edit().putBoolean("first_boot", false).commit();
        // The provider must be registered before addSms, because addSms inserts through the
        // content resolver and needs a provider for the SMS authority.
        PhoneStores.registerSms();
        // Type 2 is a sent message. It is dated now so that it falls inside today's window, which
        // the sms button queries.
        PhoneStores.addSms("5550", "hi", 2, System.currentTimeMillis());
        Debug debug = Robolectric.buildActivity(Debug.class).setup().get();

        debug.findViewById(R.id.btn_debug_smslog).performClick();
        // "Close" appears because the dialog's button is a TextView too, and collect gathers it
        // after the message texts.
        assertEquals("sms two|sms one|Close|", dialogText());
        debug.findViewById(R.id.btn_debug_trafficlog).performClick();
        assertEquals("traf one|Close|", dialogText());

        debug.findViewById(R.id.btn_debug_import_pro).performClick();
        // Runs the main looper so that work posted by the click, including the broadcast, has
        // happened before it is read.
        ShadowLooper.idleMainLooper();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is checked, since earlier steps may have sent others.
        Intent request = sent.get(sent.size() - 1);
        assertEquals("com.zallevia.tcbackup.BACKUP_DO", request.getAction());
        assertEquals("com.zallevia.tcpro", request.getStringExtra("pkg"));
        assertEquals(BackupService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        debug.findViewById(R.id.btn_debug_firstboot).performClick();
        assertTrue(prefs.getBoolean("first_boot", false));

        debug.findViewById(R.id.btn_debug_sms).performClick();
        // The expected selection is the open interval of today. With midnight at T, it reads "date
        // > T AND date < T+86400000", and 86,400,000 ms is 24 hours.
        long today = CounterStore.truncateToDay(System.currentTimeMillis());
        assertEquals("date > " + today + " AND date < " + (today + 86400000L), PhoneStores.lastSelection);
    }

    private static String dialogText() {
        // Idles first so that the dialog shown by the click exists and has its views before they
        // are read.
        ShadowLooper.idleMainLooper();
        StringBuilder text = new StringBuilder();
        collect(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Walks the tree depth-first, parent before children, so texts come out in layout order.
     * Visibility is checked only on the TextView itself, so children of a hidden group are still
     * visited.
     */
    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
