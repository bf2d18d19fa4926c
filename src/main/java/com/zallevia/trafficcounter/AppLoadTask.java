/*
 * Background task that lists launcher apps, reads each app's per-uid received and sent byte
 * counters, and fills the traffic adapter with rows for apps that have traffic, largest total
 * first. onPreExecute shows the progress dialog and clears the adapter. doInBackground builds,
 * sorts and adds the rows. onPostExecute then refreshes the adapter and closes the dialog.
 */
package com.zallevia.trafficcounter;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.zallevia.trafficcounter.counter.TrafficStatsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Load installed apps and show traffic data in background AsyncTask (and display progress).
 */
final class AppLoadTask extends AsyncTask<Object, Object, Void> {

	final AppTraffic traffic;

	AppLoadTask(AppTraffic traffic) {
		super();
		
		this.traffic = traffic;
	}

    @Override
    protected final Void doInBackground(Object... params) {
    	
    	return this.loadApps();
    }

    @Override
    protected final void onPreExecute() {
    	
    	traffic.progressDialog.show();
    	traffic.adapter.clearItems();
    }
    
    private Void loadApps() {
    	
        PackageManager pm = traffic.appContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        // Only apps with a launcher activity are counted, and an app with several launcher
        // activities appears here several times.
        List<ResolveInfo> launcherActivities = pm.queryIntentActivities(intent, 0);
        Map<String, Integer> counted = new HashMap<String, Integer>();
        ArrayList<AppRowView> appRows = new ArrayList<AppRowView>();        
              
        for (ResolveInfo ri : launcherActivities) {
        	
        	Drawable icon;
        	String pkgName = ri.activityInfo.packageName;
        	long tx, rx;
        	
        	// The map serves as a set of package names already handled, so each package yields at
        	// most one row.
        	if (counted.containsKey(pkgName)) continue;	        	
        	counted.put(pkgName, 0);
        	// If the uid lookup below fails, both counters stay 0 and the app gets no row.
        	tx = 0; rx = 0;
        	
			try {
				int uid = pm.getApplicationInfo(pkgName, 0).uid;
				rx = TrafficStatsHelper.getUidRxBytes(uid);
				tx = TrafficStatsHelper.getUidTxBytes(uid);
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
        	// Apps with zero bytes in both directions are left out.
        	if ((rx + tx) > 0) { 	

				String appName = null;
					
				try {
					ApplicationInfo applicationInformation = pm.getApplicationInfo(pkgName, 0);
					appName = pm.getApplicationLabel(applicationInformation).toString();
						
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					appName = "ERROR";
				}
				
				// Labels of 14 or more characters are cut to their first 12 plus "...", so a
				// 16-character name becomes 15 characters.
				if (appName.length() >= 14) {
					appName = appName.substring(0, 12) + "...";					
				}
				
        		icon = ri.loadIcon(pm);
        		// rx is passed as the download count and tx as the upload count.
        		appRows.add(new AppRowView(traffic, appName, icon, rx, tx));        		        		
        	}        	
        }
        
        // AppRowView orders by total bytes ascending, so sorting and then reversing puts the
        // heaviest user first.
        Collections.sort(appRows);
        Collections.reverse(appRows);
        
        for (AppRowView nextView : appRows) {
        	
        	traffic.adapter.addItem(nextView);	
        }
    	
        return null;
    }
    
    @Override
    protected final void onPostExecute(Void result) { 
    	
    	traffic.adapter.refresh();
    	this.traffic.progressDialog.cancel();
    }
}
