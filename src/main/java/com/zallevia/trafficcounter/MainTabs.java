/*
 * Top-level tabbed screen that decides at launch between the tutorial, the changelog, update
 * scheduling and a one-time backup handoff. On first boot it shows the EULA and changelog tutorial
 * and, in the pro package with the base package installed, posts delayed backup start and finish
 * tasks; otherwise it starts an update. Later launches show only the changelog when the version
 * code grew, then schedule the next update from the last update time. onActivityResult records
 * tutorial completion or closes the screen, and the menu and touch handlers open statistics,
 * settings or the pro notice and trigger manual refreshes.
 */
package com.zallevia.trafficcounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallevia.tabs.TabAct;
import com.zallevia.trafficcounter.billing.BillingAct;
import com.zallevia.trafficcounter.counter.BackupService;
import com.zallevia.trafficcounter.counter.TrafficStatsHelper;
import com.zallevia.trafficcounter.counter.UpdateService;
import com.zallevia.trafficcounter.settings.PrefMain;
import com.zallevia.util.ContextUtils;

public class MainTabs extends TabAct implements View.OnTouchListener {
    Activity activity;
    TrafficContext context;
    private SharedPreferences prefs;
    private Handler handler;
    private ImageView refreshImage;
    private ImageView upgradeImage;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout setup goes through TabAct's recreateWithLayout instead of setContentView.
        super.recreateWithLayout(savedInstanceState, R.layout.main_tabs);
        context = (TrafficContext) getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        activity = this;
        handler = new Handler();

        refreshImage = (ImageView) findViewById(R.id.img_refresh);
        refreshImage.setOnTouchListener(this);
        upgradeImage = (ImageView) findViewById(R.id.img_upgrade);
        upgradeImage.setOnTouchListener(this);

        boolean firstBoot = prefs.getBoolean("first_boot", true);

        if (firstBoot) {
            Intent tutIntent = new Intent(this, Tutorial.class);
            // Tutorial part 0 is the EULA and part 1 the changelog, so a first boot shows both in
            // that order.
            int[] parts = {0, 1};
            tutIntent.putExtra("tutid", parts);
            this.startActivityForResult(tutIntent, 1);
        }

        if (!firstBoot) {
            int vc = ContextUtils.getVersionCode(this);
            int vcRead = prefs.getInt("vc_read", -1);
            String msg = "Main: vers " + vc + " vers_read: " + vcRead;
            // vc_read defaults to -1, so any real version code exceeds it and an install that
            // never stored it sees the changelog.
            if (vc > vcRead) {
                Intent tutIntent = new Intent(this, Tutorial.class);
                int[] parts = {1};
                tutIntent.putExtra("tutid", parts);
                this.startActivityForResult(tutIntent, 1);
            }
            long lastUpdateTime = prefs.getLong("update_last", 0);
            String pollValue = prefs.getString("update_interval", "10");
            long pollInterval = Integer.valueOf(pollValue) * 60L * 1000L;
            // Delay is the time left until the next due update; with a 10-minute interval and the
            // last update 4 minutes ago it is 6 * 60000 = 360000 ms, and an overdue update is
            // clamped to 0 so it runs immediately.
            long delay = (lastUpdateTime + pollInterval - System.currentTimeMillis());
            if (delay <= 0) {
                delay = 0;
            }

            UpdateService.scheduleUpdate(context, false, delay);
        } else {
            boolean wasPro = context.getPackageName().equals("com.zallevia.tcpro");
            boolean isOriginalInstalled = wasPro
                    && ContextUtils.isPackageInstalled(context, "com.zallevia.trafficcounter");

            // The backup handoff runs only in the pro package when the base package is present;
            // the starter is posted after 1000 ms and the finisher 15000 ms later on the main
            // handler.
            if (wasPro && isOriginalInstalled) {
                handler.postDelayed(new BackupStarter(this), 1000);
                handler.postDelayed(new BackupFinisher(this), 15000);
            } else {
                // Without a handoff, the first boot starts an update right away while the tutorial
                // is showing.
                UpdateService.startUpdateService(context, false, true);
            }
        }
    }

    @Override
    public final void createTabs() {
        Intent trafficIntent = new Intent(this, MainListTraffic.class);
        this.addTab(trafficIntent, R.drawable.sel_font_traffic);
        Intent billingIntent = new Intent(this, BillingAct.class);
        this.addTab(billingIntent, R.drawable.sel_font_billing);
        // The per-app traffic tab is added only where TrafficStatsHelper reports support, so the
        // tab count is two or three.
        if (TrafficStatsHelper.isTrafficStatsSupported()) {
            Intent appsIntent = new Intent(this, AppTraffic.class);
            this.addTab(appsIntent, R.drawable.sel_font_apps);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP triggers an action, so a press fires once rather than on both down and
        // up.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v == refreshImage) {
                // This action is one of the two MainListTraffic registers for, so its list
                // refreshes.
                context.sendBroadcast(new Intent("com.zallevia.trafficcounter.REFRESH_BUTTON"));
                Toast.makeText(this, "Updating...", Toast.LENGTH_SHORT).show();
            }
            if (v == upgradeImage) {
                Uri proUri = Uri.parse("market://details?id=com.zallevia.tcpro");
                Intent proIntent = new Intent(Intent.ACTION_VIEW, proUri);
                proIntent.putExtra("unique_data", System.currentTimeMillis());
                this.startActivity(proIntent);
            }
        }
        // Returning true consumes every touch on both images, including the down events that are
        // not acted on.
        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Completion clears first_boot and stores the current version code as read, so
                // neither the full tutorial nor the changelog repeats for this version.
                if (resultCode == Activity.RESULT_OK) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("first_boot", false);
                    editor.putInt("vc_read", ContextUtils.getVersionCode(activity));
                    editor.putLong("ts_installed", System.currentTimeMillis());
                    editor.commit();
                } else {
                    // Tutorial was not completed, do not start
                    this.finish();
                }
                break;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean state = true;

        switch (item.getItemId()) {
            case -1:
                BackupService.requestExport(context, 123L);
                break;

            case R.id.item_statistics:
                CharSequence options[] = new CharSequence[]{"Cell", "Wifi", "Call", "SMS"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Pick an interface");

                // No item is preselected (-1); StatsPickListener opens the chosen interface's
                // statistics and closes the dialog.
                builder.setSingleChoiceItems(options, -1, new StatsPickListener(this));

                AlertDialog alert = builder.create();
                alert.show();
                break;

            case R.id.item_settings:
                Intent settingsIntent = new Intent(this, PrefMain.class);
                startActivity(settingsIntent);
                break;

            case R.id.item_backup:
                ProNotification.showProNotification(this);
                state = false;
                break;

            default:
                state = false;
                break;
        }

        return state;
    }
}
