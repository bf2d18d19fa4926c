/*
 * Shows the 4x1 widget's configuration screen and hands the OK button to a Wdg4x1SaveClickListener
 * built from this activity, the application context and the widget id. launch starts the screen
 * from a non-activity context in a new task.
 */
package com.zallevia.trafficcounter.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.zallevia.trafficcounter.R;

public class Wdg4x1PhoneConf extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wdg4x1_phone_conf);
		Context appContext = getApplicationContext();
		Intent intent = getIntent();
		// A missing widget_id extra gives 0.
		int widgetId = intent.getIntExtra("widget_id", 0);
		
		Button okButton = (Button) findViewById(R.id.btn_wdg1x1_phone_ok);
		okButton.setOnClickListener(new Wdg4x1SaveClickListener(Wdg4x1PhoneConf.this, appContext, widgetId));
	}

	/**
	 * Launches the configuration activity for this widget
	 */
	public static void launch(Context context, int widgetId) {
		Intent configIntent = new Intent(context, Wdg4x1PhoneConf.class);
		configIntent.putExtra("widget_id", widgetId);
		configIntent.putExtra("unique_data", System.currentTimeMillis());
		configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(configIntent);
	}
	
}
