/*
 * Shows the pro_limit notice screen with two buttons. Close finishes it through ProCloseListener,
 * and open goes to the store page through ProOpenListener. start launches it from any activity, as
 * EnableClickListener does.
 */
package com.zallevia.trafficcounter.limit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.zallevia.trafficcounter.R;

public class ProLimitNotification extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pro_limit);
		Button btnClose = (Button)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new ProCloseListener(this));
		Button btnOpen = (Button)findViewById(R.id.btn_open);
		btnOpen.setOnClickListener(new ProOpenListener(this));
	}

	public static void start(Activity activity) {
		activity.startActivity(
				new Intent(activity, ProLimitNotification.class));
	}

}
