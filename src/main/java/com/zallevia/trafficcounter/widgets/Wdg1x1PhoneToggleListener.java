/*
 * Reacts to a checkbox in the 1x1 phone widget configuration being unchecked by showing the pro
 * notification over the configuration activity.
 */
package com.zallevia.trafficcounter.widgets;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.zallevia.trafficcounter.ProNotification;
import com.zallevia.trafficcounter.TrafficContext;

final class Wdg1x1PhoneToggleListener implements OnCheckedChangeListener {
	
	final Wdg1x1PhoneConf conf;
	
	Wdg1x1PhoneToggleListener(Wdg1x1PhoneConf conf){
		this.conf = conf;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked) {
			TrafficContext.isDebugBuild();
			
			ProNotification.showProNotification(conf.activity);
			
			// Re-checking the background box undoes the uncheck, and a repeat callback with true
			// does nothing because of the guard above.
			conf.bgCheckBox.setChecked(true);
		}
	}
}
