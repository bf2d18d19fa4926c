/*
 * Builds one number exclude for the counter type passed as "ct" and hands it back to the caller as
 * a serialized "item" extra with RESULT_OK; nothing is stored here. The result is set to
 * RESULT_CANCELED in onCreate, so leaving with the back key reports a cancel.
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

public class ExcludeNumberAct extends Activity implements View.OnClickListener{
	private TrafficContext trafficContext;
	private CounterType countType;
	private EditText numberField;
	private Button saveButton;
	private Button cancelButton;
	private Spinner directionSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exclude_number_dialog);
		trafficContext = (TrafficContext) getApplicationContext();
		countType = CounterType.fromCode(getIntent().getIntExtra("ct", CounterType.CALL.getCode()));
		directionSpinner = (Spinner)findViewById(R.id.spin_dir);
		// Preselects spinner position 2, which onClick maps to OUTGOING.
		directionSpinner.setSelection(2);
		numberField = (EditText)findViewById(R.id.edit_number);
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
			Direction countDirection = Direction.TOTAL;
			// Position 1 gives INCOMING and position 2 gives OUTGOING; every other position, 0
			// included, stays TOTAL.
			switch (directionSpinner.getSelectedItemPosition()) {
			case 1:
				countDirection = Direction.INCOMING;
				break;
			case 2:
				countDirection = Direction.OUTGOING;
				break;
			}
			// The id comes from the shared manager's counter, so ExcludeAct can store the row
			// under that id unchanged.
			ExcludeNumberRow numberItem = new ExcludeNumberRow(excludeManager.nextId(), countType, countDirection, numberField.getText().toString());
			// The result reuses the launching intent, so its "ct" and "ud" extras travel back
			// together with the item.
			getIntent().putExtra("item", numberItem);
			setResult(RESULT_OK, getIntent());
			finish();
		}
	}
	
	/**
	 * Request code 1 is the code ExcludeAct.onActivityResult checks for number results.
	 */
	public static void start(Activity activity, CounterType countType) {
		Intent intent = new Intent(activity, ExcludeNumberAct.class);
		intent.putExtra("ct", countType.getCode());
		intent.putExtra("ud", System.currentTimeMillis());
		activity.startActivityForResult(intent, 1);
	}
}
