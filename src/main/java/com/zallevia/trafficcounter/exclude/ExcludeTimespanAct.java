/*
 * Builds one timespan exclude for the counter type in the "ct" extra. Its inputs are a weekday
 * spinner, a direction spinner and four hour and minute fields. It returns the exclude to the
 * caller as the serialized "item" extra with RESULT_OK. Nothing is stored here, because ExcludeAct
 * saves the item on return. The result starts as RESULT_CANCELED, so a back press reports a
 * cancel.
 */
package com.zallevia.trafficcounter.exclude;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.util.StringUtils;

public class ExcludeTimespanAct extends Activity implements View.OnClickListener{
	private TrafficContext trafficContext;
	private CounterType countType;
	private EditText hourFromField;
	private EditText minuteFromField;
	private EditText hourToField;
	private EditText minuteToField;
	private Button saveButton;
	private Button cancelButton;
	private Spinner daySpinner;
	private Spinner directionSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exclude_timespan_dialog);
		trafficContext = (TrafficContext) getApplicationContext();
		countType = CounterType.fromCode(getIntent().getIntExtra("ct", CounterType.CALL.getCode()));
		daySpinner = (Spinner)findViewById(R.id.spin_day);
		directionSpinner = (Spinner)findViewById(R.id.spin_dir);
		hourFromField = (EditText)findViewById(R.id.edit_hour_from);
		hourToField = (EditText)findViewById(R.id.edit_hour_to);
		minuteFromField = (EditText)findViewById(R.id.edit_minute_from);
		minuteToField = (EditText)findViewById(R.id.edit_minute_to);
		saveButton = (Button)findViewById(R.id.btn_save);
		cancelButton = (Button)findViewById(R.id.btn_cancel);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			setResult(RESULT_CANCELED);
			finish();
		}
		if (v == saveButton) {
			ExcludeManager excludeManager = trafficContext.getExcludeManager();
			// Each save draws a new id from the manager's shared counter.
			long id = excludeManager.nextId();
			// spinner position 0 maps to Calendar day 1
			int day = daySpinner.getSelectedItemPosition() + 1;
			// Values are kept as parsed and are later compared with the current hour and minute in
			// ExcludeManager.isTimespanExcluded. For example, from-fields 8 and 15 and to-fields 9
			// and 45 cover 08:15 to 09:45 inclusive.
			int hourFrom = StringUtils.parseInt(hourFromField.getText().toString());
			int hourTo = StringUtils.parseInt(hourToField.getText().toString());
			int minuteFrom = StringUtils.parseInt(minuteFromField.getText().toString());
			int minuteTo = StringUtils.parseInt(minuteToField.getText().toString());
			Direction countDirection = Direction.TOTAL;
			// Same mapping as in the number dialog: 1 gives INCOMING, 2 gives OUTGOING, and
			// anything else gives TOTAL.
			switch (directionSpinner.getSelectedItemPosition()) {
			case 1:
				countDirection = Direction.INCOMING;
				break;
			case 2:
				countDirection = Direction.OUTGOING;
				break;
			}
			ExcludeTimespanItem timespanItem = new ExcludeTimespanItem(id, countType, countDirection, day, hourFrom, minuteFrom, hourTo, minuteTo);
			// The launching intent carries the result back, with its original extras.
			getIntent().putExtra("item", timespanItem);
			setResult(RESULT_OK, getIntent());
			finish();
		}
	}
	
	/**
	 * Request code 2 is the code ExcludeAct.onActivityResult checks for timespan results.
	 */
	public static void start(Activity activity, CounterType countType) {
		Intent intent = new Intent(activity, ExcludeTimespanAct.class);
		intent.putExtra("ct", countType.getCode());
		intent.putExtra("ud", System.currentTimeMillis());
		activity.startActivityForResult(intent, 2);
	}
}
