/*
 * Application object shared by the whole process, so activities and fragments cast
 * getApplicationContext to this type to reach the counter, statistics, buffer, exclude and limit
 * stores. onCreate builds each store once and, before creating the counter-related stores, runs a
 * one-time migration that copies three older preference files into the default preferences and
 * converts each type's old exclude list into exclude manager rows. The getters only return these
 * instances, so they are valid only after onCreate has run.
 */
package com.zallevia.trafficcounter;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.counter.TrafficBuffer;
import com.zallevia.trafficcounter.counter.CounterStore;
import com.zallevia.trafficcounter.counter.TrafficRepository;
import com.zallevia.trafficcounter.exclude.ExcludeManager;
import com.zallevia.trafficcounter.exclude.ExcludeNumberRow;
import com.zallevia.trafficcounter.exclude.ExcludeStore;
import com.zallevia.trafficcounter.limit.LimitHandler;
import com.zallevia.util.ContextUtils;

public class TrafficContext extends Application {

    /**
     * Always false here, so any debug-only branch that checks it never runs.
     */
    public static boolean isDebugBuild() {
        return false;
    }

    private SharedPreferences prefs;
    private TrafficRepository statsStore;
    private CounterStore counterStore;
    private TrafficBuffer trafficBuffer;
    private ExcludeManager excludeManager;
    private LimitHandler limitStore;

    @Override
    public void onCreate() {
        super.onCreate();

        // This private file is separate from the default preferences used by the migration below
        // and by the activities.
        prefs = getSharedPreferences("pref_phone_count", MODE_PRIVATE);
        // The exclude manager must exist before the migration, which adds the converted rows
        // through it.
        excludeManager = new ExcludeManager(this);
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // One-time migration of the old preference files and excludes
        if ((ContextUtils.getVersionCode(this) >= 46) &&
                (!defaultPrefs.getBoolean("pref_update_copy4", false))) {
            SharedPreferences origTrafSharedPref = getSharedPreferences("pref_trafficlog", MODE_PRIVATE);
            ContextUtils.copyPreferences(origTrafSharedPref, defaultPrefs);
            SharedPreferences phoneSharedPref = getSharedPreferences("pref_wdg_phone", MODE_PRIVATE);
            ContextUtils.copyPreferences(phoneSharedPref, defaultPrefs);
            SharedPreferences wdgLimitSharedPref = getSharedPreferences("wdg1x1_limit", MODE_PRIVATE);
            ContextUtils.copyPreferences(wdgLimitSharedPref, defaultPrefs);

            for (CounterType type : CounterType.values()) {
                ExcludeStore oldStore = new ExcludeStore(this, type);
                for (String number : oldStore.loadExcludes()) {
                    // Old excludes carry only a number, so each becomes an OUTGOING row with a
                    // fresh id from nextId.
                    ExcludeNumberRow row = new ExcludeNumberRow(excludeManager.nextId(), type, Direction.OUTGOING, number);
                    excludeManager.addNumber(row);
                }
            }

            // The flag is committed only after all copies and conversions, so a start interrupted
            // before this point repeats the migration.
            defaultPrefs.edit().putBoolean("pref_update_copy4", true).commit();
        }
        counterStore = new CounterStore(this);
        statsStore = new TrafficRepository(this);
        trafficBuffer = new TrafficBuffer(this);
        limitStore = new LimitHandler(this);
    }

    public final SharedPreferences getPrefs() {
        return prefs;
    }

    public final TrafficRepository getStatsStore() {
        return statsStore;
    }

    public final CounterStore getCounterStore() {
        return counterStore;
    }

    public final TrafficBuffer getTrafficBuffer() {
        return trafficBuffer;
    }

    public final ExcludeManager getExcludeManager() {
        return excludeManager;
    }

    public final LimitHandler getLimitStore() {
        return limitStore;
    }
}
