/*
 * Main list screen showing one row per enabled counter type (cell, wifi, call, SMS) and opening
 * statistics or a row action dialog on clicks. The four rows are built once in onCreate and
 * reused; refreshList rebuilds only which rows the adapter holds, while refreshStat refreshes a
 * single row's data. A broadcast receiver for count-update and refresh actions and a preference
 * listener are registered on the application context in onCreate and must be removed in onDestroy.
 * Two buttons open dialogs for excludes and limits, passing this activity so they can act on it.
 */
package com.zallevia.trafficcounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.statistics.StatTabs;
import com.zallevia.util.ItemAdapter;

public class MainListTraffic extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    TrafficContext context;
    Activity activity;
    Handler handler;
    private SharedPreferences prefs;
    private ListView listView;
    private ItemAdapter adapter;
    private BroadcastReceiver updateReceiver;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    private Button excludeButton;
    private Button limitButton;

    /**
     * Rows are created once and kept even while hidden, so a type turned off and on again reuses
     * the same row object.
     */
    private CounterRowView smsStat = null;
    private CounterRowView callStat = null;
    private CounterRowView cellStat = null;
    private CounterRowView wifiStat = null;

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.main_list_traffic);
        activity = this;
        context = (TrafficContext) getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        handler = new Handler();

        // The rows must exist before refreshList runs, because it adds these objects to the
        // adapter.
        adapter = new ItemAdapter();
        callStat = new CounterRowView(CounterType.CALL, context);
        smsStat = new CounterRowView(CounterType.SMS, context);
        cellStat = new CounterRowView(CounterType.CELL, context);
        wifiStat = new CounterRowView(CounterType.WIFI, context);

        listView = (ListView) findViewById(R.id.list_traffic);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        limitButton = (Button) findViewById(R.id.btn_limit);
        excludeButton = (Button) findViewById(R.id.btn_exclude);
        limitButton.setOnClickListener(this);
        excludeButton.setOnClickListener(this);

        // The list is filled before the receiver and preference listener are registered, so they
        // only ever refresh an already populated list.
        refreshList();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zallevia.trafficcounter.UPDATE_COUNT");
        filter.addAction("com.zallevia.trafficcounter.REFRESH_BUTTON");

        updateReceiver = new CounterUpdateReceiver(this);
        // Registered on the application context, which outlives this activity, so onDestroy must
        // unregister it from that same context.
        context.registerReceiver(updateReceiver, filter);

        prefsListener = new ActivePrefListener(this);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int index, long id) {
        String msg = "MainList: long-click on index " + index;
        CounterRowView row = (CounterRowView) adapter.getItemAt(index);
        if (row != null) {
            Intent stat = new Intent(context, StatTabs.class);
            // StatTabs receives the row's counter type code in "ct"; the timestamp in
            // "unique_data" makes every launch intent's extras distinct.
            stat.putExtra("ct", row.type.getCode());
            stat.putExtra("unique_data", System.currentTimeMillis());
            activity.startActivity(stat);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int index, long id) {
        String msg = "MainList: long-click on index " + index;
        CounterRowView row = (CounterRowView) adapter.getItemAt(index);
        if (row != null) {
            CharSequence options[] = new CharSequence[]{"Statistics", "Preferences"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(null);

            builder.setItems(options, new MainRowActionListener(this, row));
            AlertDialog alert = builder.create();
            alert.show();
        }
        // Returning true consumes the long press so the normal item click does not fire as well.
        return true;
    }

    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(updateReceiver);
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    /**
     * Rows appear in the fixed order cell, wifi, call, SMS; each is shown unless its
     * "<typecode>_active" preference is false, so with no stored flags all four are listed.
     */
    public final void refreshList() {
        if (listView != null) {
            adapter.clearAll();

            if (prefs.getBoolean(CounterType.CELL.getCode() + "_active", true)) {
                adapter.addItem(cellStat);
            }

            if (prefs.getBoolean(CounterType.WIFI.getCode() + "_active", true)) {
                adapter.addItem(wifiStat);
            }

            if (prefs.getBoolean(CounterType.CALL.getCode() + "_active", true)) {
                adapter.addItem(callStat);
            }

            if (prefs.getBoolean(CounterType.SMS.getCode() + "_active", true)) {
                adapter.addItem(smsStat);
            }

            adapter.refresh();
        }
    }

    /**
     * Refreshes only the row for the given type; the null checks let this run safely before
     * onCreate has built the rows.
     */
    public final void refreshStat(CounterType type) {
        switch (type) {
            case CELL:
                if (cellStat != null) {
                    cellStat.refresh();
                }
                break;
            case WIFI:
                if (wifiStat != null) {
                    wifiStat.refresh();
                }
                break;
            case SMS:
                if (smsStat != null) {
                    smsStat.refresh();
                }
                break;
            case CALL:
                if (callStat != null) {
                    callStat.refresh();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the stored fields, so only these two views open
        // dialogs.
        if (v == excludeButton) {
            ExcludeTypeDialog excludeDialog = new ExcludeTypeDialog(this, this);
            excludeDialog.show();
        }
        if (v == limitButton) {
            LimitTypeDialog limitDialog = new LimitTypeDialog(this, this);
            limitDialog.show();
        }
    }
}
