/*
 * Negative button of the backup import confirmation. It only cancels the dialog, so no data is
 * replaced.
 */
package com.zallevia.trafficcounter;

import android.content.DialogInterface;

final class BackupCancelListener implements DialogInterface.OnClickListener {

	final BackupDialogListener parent;

	BackupCancelListener(BackupDialogListener parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
    	dialog.cancel();
    }
}
