/*
 * Handles the save click on the 4x1 phone widget configuration: it stores the background checkbox
 * state in the default shared preferences, broadcasts the widget id to receivers, then closes the
 * configuration activity.
 */
package com.zallevia.trafficcounter.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

import com.zallevia.trafficcounter.R;

final class Wdg4x1SaveClickListener implements OnClickListener {
	
	final Wdg4x1PhoneConf conf;
	final Context context;
	final int widgetId;
	
	Wdg4x1SaveClickListener(Wdg4x1PhoneConf conf, 
			Context context, int widgetId){
		this.conf = conf;
		this.context = context;
		this.widgetId = widgetId;
	}
	
	@Override
	public final void onClick(View v) {
		CheckBox bgCheckBox = (CheckBox) conf.findViewById(R.id.cb_wdg1x1_conf_background);
		
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// The key is prefixed by the widget id, so widget 7 stores "7_wdg4x1_bg" and each widget
		// keeps its own setting.
		editor.putBoolean(widgetId + "_wdg4x1_bg", bgCheckBox.isChecked());
		// commit() writes synchronously, so the value is saved before the broadcast below goes
		// out.
		editor.commit();
		
		//then send a broadcast
		Intent settingsSaved = 
		new Intent("com.zallevia.trafficcounter.PHONE_CONF_RETURN_WDG4x1");
		settingsSaved.putExtra("widget_id", 
				widgetId);
		settingsSaved.putExtra("unique_data",System.currentTimeMillis());
		context.sendBroadcast(settingsSaved);
		
		conf.finish();
	}
}
