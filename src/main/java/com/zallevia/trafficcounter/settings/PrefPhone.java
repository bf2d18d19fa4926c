/*
 * Builds the settings screen for one counter type, chosen by the count_type extra that PrefMain
 * puts in its intent; without that extra the screen stays empty. Most keys are prefixed with the
 * counter code, so each type keeps its own active flag, timespan and period start. The period
 * start list depends on the chosen timespan, and setupPeriod installs its key and choices from a
 * timespan passed in. Cell and Wi-Fi screens add an interface list, call screens add a rounding
 * option, and call and SMS screens add an exclude entry.
 */
package com.zallevia.trafficcounter.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.InterfaceStats;
import com.zallevia.trafficcounter.counter.Timespan;
import com.zallevia.trafficcounter.counter.TrafficCounter;

import java.util.Map;

public class PrefPhone extends PreferenceActivity {
    /**
     * String form of the month code, used as the default timespan so that a new counter counts
     * monthly.
     */
    public static final String monthValue = String.valueOf(Timespan.MONTH.getCode());

    /**
     * Same object as this; the listeners read it as the context for dialogs and the screens they
     * start.
     */
    PreferenceActivity activity;
    TrafficContext appContext;
    private Resources resources;

    /**
     * Bound to the main looper at construction; PeriodStartListener posts its delayed reset to it.
     */
    Handler handler = new Handler();

    /**
     * Set once in onCreate; setupPeriod changes its key and choices with the timespan.
     */
    ListPreference periodPref;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        resources = activity.getResources();

        appContext = (TrafficContext) activity.getApplicationContext();

        // -1 means no counter type was passed, and in that case no preferences are built and the
        // screen stays empty.
        int countType = getIntent().getIntExtra("count_type", -1);
        CounterType ct = CounterType.fromCode(countType);
        if(countType != -1) {
            PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
            setPreferenceScreen(root);

            /* Active tracking checkbox */
            CheckBoxPreference activated = new CheckBoxPreference(this);
            // Keyed by the counter code, e.g. a code of 3 gives "3_active"; tracking is on by
            // default.
            activated.setKey(ct.getCode() + "_active");
            activated.setDefaultValue(true);
            activated.setTitle(resources.getString(R.string.pref_phone_active_title));
            activated.setSummary(resources.getString(R.string.pref_phone_active_descr));
            root.addPreference(activated);


           /* Traffic count timespan selection */

            final ListPreference timespanPref = new ListPreference(this);
            timespanPref.setTitle("Period length");
            timespanPref.setSummary("For which term to count.");
            // Per-counter key; the stored value is a Timespan code string taken from entryValues.
            timespanPref.setKey(countType + "_timespan_type");
            timespanPref.setDefaultValue(monthValue);
            final String[] entries = {"Allover", "Month", "Week", "Today"};
            // entries[i] labels entryValues[i], so both arrays must keep the order ALL, MONTH,
            // WEEK, TODAY.
            final String[] entryValues = new String[]{String.valueOf(Timespan.ALL.getCode()),
                    String.valueOf(Timespan.MONTH.getCode()),
                    String.valueOf(Timespan.WEEK.getCode()),
                    String.valueOf(Timespan.TODAY.getCode())};

            timespanPref.setEntries(entries);
            timespanPref.setEntryValues(entryValues);
            // Adding the list to the screen loads the stored value, or monthValue on first use,
            // which getValue reads below.
            root.addPreference(timespanPref);

            // ClearDisabledTask and ReloadPeriodTask read this list, the counter type and this
            // activity back from the listener so they can disable the list, reset the counter and
            // enable the list again.
            timespanPref.setOnPreferenceChangeListener(new TimespanChangeListener(this, countType, timespanPref, ct));


            /* Period start selection, timespan specific option */
            periodPref = new ListPreference(this);
            periodPref.setTitle(resources.getString(R.string.pref_phone_period_title));
            periodPref.setSummary(resources.getString(R.string.pref_phone_period_descr));

            // The stored or default timespan decides which start-day key and choices setupPeriod
            // installs.
            Timespan timespan = Timespan.fromCode(Integer.valueOf(timespanPref.getValue()));
            setupPeriod(periodPref, timespan, countType);

            // PeriodStartListener resets the counter after the start day changes.
            periodPref.setOnPreferenceChangeListener(new PeriodStartListener(this, ct));
            // Added after setupPeriod has given it a key, so attaching reads the start day stored
            // under that key.
            root.addPreference(periodPref);

            /* Interface (cell, wifi) */
            if(ct == CounterType.CELL || ct == CounterType.WIFI) {
                TrafficCounter trafficCounter = new TrafficCounter(appContext);
                // The current interface for this counter; it is added below if it is not among the
                // listed interfaces, so it stays selectable.
                final String currentIface = trafficCounter.getInterfaceName(ct);

                Map<String, Long> ifaces = InterfaceStats.getInterfaceTraffic();
                if(!ifaces.containsKey(currentIface)) { // Just in case the selected interface is not up at the moment, not existent choice.
                    ifaces.put(currentIface, 123L);
                }
                // Values and labels come from the same key array, so interfaceEntries[i] labels
                // interfaceValues[i] in the map's iteration order.
                final String[] interfaceValues = ifaces.keySet().toArray(new String[ifaces.keySet().size()]);
                final String[] interfaceEntries = new String[interfaceValues.length];
                for(int i = 0; i < interfaceValues.length; i++) {
                    final String iname = interfaceValues[i];
                    // Integer division by 1024, e.g. a count of 2500000 is shown as 2441 kb.
                    interfaceEntries[i] = iname + " (" + ifaces.get(iname)/1024 + " kb)";
                }

                final ListPreference interfacePref = new ListPreference(this);
                interfacePref.setTitle(resources.getString(R.string.pref_phone_interf_title));
                interfacePref.setSummary(resources.getString(R.string.pref_phone_interf_descr));
                // No key is set, so the choice reaches storage only through
                // InterfaceChangeListener passing it to the TrafficCounter.
                interfacePref.setDefaultValue(currentIface);
                interfacePref.setEntryValues(interfaceValues);
                interfacePref.setEntries(interfaceEntries);
                interfacePref.setOnPreferenceChangeListener(new InterfaceChangeListener(this, trafficCounter, ct));
                root.addPreference(interfacePref);
            }

            /* Call increment (seconds, minutes) */
            if(ct == CounterType.CALL) {
                ListPreference incrementPref = new ListPreference(this);
                incrementPref.setTitle(resources.getString(R.string.pref_phone_call_increment_title));
                incrementPref.setSummary(resources.getString(R.string.pref_phone_call_increment_descr));

                // Stored under the unprefixed key min_full, with rounding on by default.
                CheckBoxPreference minuteRoundingPref = new CheckBoxPreference(this);
                minuteRoundingPref.setKey("min_full");
                minuteRoundingPref.setDefaultValue(true);
                minuteRoundingPref.setTitle(resources.getString(R.string.pref_phone_minutes_round_title));
                minuteRoundingPref.setSummary(resources.getString(R.string.pref_phone_minutes_round_descr));

                root.addPreference(minuteRoundingPref);
            }

            /* Reset button */
            Preference reset = new Preference(this);
            reset.setTitle(resources.getString(R.string.pref_phone_reset_title));
            reset.setSummary(resources.getString(R.string.pref_phone_reset_descr));
            // Opens a Yes/No dialog before resetting this counter.
            reset.setOnPreferenceClickListener(new ResetClickListener(this, ct));
            root.addPreference(reset);


            PreferenceCategory cBilling = new PreferenceCategory(this);
            cBilling.setTitle(resources.getString(R.string.pref_main_cat_billing));
            root.addPreference(cBilling);

            // Only call and SMS counters get the exclude entry; every type gets the limit entry
            // below.
            if(ct == CounterType.CALL || ct == CounterType.SMS) {
                Preference exclude = new Preference(this);
                exclude.setTitle("Exclude");
                exclude.setSummary("Exclude numbers and timespans.");
                exclude.setOnPreferenceClickListener(new ExcludeClickListener(this, ct));
                cBilling.addPreference(exclude);
            }

            /* Limit button */
            Preference limit = new Preference(this);
            limit.setTitle(resources.getString(R.string.pref_phone_limit_title));
            limit.setSummary(resources.getString(R.string.pref_phone_limit_descr));
            limit.setOnPreferenceClickListener(new LimitClickListener(this, ct));
            cBilling.addPreference(limit);
        }
    }


    /**
     * Points periodPref at the start-day key for the given timespan and shows the stored start
     * day. For ALL and TODAY no start day applies, so the list is disabled and shows "1".
     * TimespanChangeListener calls this with the new timespan before it is saved, which is why
     * timespan is passed in rather than read from the timespan list.
     */
    final void setupPeriod(ListPreference periodPref, Timespan timespan, final int countType) {
        // Set summary and start value based on timespan selection.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
        String periodStart;
        boolean enabled = true;

        switch (timespan) { // Changes depending on timespan
            case ALL:
                periodStart = "1";
                enabled = false;
                break;
            case MONTH:
                // Reads the start day saved under the same key that is assigned below, defaulting
                // to "1".
                periodStart = pref.getString(countType + "_periodbegin_month", "1");
                periodPref.setSummary("Day of month to start counting.");
                periodPref.setKey(countType + "_periodbegin_month");
                periodPref.setDefaultValue("1");
                // Labels "1." to "31." pair with the values "1" to "31".
                periodPref.setEntries(dayOfMonthEntries());
                periodPref.setEntryValues(dayValues(31));
                break;
            case WEEK:
                periodStart = pref.getString(countType + "_periodbegin_week", "1");
                periodPref.setSummary("Day of week to start counting.");
                periodPref.setKey(countType + "_periodbegin_week");
                periodPref.setDefaultValue("1");
                // Weekday names from resources pair with the values "1" to "7", so the array must
                // list seven names in matching order.
                periodPref.setEntries(activity.getResources().getStringArray(R.array.arr_weekday_names));
                periodPref.setEntryValues(dayValues(7));
                break;
            case TODAY:
            // Any timespan other than ALL, MONTH or WEEK is treated like TODAY.
            default:
                periodStart = "1";
                enabled = false;
                break;
        }

        periodPref.setEnabled(enabled);
        // A disabled list shows "1" without storing it, so the month or week start day stays.
        periodPref.setPersistent(enabled);
        // For MONTH or WEEK this writes back the start day just read, so the stored value does not
        // change; e.g. a stored "15" is shown and saved again as "15".
        periodPref.setValue(periodStart);
    }

    /** One to num */
    private static String[] dayValues(int num) {
        // For example, num 7 gives "1" to "7", and num 0 gives an empty array.
        String[] days = new String[num];
        for(int i = 0; i < num; i++) {
            days[i] = String.valueOf(i + 1);
        }
        return days;
    }

    private static String[] dayOfMonthEntries() {
        // Display labels that match dayValues(31) position by position.
        String[] entries = new String[31];
        for(int i = 0; i < 31; i++) {
            entries[i] = (i + 1) + ".";
        }
        return entries;
    }

}
