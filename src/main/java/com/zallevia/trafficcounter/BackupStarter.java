/*
 * Runnable that shows an importing progress dialog on the tab's activity and broadcasts a
 * BACKUP_DO request carrying this app's package name. It stores the dialog on the tabs object so
 * that BackupFinisher can cancel it later.
 */
package com.zallevia.trafficcounter;

import android.app.ProgressDialog;
import android.content.Intent;

final class BackupStarter implements Runnable {
   final MainTabs tabs;

   BackupStarter(MainTabs tabs) {
      this.tabs = tabs;
   }

   @Override
   public final void run() {
      this.tabs.progressDialog = new ProgressDialog(this.tabs.activity);
      this.tabs.progressDialog.setMessage(this.tabs.context.getResources().getString(R.string.progr_importing));
      this.tabs.progressDialog.show();
      // Ask the backup app to send its data to this package
      Intent intent = new Intent("com.zallevia.tcbackup.BACKUP_DO");
      // The current time goes under unique_data, so each request's extras differ.
      intent.putExtra("unique_data", System.currentTimeMillis());
      intent.putExtra("pkg", this.tabs.context.getPackageName());
      this.tabs.context.sendBroadcast(intent);
   }
}
