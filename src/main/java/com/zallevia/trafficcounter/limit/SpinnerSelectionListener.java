/*
 * Clears the stored warning time whenever the delay spinner shows a position other than the period
 * loaded at creation. The next check then measures the new period from zero.
 */
package com.zallevia.trafficcounter.limit;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

	final LimitAct limitAct;
	final LimitItem item;

	SpinnerSelectionListener(LimitAct limitAct, LimitItem item) {
		this.limitAct = limitAct;
		this.item = item;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		if (item.period.getCode() != position)
			limitAct.limitHandler.resetWarned(limitAct.trafficType);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
