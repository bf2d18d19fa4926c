/*
 * Performs the backup work on an AsyncTask background thread. It imports when importTimestamp is
 * positive and exports when exportTimestamp is positive, then broadcasts SERVICE_DONE with the
 * package name and any positive timestamps, and stops the service.
 */
package com.zallevia.trafficcounter.counter;

import android.content.Intent;
import android.os.AsyncTask;

import com.zallevia.trafficcounter.Backup;

final class BackupTask extends AsyncTask {
	final BackupService service;
	BackupTask(BackupService service) {
		this.service = service;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		if (service.importTimestamp > 0) {
			Backup.importBackup(service.context, service.importTimestamp);
		}
		if (service.exportTimestamp > 0) {
			// The export result overwrites the field, so a result of 0 or less leaves ts_exp out
			// of the broadcast.
			service.exportTimestamp = Backup.exportBackup(service.context);
		}
		Intent intent = new Intent("com.zallevia.tcbackup.SERVICE_DONE");
		intent.putExtra("unique_data", System.currentTimeMillis());
		intent.putExtra("serv_pkgname", service.context.getPackageName());
		if (service.importTimestamp > 0) {
			intent.putExtra("ts_imp", service.importTimestamp);
		}
		if (service.exportTimestamp > 0) {
			intent.putExtra("ts_exp", service.exportTimestamp);
		}
		service.context.sendBroadcast(intent);
		service.stopSelf();
		return null;
	}
}
