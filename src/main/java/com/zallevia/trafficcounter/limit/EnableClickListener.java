package com.zallevia.trafficcounter.limit;

import android.view.View;

import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.counter.CounterType;

final class EnableClickListener implements View.OnClickListener {

	final LimitAct limitAct;

	EnableClickListener(LimitAct limitAct) {
		this.limitAct = limitAct;
	}

	/**
	 * Only one type may have an enabled limit. Ticking another type opens the pro screen and
	 * unticks the box, so the flag saved in onPause stays false.
	 */
	@Override
	public final void onClick(View v) {
		if (limitAct.enabledCheck.isChecked()) {
			CounterType enabledType = limitAct.limitHandler.getEnabledType();
			TrafficContext.isDebugBuild();
			// only one limit may be enabled at a time
			if (enabledType != null && enabledType != limitAct.trafficType) {
				// pro notification
				ProLimitNotification.start(limitAct.activity);
				limitAct.enabledCheck.setChecked(false);
			}
		}
	}
}
