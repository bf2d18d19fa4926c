package com.zallevia.trafficcounter.exclude;

import android.content.DialogInterface;

final class ExcludeDialogListener implements DialogInterface.OnClickListener {

    final ExcludeLongClickListener outer;
    final ExcludeNumberItem row;
    
    ExcludeDialogListener(ExcludeLongClickListener list,
                            ExcludeNumberItem row) {
        this.outer = list;
        this.row = row;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Index 0 is the first entry of removeOptions; other choices do nothing.
        if (which == 0) { // remove
            // Store and adapter are updated together so the rows match the persisted keys.
            this.outer.list.numbers.removeExclude(this.row.number);
            this.outer.list.adapter.removeItem(this.row);
        }
    }
}
