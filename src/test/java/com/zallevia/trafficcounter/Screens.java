/*
 * Static helpers shared by the screen tests: the application, MainTabs started from the launcher
 * intent, tab intents looked up by icon id, activity start-up, list row texts, dialog item clicks,
 * and the next started intent.
 */
package com.zallevia.trafficcounter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: starts MainTabs as the launcher does and hands out its tabs' intents. */
final class Screens {

    static TrafficContext app() {
        return (TrafficContext) RuntimeEnvironment.getApplication();
    }

    /** MainTabs from the launcher intent; firstBootDone marks the tutorial of this version read. */
    static MainTabs mainTabs(boolean firstBootDone) {
        if (firstBootDone) {
            // Writes first_boot false and vc_read 50 together. When firstBootDone is false nothing
            // is written, and the preferences stay as the test left them.
            PreferenceManager.getDefaultSharedPreferences(app()).edit()
                    .putBoolean("first_boot", false).putInt("vc_read", 50).commit();
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), MainTabs.class.getName());
        return Robolectric.buildActivity(MainTabs.class, launch).setup().get();
    }

    /** The intent MainTabs (or StatTabs) gave the tab with this icon; the tag is the icon id. */
    static Intent tab(com.zallevia.tabs.TabAct tabs, int iconRes) {
        // Converts the icon id to its decimal string to match the tab tag.
        return shadowOf(shadowOf(tabs.tabHost).getSpecByTag("" + iconRes)).getContentAsIntent();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of a list's rows, each row's views (by id) joined with '|'. */
    static String[] rows(ListView list, int... ids) {
        // getView with a null convert view builds new row views from the adapter, rather than
        // reading the rows on screen.
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : ids) {
                // A separator goes in only once the builder holds text. Texts "a" and "b" give
                // "a|b", and an empty first text leaves no leading '|'. Newlines inside a text are
                // kept, as in "1 min\n2 min".
                text.append(text.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
            }
            rows[i] = text.toString();
        }
        return rows;
    }

    /** Clicks item `which` of the latest list dialog. */
    static void pick(int which) {
        // The cast assumes that the latest dialog is an AlertDialog with a list.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(which);
    }

    static Intent next(Activity activity) {
        // Takes the intent off the queue, so repeated calls return successive intents, and null
        // once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
