/*
 * Lists the number excludes of one counter type, read from the "pct" extra, using an ExcludeStore
 * instead of ExcludeManager. It fills an ExcludeAdapter with one ExcludeNumberItem per stored
 * string. Long presses go to ExcludeLongClickListener, and the add button goes to
 * ExcludeAddListener together with the number field; both listeners receive this activity.
 */
package com.zallevia.trafficcounter.exclude;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zallevia.trafficcounter.HeaderFragment;
import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.extra.FormatUtil;

public class ExcludeNumberList extends FragmentActivity{
	Activity activity;
	AlertDialog.Builder dialogBuilder;
	final CharSequence[] removeOptions = {"Remove"};
	private TrafficContext trafficContext;
	private CounterType countType;
	ExcludeStore numbers;
	ExcludeAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exclude_number);
		activity = this;
		trafficContext = (TrafficContext) getApplicationContext();
		// getExtras() is read directly, so the intent must carry extras; a bundle without "pct"
		// gives the calls type.
		countType = CounterType.fromCode(getIntent().getExtras().getInt("pct", CounterType.CALL.getCode()));
		HeaderFragment headerFragment = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.frag_header);
		headerFragment.setHeaderTitle("Exclude " + FormatUtil.getTypeName(countType));
		
		// The store is bound to the application context and the chosen type, and loadExcludes
		// below reads that type's strings.
		numbers = new ExcludeStore(trafficContext, countType);
		adapter = new ExcludeAdapter(this);
		ListView listView = (ListView)findViewById(R.id.list_exclude_numbers);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new ExcludeLongClickListener(this));
		// Items are added in the order in which loadExcludes returns the strings.
		for (String excludeNumber : numbers.loadExcludes()) {
			ExcludeNumberItem item = new ExcludeNumberItem(this, excludeNumber);
			adapter.addItem(item);
		}
		EditText editNumber = (EditText) findViewById(R.id.edit_exclude_number);
		Button btnAdd = (Button) findViewById(R.id.btn_exclude_add);
		btnAdd.setOnClickListener(new ExcludeAddListener(this, editNumber));
	}
}
