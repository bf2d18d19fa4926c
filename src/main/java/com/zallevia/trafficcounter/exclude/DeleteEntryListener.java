/*
 * Handles the delete dialog for one exclude entry: the first option removes the entry from the
 * ExcludeManager according to its kind, then from the list adapter, and closes the dialog.
 */
package com.zallevia.trafficcounter.exclude;

import android.content.DialogInterface;

import com.zallevia.util.AdapterItem;

final class DeleteEntryListener implements DialogInterface.OnClickListener {
	final ExcludeAct activity;
	final long entryId;

	DeleteEntryListener(ExcludeAct activity, long entryId) {
		this.activity = activity;
		this.entryId = entryId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Index 0 is the single "Delete" option that ExcludeAct puts in the dialog.
		if (which == 0) {
			AdapterItem item = activity.adapter.findItemById(entryId);
			if (item instanceof ExcludeTimespanItem) {
				activity.excludeManager.removeTimespan(entryId);
			}
			if (item instanceof ExcludeNumberRow) {
				activity.excludeManager.removeNumber(entryId);
			}
			activity.adapter.removeItemById(entryId);
			activity.adapter.refresh();
			dialog.dismiss();
		}
	}
}
