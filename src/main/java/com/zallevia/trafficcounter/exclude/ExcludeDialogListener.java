/*
 * Handles a choice in the dialog built by ExcludeLongClickListener. Choice 0 deletes the row's
 * number from the store and then drops its row from the adapter; any other choice does nothing.
 */
package com.zallevia.trafficcounter.exclude;

import android.content.DialogInterface;

final class ExcludeDialogListener implements DialogInterface.OnClickListener {

    final ExcludeLongClickListener longClickListener;
    final ExcludeNumberItem row;
    
    ExcludeDialogListener(ExcludeLongClickListener longClickListener,
                            ExcludeNumberItem row) {
        this.longClickListener = longClickListener;
        this.row = row;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the index into the dialog's item array (list.removeOptions), so removal depends
        // on the remove entry being first in that array.
        if (which == 0) { // remove
            this.longClickListener.list.numbers.removeExclude(this.row.number);
            this.longClickListener.list.adapter.removeItem(this.row);
        }
    }
}
