/*
 * Tab activity that shows a list of app entries in a ListView backed by an ItemAdapter. loadApps
 * runs an AppLoadTask for the given activity, and a REFRESH_BUTTON broadcast reaches an
 * AppRefreshReceiver bound to this activity. An AppTrafficRunnable is posted 150 ms after
 * creation. The adapter, context and progress dialog are package-private, so other classes in the
 * package can reach them.
 */
package com.zallevia.trafficcounter;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.zallevia.tabs.TabChildAct;
import com.zallevia.util.ItemAdapter;

public class AppTraffic
    extends TabChildAct
{
    static void loadApps(AppTraffic traffic) {
        new AppLoadTask(traffic).execute(new Void[0]);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps);
        // This field shadows TabChildAct's private appContext, so this class must set its own
        // copy.
        appContext = getApplicationContext();
        handler = new Handler();
        listView = (ListView)findViewById(R.id.list_apps);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zallevia.trafficcounter.REFRESH_BUTTON");
        refreshReceiver = new AppRefreshReceiver(this);
        appContext.registerReceiver(refreshReceiver, filter);

        handler.postDelayed(new AppTrafficRunnable(this), 150L);
    }

    public void onDestroy() {
        super.onDestroy();
        // Only the refresh receiver is released here; the TAB_FRONT receiver is released by
        // super.onDestroy.
        appContext.unregisterReceiver(refreshReceiver);

        // A dialog still showing is cancelled so it is not left attached to the destroyed
        // activity.
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    ItemAdapter adapter;

    private ListView listView;
    Context appContext;
    private Handler handler;
    ProgressDialog progressDialog;
    private BroadcastReceiver refreshReceiver;
}
