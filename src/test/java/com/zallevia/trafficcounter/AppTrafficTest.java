/*
 * A Robolectric test of the app traffic list. A TrafficStats shadow reports per-uid byte counts
 * from a static map, and install registers a launchable package with those counts. The test checks
 * that apps show up sent and received size and total, heaviest total first. It also checks that an
 * app with no traffic is left out and a long label is shortened. A REFRESH_BUTTON broadcast must
 * then reload and re-sort the list.
 */
package com.zallevia.trafficcounter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTrafficTest.UidTraffic.class)
public class AppTrafficTest {

    /**
     * One mebibyte, shown in the rows as 1.0 mb.
     */
    private static final long MB = 1048576;

    /** The device's per-uid byte counters: {rx, tx} by uid. */
    @Implements(TrafficStats.class)
    public static class UidTraffic extends ShadowTrafficStats {
        /**
         * Static and shared by every test, so the test clears it before installing packages.
         */
        static final Map<Integer, long[]> BYTES = new HashMap<>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            // An unknown uid gets a fresh zero pair, so a package without an entry reports no
            // traffic.
            return BYTES.getOrDefault(uid, new long[2])[0];
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return BYTES.getOrDefault(uid, new long[2])[1];
        }
    }

    private static void install(String pkg, String label, int uid, long rx, long tx) throws Exception {
        ShadowPackageManager pm = shadowOf(Screens.app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        // Gives the package a MAIN/LAUNCHER activity, as an ordinary installed app has.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        // Index 0 holds received bytes and index 1 sent bytes, matching the two shadow methods.
        UidTraffic.BYTES.put(uid, new long[] {rx, tx});
    }

    @Test
    public void appsWithTrafficHeaviestFirst() throws Exception {
        // AsyncTasks run inline, so loading ends within the looper run below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UidTraffic.BYTES.clear();
        install("com.example.heavy", "Heavy Downloader App", 10001, 3 * MB, MB);
        install("com.example.light", "Light", 10002, MB, MB / 2);
        install("com.example.idle", "Idle", 10003, 0, 0);
        AppTraffic apps = Screens.start(AppTraffic.class, Screens.tab(Screens.mainTabs(true), R.drawable.sel_font_apps));
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        ListView list = (ListView) apps.findViewById(R.id.list_apps);
        int[] ids = {R.id.txt_listrow_apptraffic_descr, R.id.txt_listrow_apptraffic_updown,
                R.id.txt_listrow_apptraffic_total};
        // Fields are joined by |: label, sent over received, total. Heavy has 1 MB sent and 3 MB
        // received, 4.0 mb in all, and its label is cut to 12 characters plus dots. Idle has 0
        // bytes and no row.
        assertArrayEquals(new String[] {"Heavy Downlo...|1.0 mb\n3.0 mb|4.0 mb",
                "Light|0.5 mb\n1.0 mb|1.5 mb"}, Screens.rows(list, ids));

        // Light now has 5 MB received and nothing sent, so its 5.0 mb total passes Heavy's 4.0 mb
        // and it must move to the top after the refresh.
        UidTraffic.BYTES.put(10002, new long[] {5 * MB, 0});
        Screens.app().sendBroadcast(new Intent("com.zallevia.trafficcounter.REFRESH_BUTTON"));
        // Runs the refresh receiver and the reload it starts.
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[] {"Light|0.0 mb\n5.0 mb|5.0 mb",
                "Heavy Downlo...|1.0 mb\n3.0 mb|4.0 mb"}, Screens.rows(list, ids));
    }
}
