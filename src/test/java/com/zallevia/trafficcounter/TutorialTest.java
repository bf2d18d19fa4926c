/*
 * Robolectric tests of the start-up tutorial handshake: MainTabs starts Tutorial for a result, and
 * each test builds the Tutorial from that same intent, drives its pages, then passes the result
 * code back to MainTabs through receiveResult. Only after that hand-back do the tests read the
 * default SharedPreferences, where first_boot and vc_read decide which tutorial, if any, the next
 * start requests. The third test seeds those keys before launch to reach the changelog-only path.
 */
package com.zallevia.trafficcounter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Screens.app());

    @Test
    public void firstStartNeedsEulaThenChangelogAndStoresVersion() throws Exception {
        MainTabs tabs = Screens.mainTabs(false);
        // The popped request is used twice, to build the Tutorial and to route its result back, so
        // both sides see the same intent.
        IntentForResult started = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(Tutorial.class.getName(), started.intent.getComponent().getClassName());
        Tutorial tut = Screens.start(Tutorial.class, started.intent);

        Button cont = (Button) tut.findViewById(R.id.btn_tutorial_continue);
        CheckBox accept = (CheckBox) tut.findViewById(R.id.cb_tutorial_eula_accep);
        InputStream in = Screens.app().getAssets().open("EULA");
        // The \A delimiter makes the whole asset one token, so next() returns the full file text.
        String asset = new Scanner(in).useDelimiter("\\A").next();
        assertEquals(asset.replace("{INSERT PRODUCT NAME}", "TrafficCounter")
                .replace("{INSERT COMPANY NAME}", "Example Software"), Screens.text(tut, R.id.txt_tut_eula));
        // Continue follows the checkbox both ways; the third click leaves it ticked before
        // continuing.
        assertFalse(cont.isEnabled());
        accept.performClick();
        assertTrue(cont.isEnabled());
        accept.performClick();
        assertFalse(cont.isEnabled());
        accept.performClick();
        cont.performClick();

        // The first continue moves to the changelog page in the same activity instead of finishing
        // it.
        assertTrue(Screens.text(tut, R.id.txt_tut_changelog).startsWith("Version 1.5.0\n"));
        assertFalse(tut.isFinishing());
        cont.performClick();
        assertTrue(tut.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tut).getResultCode());

        // MainTabs writes the preferences while it handles this result, so the checks below must
        // come after it.
        shadowOf(tabs).receiveResult(started.intent, shadowOf(tut).getResultCode(), null);
        assertFalse(prefs.getBoolean("first_boot", true));
        assertEquals(50, prefs.getInt("vc_read", -1));
        assertFalse(tabs.isFinishing());
    }

    @Test
    public void unfinishedTutorialClosesMainTabs() {
        MainTabs tabs = Screens.mainTabs(false);
        IntentForResult started = shadowOf(tabs).getNextStartedActivityForResult();
        Tutorial tut = Screens.start(Tutorial.class, started.intent);
        // Finishing without setting a result leaves RESULT_CANCELED, which makes MainTabs close
        // and leaves first_boot at its default.
        tut.finish();
        shadowOf(tabs).receiveResult(started.intent, shadowOf(tut).getResultCode(), null);
        assertTrue(tabs.isFinishing());
        assertTrue(prefs.getBoolean("first_boot", true));
    }

    @Test
    public void newerVersionShowsOnlyTheChangelog() {
        // Seeds a user who accepted earlier and whose read marker is 49, one below the 50 stored
        // afterwards, so only tutorial id 1 is requested.
        prefs.edit().putBoolean("first_boot", false).putInt("vc_read", 49).commit();
        MainTabs tabs = Screens.mainTabs(false);
        IntentForResult started = shadowOf(tabs).getNextStartedActivityForResult();
        assertTrue(Arrays.equals(new int[] {1}, started.intent.getIntArrayExtra("tutid")));
        Tutorial tut = Screens.start(Tutorial.class, started.intent);
        // Without the EULA page the checkbox is not in the layout, and a single continue click
        // finishes.
        assertNull(tut.findViewById(R.id.cb_tutorial_eula_accep));
        tut.findViewById(R.id.btn_tutorial_continue).performClick();
        shadowOf(tabs).receiveResult(started.intent, shadowOf(tut).getResultCode(), null);
        assertEquals(50, prefs.getInt("vc_read", -1));

        // the version now read: no tutorial at all
        assertNull(shadowOf(Screens.mainTabs(false)).getNextStartedActivityForResult());
    }
}
