/*
 * On a long press, looks up the pressed item by its position and builds an untitled dialog listing
 * list.removeOptions. The user's choice goes to an ExcludeDialogListener bound to that item. The
 * builder is stored in the list's dialogBuilder field, replacing any previous one.
 */
package com.zallevia.trafficcounter.exclude;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

final class ExcludeLongClickListener implements AdapterView.OnItemLongClickListener {
    
    final ExcludeNumberList list;
    
    ExcludeLongClickListener(ExcludeNumberList list) {
        this.list = list;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        ExcludeNumberItem item = this.list.adapter.itemAt(position);
        this.list.dialogBuilder = new AlertDialog.Builder(this.list.activity);
        this.list.dialogBuilder.setTitle(null);
        
        this.list.dialogBuilder.setItems(this.list.removeOptions, 
                new ExcludeDialogListener(this, item));
        
        Dialog dialog = this.list.dialogBuilder.create();
        dialog.show();
        
        // Returning false marks the long press as not consumed, so the item may also receive a
        // regular click when the press ends.
        return false;
    }
    
}
