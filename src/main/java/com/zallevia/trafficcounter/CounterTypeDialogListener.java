/*
 * Turns the tapped position in the counter type dialog into a CounterType and passes it to
 * onTypeSelected.
 */
package com.zallevia.trafficcounter;

import android.content.DialogInterface;

import com.zallevia.trafficcounter.counter.CounterType;

final class CounterTypeDialogListener implements DialogInterface.OnClickListener {

	final CounterTypeDialog dialog;

	CounterTypeDialogListener(CounterTypeDialog dialog) {
		super();

		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
        
        // Positions 0 to 3 map to cell, Wi-Fi, SMS and call. Any other position selects nothing.
        switch (which) {
    	
    	case 0: dialog.onTypeSelected(CounterType.CELL); break;    	
    	case 1: dialog.onTypeSelected(CounterType.WIFI); break;    	
    	case 2: dialog.onTypeSelected(CounterType.SMS); break;    	
    	case 3: dialog.onTypeSelected(CounterType.CALL); break;    	
        }
        
        // The dialog is cancelled after every click, including clicks on unmapped positions.
        dialogInterface.cancel();
    }
}
