/*
 * Handles the action picked for one backup row. Item 0 opens an import confirmation and item 1 a
 * delete confirmation. Each confirmation hands this listener to its button listeners so they can
 * reach the row and the backup screen.
 */
package com.zallevia.trafficcounter;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class BackupDialogListener implements DialogInterface.OnClickListener {

	final BackupRowView row;
	final Backup backup;

	BackupDialogListener(Backup backup, BackupRowView row) {
		super();
		
		this.backup = backup;
		this.row = row;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// Any other item index does nothing.
		switch (which) {
		
		case 0: 
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this.backup.activity);
			// Not cancelable, so the dialog closes only through its Continue or Cancel button; the
			// delete dialog below works the same way.
			builder.setMessage("All current data and preference values will be replaced by the backup.")
				.setCancelable(false)
				.setTitle("Import")
				.setPositiveButton("Continue", new BackupImportListener(this))
				.setNegativeButton("Cancel", new BackupCancelListener(this));
			
			AlertDialog alert = builder.create();
			alert.show();
			
		break;
		
		case 1: 
			
			AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(backup.activity);
			deleteBuilder.setMessage("Delete this backup?")
				.setCancelable(false)
				.setTitle("Delete")
				.setPositiveButton("Delete", new BackupDeleteListener(this))
				.setNegativeButton("Cancel", new BackupDeleteCancelListener(this));
			
			AlertDialog deleteAlert = deleteBuilder.create();
			deleteAlert.show();
			
		break;		
		}
	}
}
