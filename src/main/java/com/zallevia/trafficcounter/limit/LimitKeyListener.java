/*
 * On each key event, copies the percent field's text plus "%" into the label. Returning false lets
 * the field still handle the key.
 */
package com.zallevia.trafficcounter.limit;

import android.view.KeyEvent;
import android.view.View;

final class LimitKeyListener implements View.OnKeyListener {
	final LimitAct limitAct;

	LimitKeyListener(LimitAct limitAct) {
		this.limitAct = limitAct;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		String percentStr = limitAct.percentEdit.getText().toString();
		limitAct.percentText.setText(percentStr+"%");
		return false;			
	}
}
