/*
 * Lets the user edit the limit for one counter type. onCreate loads that type's LimitItem and
 * enabled flag from the app's LimitHandler and fills the widgets, turning stored units into
 * display units. onPause reads the widgets back, turns them into stored units and saves them
 * through the handler. The package-private fields are shared with EnableClickListener,
 * LimitKeyListener and SpinnerSelectionListener, which read the handler, type and widgets
 * directly. onCreate must have found the widgets before those listeners or onPause run.
 */
package com.zallevia.trafficcounter.limit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallevia.trafficcounter.HeaderFragment;
import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.counter.CounterStore;
import com.zallevia.trafficcounter.extra.FormatUtil;
import com.zallevia.util.StringUtils;

/**
 * Screen for editing the limit of one counter type, chosen by the "ct" extra. Nothing is saved
 * while editing; all fields are written back in onPause, so a process killed in the background
 * keeps them.
 */
public class LimitAct extends FragmentActivity {

	Activity activity;
	private TrafficContext tc;
	CounterType trafficType;
	LimitHandler limitHandler;

	// widgets
	CheckBox enabledCheck;
	private CheckBox notifyCustomCheck;
	private CheckBox notifyFullCheck;
	TextView percentText;
	private TextView unitText;
	EditText percentEdit;
	private EditText valueEdit;
	private Spinner directionSpinner;
	private Spinner delaySpinner;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		tc = (TrafficContext)getApplicationContext();
		setContentView(R.layout.limit_item);
		// init
		int ctCode = getIntent().getIntExtra("ct", CounterType.CALL.getCode());
		// If the intent has no "ct" extra, the screen edits the CALL limit.
		trafficType = CounterType.fromCode(ctCode);
		limitHandler = tc.getLimitStore();
		HeaderFragment fragHeader =
			(HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);
		fragHeader.setHeaderTitle("Limit "+FormatUtil.getTypeName(trafficType));
		// view components
		percentText = (TextView)findViewById(R.id.txt_perc);
		unitText = (TextView)findViewById(R.id.txt_unit);
		enabledCheck = (CheckBox)findViewById(R.id.cb_enabled);
		notifyCustomCheck = (CheckBox)findViewById(R.id.cb_enabled_notify_custom);
		notifyFullCheck = (CheckBox)findViewById(R.id.cb_enabled_notify_full);
		percentEdit = (EditText)findViewById(R.id.edit_perc);
		valueEdit = (EditText)findViewById(R.id.edit_value);
		percentEdit.setOnKeyListener(new LimitKeyListener(this));
		enabledCheck.setOnClickListener(new EnableClickListener(this));
		directionSpinner = (Spinner)findViewById(R.id.spin_dir);
		delaySpinner = (Spinner)findViewById(R.id.spin_delay);
		// fetch data
		LimitItem item = limitHandler.getLimit(trafficType);
		// When no item is found, the widgets keep their layout values, but onPause still writes
		// them back as a new item.
		if (item != null) {
			boolean enabled = limitHandler.isEnabled(trafficType);
			// A stored fraction of 0.75f becomes Math.round(75.0), which shows as "75" and "75%".
			String percent = Math.round(item.percent*100)+"";
			percentText.setText(percent+"%");
			percentEdit.setText(percent);
			unitText.setText("("+FormatUtil.getUnitName(trafficType)+")");
			double value = item.limit;
			// Stored CELL and WIFI limits are divided by 1048576, so 52428800 shows as 50. CALL
			// limits are divided by 60, so 600 shows as 10. Other types are shown as stored.
			switch (trafficType) {
			case CELL: case WIFI:
				value /= 1048576.0;
				break;
			case CALL:
				value /= 60;
				break;
			}
			// The cast truncates, so a stored 1.5 times 1048576 shows as 1.
			valueEdit.setText((long)value+"");
			enabledCheck.setChecked(enabled);
			notifyCustomCheck.setChecked(item.notifyCustom);
			notifyFullCheck.setChecked(item.notifyFull);
			// Spinner positions 0, 1, 2 mean TOTAL, INCOMING, OUTGOING; onPause maps them back
			// in the same order.
			switch (item.direction) {
			case TOTAL:
				directionSpinner.setSelection(0);
				break;
			case INCOMING:
				directionSpinner.setSelection(1);
				break;
			case OUTGOING:
				directionSpinner.setSelection(2);
				break;
			}
			// Delay spinner positions equal LimitPeriod codes, and onPause maps them back with
			// fromCode.
			delaySpinner.setSelection(item.period.getCode());
			// The listener gets the loaded item, so later positions are compared with the period
			// saved at open time.
			delaySpinner.setOnItemSelectedListener(
					new SpinnerSelectionListener(this, item));
		} else {
			Log.e("TC", "LimitAct: no item exit");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		String percentStr = percentEdit.getText().toString();
		int percentValue = StringUtils.parseInt(percentStr);
		// Values outside 0..100, such as "150", are saved as 100, which means a full 1.0 fraction.
		if (percentValue < 0 || percentValue > 100)
			percentValue = 100;
		float percent = 1f * percentValue / 100;
		String valueStr = valueEdit.getText().toString();
		long limit = StringUtils.parseLong(valueStr);
		// A negative limit is saved as 0. The unit factor below then turns the display value back
		// into stored units, so 50 for WIFI becomes 52428800.
		if (limit < 0)
			limit = 0;
		switch (trafficType) {
		case CELL: case WIFI:
			limit *= 1048576L;
			break;
		case CALL:
			limit *= 60;
			break;
		}
		boolean enabled = enabledCheck.isChecked();
		boolean notifyCustom = notifyCustomCheck.isChecked();
		boolean notifyFull = notifyFullCheck.isChecked();
		Direction direction;
		// Any position other than 1 or 2 falls back to TOTAL.
		switch (directionSpinner.getSelectedItemPosition()) {
		case 1: direction = Direction.INCOMING; break;
		case 2: direction = Direction.OUTGOING; break;
		default: direction = Direction.TOTAL; break;
		}
		LimitPeriod period = LimitPeriod.fromCode(delaySpinner.getSelectedItemPosition());
		LimitItem item = new LimitItem(trafficType, direction, limit, percent, notifyCustom, notifyFull, period);
		// The enabled flag and the limit data are committed to preferences as separate keys.
		limitHandler.setEnabled(trafficType, enabled);
		limitHandler.saveLimit(item);
		
		CounterStore.clearAndNotify(trafficType, tc);
	}

	public static void start(Activity activity, CounterType ctype) {
		Intent intent = new Intent(activity, LimitAct.class);
		intent.putExtra("ct", ctype.getCode());
		// The "ud" timestamp makes each launch intent's extras differ.
		intent.putExtra("ud", System.currentTimeMillis());
		activity.startActivity(intent);
	}

}
