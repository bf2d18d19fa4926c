/*
 * Base class for a list dialog that offers the counter types from a string array resource. Picking
 * an item calls onTypeSelected, which subclasses implement to act on the chosen type.
 */
package com.zallevia.trafficcounter;

import android.app.Activity;
import android.app.AlertDialog;

import com.zallevia.trafficcounter.counter.CounterType;

/**
 * Select counter type dialog.
 */
public abstract class CounterTypeDialog {

	private AlertDialog dialog;	
	public abstract void onTypeSelected(CounterType type);
	
	public CounterTypeDialog(Activity activity) {
		super();
		
		String[] items = activity.getResources().getStringArray(R.array.spinner_type);
		
        // build select type dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(null);
		// The listener maps item positions to counter types, so the array's order must match that
		// mapping.
		builder.setItems(items, new CounterTypeDialogListener(this));
        dialog = builder.create();
	}

	/**
	 * The dialog is built once in the constructor, and each call shows that same instance.
	 */
	public final void show() { dialog.show(); }
}
