/*
 * Negative button of the backup delete confirmation. It only cancels the dialog, so the backup is
 * kept.
 */
package com.zallevia.trafficcounter;

import android.content.DialogInterface;

final class BackupDeleteCancelListener implements DialogInterface.OnClickListener {

	final BackupDialogListener parent;

	BackupDeleteCancelListener(BackupDialogListener parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
    	dialog.cancel();
    }
}
