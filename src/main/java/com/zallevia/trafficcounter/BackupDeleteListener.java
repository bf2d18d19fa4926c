/*
 * Handles a confirmed delete: it removes the backup keyed by the chosen row's time and shows a
 * toast.
 */
package com.zallevia.trafficcounter;

import android.content.DialogInterface;
import android.widget.Toast;

final class BackupDeleteListener implements DialogInterface.OnClickListener {

	final BackupDialogListener parent;

	BackupDeleteListener(BackupDialogListener parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		
    	Backup.deleteBackup(parent.row.time);
    	Toast.makeText(parent.backup.activity, "Deleted.", Toast.LENGTH_LONG).show();
        // The list is reloaded after deleting so that the removed backup's row disappears.
        parent.backup.loadBackups();
    }
}
