/*
 * Opened by ExcludeAct when a further entry is refused. It inflates its layout and attaches
 * ExcludeCloseListener to the close button and ExcludeMarketListener to the open button, each
 * given this activity.
 */
package com.zallevia.trafficcounter.exclude;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.zallevia.trafficcounter.R;

public class ProExcludeNotification extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pro_exclude);
		
		Button closeButton = (Button)findViewById(R.id.btn_close);
		closeButton.setOnClickListener(new ExcludeCloseListener(this));
		Button openButton = (Button)findViewById(R.id.btn_open);
		openButton.setOnClickListener(new ExcludeMarketListener(this));
	}
	
	/**
	 * Starts the screen as an ordinary activity, without extras and without expecting a result.
	 */
	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, ProExcludeNotification.class));
	}
}
