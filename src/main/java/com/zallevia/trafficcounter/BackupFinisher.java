/*
 * Runnable that calls Backup.exportBackup, then starts the update service, then cancels the tabs'
 * progress dialog, which BackupStarter sets.
 */
package com.zallevia.trafficcounter;

import com.zallevia.trafficcounter.counter.UpdateService;

final class BackupFinisher implements Runnable {
   final MainTabs tabs;

   BackupFinisher(MainTabs tabs) {
      this.tabs = tabs;
   }

   @Override
   public final void run() {
      Backup.exportBackup(this.tabs.context);
      UpdateService.startUpdateService(this.tabs.context, false, true);
      this.tabs.progressDialog.cancel();
   }
}
