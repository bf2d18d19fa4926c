/*
 * Handles a confirmed import: it restores the selected backup, resets the counters, restarts the
 * update service and shows a toast.
 */
package com.zallevia.trafficcounter;

import android.content.DialogInterface;
import android.widget.Toast;

import com.zallevia.trafficcounter.counter.UpdateService;

final class BackupImportListener implements DialogInterface.OnClickListener {

	final BackupDialogListener parent;

	BackupImportListener(BackupDialogListener parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
    	
        // The backup is selected by the row's time value, the same key BackupDeleteListener uses.
        Backup.importBackup(parent.backup.activity, parent.row.time);
        Backup.resetCounters(parent.backup.trafficContext);
        UpdateService.startUpdateService(parent.backup.activity, false, true);
        Toast.makeText(parent.backup.activity, "Import done.", Toast.LENGTH_LONG).show();    	
    }
}
