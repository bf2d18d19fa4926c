/*
 * Builds the main settings screen in code: a general section with the update interval and help, a
 * notification section, and entries that open PrefPhone for cell, Wi-Fi, call and SMS counters.
 * The activity, application context and handler are package fields because the listeners created
 * here reach back into them. For example, UpdateIntervalListener reads appContext and
 * NotiTypeListener posts to handler. Each counter entry carries its counter code in the count_type
 * extra, which PrefPhone reads to decide which options to show.
 */
package com.zallevia.trafficcounter.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.UpdateMode;
import com.zallevia.trafficcounter.counter.CounterType;

public class PrefMain extends PreferenceActivity {

    /**
     * Shared with the listeners, which use it as the context for dialogs and the screens they
     * start.
     */
    Activity activity;
    TrafficContext appContext;
    private Resources resources;

    /**
     * Bound at construction to the current thread's looper, the main thread for an activity;
     * NotiTypeListener uses it for its delayed refresh.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        // The cast requires the application class to be TrafficContext; any other application
        // class throws ClassCastException here.
        appContext = (TrafficContext) getApplicationContext();
        resources = appContext.getResources();

        // The screen is built in code rather than from XML; preferences given a key store their
        // values through this activity's preference manager.
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(appContext);
        setPreferenceScreen(root);

        PreferenceCategory general = new PreferenceCategory(this);
        general.setTitle(getResources().getString(R.string.pref_main_category_general_title));
        root.addPreference(general);

        /* Update interval */
        final ListPreference updatePref = new ListPreference(PrefMain.this);
        updatePref.setKey("update_interval");
        // Values are minutes, and UpdateIntervalListener turns the chosen value into milliseconds,
        // e.g. "15" becomes 900000; the labels below must stay in the same order as these values.
        updatePref.setEntryValues(new String[] {"1", "2", "5", "10", "15", "30", "60"} );
        // "10" is the selection until the user changes it; the default is applied when the
        // preference joins the screen.
        updatePref.setDefaultValue("10");
        updatePref.setEntries(new String[] {"1 Minute", "2 Minutes", "5 Minutes", "10 Minutes", "15 Minutes", "30 Minutes", "60 Minutes"} );
        updatePref.setTitle(appContext.getResources().getString(R.string.pref_main_interval_title));
        updatePref.setSummary(appContext.getResources().getString(R.string.pref_main_interval_descr));
        updatePref.setOnPreferenceChangeListener(new UpdateIntervalListener(this));
        root.addPreference(updatePref);

        Preference help = new Preference(this);
        help.setTitle(getResources().getString(R.string.pref_main_help_title));
        help.setSummary(getResources().getString(R.string.pref_main_help_descr));
        // The help entry has no key, so it stores nothing and only starts the help screen.
        help.setOnPreferenceClickListener(new HelpClickListener(this));
        root.addPreference(help);

        PreferenceCategory cNotifications = new PreferenceCategory(this);
        cNotifications.setTitle(resources.getString(R.string.pref_main_cat_noti_descr));
        root.addPreference(cNotifications);

        CheckBoxPreference pNoti = new CheckBoxPreference(PrefMain.this);
        pNoti.setTitle(appContext.getResources().getString(R.string.pref_main_noti_title));
        pNoti.setSummary(appContext.getResources().getString(R.string.pref_main_noti_descr));
        pNoti.setKey("noti_info");
        // NotiToggleListener rejects every change, so the stored noti_info value is not altered
        // from this screen.
        pNoti.setOnPreferenceChangeListener(new NotiToggleListener(this));
        cNotifications.addPreference(pNoti);

        final String[] names = {"Nothing", "Limit usage", "Last update"};
        // Values come from UpdateMode so that NotiTypeListener can map the stored string back to a
        // mode; names[i] labels values[i], so both arrays must keep the same order.
        final String[] values = {
                UpdateMode.NOTHING.getValue() + "",
                UpdateMode.LIMIT_USAGE.getValue() + "",
                UpdateMode.UPDATE_LAST.getValue() + ""};
        ListPreference notiTypePref = new ListPreference(PrefMain.this);
        notiTypePref.setKey("statusnoti_type");
        notiTypePref.setEntryValues(values);
        notiTypePref.setEntries(names);
        notiTypePref.setDefaultValue(values[0]);
        notiTypePref.setTitle("Notification data");
        notiTypePref.setSummary("What would you like to see?");
        notiTypePref.setOnPreferenceChangeListener(new NotiTypeListener(this));
        cNotifications.addPreference(notiTypePref);


        PreferenceCategory cTraffic = new PreferenceCategory(PrefMain.this);
        cTraffic.setTitle(getResources().getString(R.string.pref_main_category_traffic_title));
        root.addPreference(cTraffic);

        Preference mobData = new Preference(PrefMain.this);
        mobData.setTitle(getResources().getString(R.string.pref_main_cell_settings_title));
        mobData.setSummary(getResources().getString(R.string.pref_main_cell_settings_descr));
        cTraffic.addPreference(mobData);
        Intent mobDataIntent = new Intent(PrefMain.this, PrefPhone.class); // implicitly set titles and content in PrefPhone by the given data provided here
        // PrefPhone reads this extra, falling back to -1 when it is absent, to pick the counter
        // type and build its options.
        mobDataIntent.putExtra("count_type", CounterType.CELL.getCode());
        mobDataIntent.putExtra("unique_data", System.currentTimeMillis()); // this differs every time
        mobData.setIntent(mobDataIntent); // sets clickaction based on the intent

        Preference wifiData = new Preference(PrefMain.this);
        wifiData.setTitle(getResources().getString(R.string.pref_main_wifi_settings_title));
        wifiData.setSummary(getResources().getString(R.string.pref_main_wifi_settings_descr));
        cTraffic.addPreference(wifiData);
        Intent wifiIntent = new Intent(PrefMain.this, PrefPhone.class);
        wifiIntent.putExtra("count_type", CounterType.WIFI.getCode());
        wifiIntent.putExtra("unique_data", System.currentTimeMillis());
        wifiData.setIntent(wifiIntent);


        PreferenceCategory cPhone = new PreferenceCategory(PrefMain.this);
        cPhone.setTitle(getResources().getString(R.string.pref_main_category_phone_title));
        root.addPreference(cPhone);

        Preference call = new Preference(PrefMain.this);
        call.setTitle(getResources().getString(R.string.pref_main_call_settings_title));
        call.setSummary(getResources().getString(R.string.pref_main_call_settings_descr));
        cPhone.addPreference(call);
        Intent callIntent = new Intent(PrefMain.this, PrefPhone.class);
        // Call and SMS counters use the same PrefPhone screen; on that screen their codes add the
        // exclude option.
        callIntent.putExtra("count_type", CounterType.CALL.getCode());
        callIntent.putExtra("unique_data", System.currentTimeMillis());
        call.setIntent(callIntent);

        Preference sms = new Preference(PrefMain.this);
        sms.setTitle(getResources().getString(R.string.pref_main_sms_settings_title));
        sms.setSummary(getResources().getString(R.string.pref_main_sms_settings_descr));
        cPhone.addPreference(sms);
        Intent smsIntent = new Intent(PrefMain.this, PrefPhone.class);
        smsIntent.putExtra("count_type", CounterType.SMS.getCode());
        smsIntent.putExtra("unique_data", System.currentTimeMillis());
        sms.setIntent(smsIntent);
    }

}
