/*
 * Lists the exclude entries for one counter type, fed by the application's shared ExcludeManager.
 * The type comes from the intent's "ct" code. Timespan entries are listed for every type and
 * number entries only for calls and SMS; the menu hides the new-number action for other types to
 * match. New entries come back from ExcludeNumberAct and ExcludeTimespanAct as serialized results
 * under request codes 1 and 2, and are then stored in the manager and appended to the adapter. A
 * long press opens a delete dialog that DeleteEntryListener handles.
 */
package com.zallevia.trafficcounter.exclude;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallevia.trafficcounter.HeaderFragment;
import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.extra.FormatUtil;
import com.zallevia.util.ItemAdapter;

public class ExcludeAct extends FragmentActivity implements AdapterView.OnItemLongClickListener{
	ExcludeManager excludeManager;
	private TrafficContext trafficContext;
	private CounterType countType;
	private Activity activity;
	private ListView listView;
	ItemAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		trafficContext = (TrafficContext) getApplicationContext();
		setContentView(R.layout.exclude);
		excludeManager = trafficContext.getExcludeManager();
		// An intent without "ct" falls back to the calls type.
		countType = CounterType.fromCode(getIntent().getIntExtra("ct", CounterType.CALL.getCode()));
		HeaderFragment headerFragment = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.frag_header);
		headerFragment.setHeaderTitle("Exclude " + FormatUtil.getTypeName(countType));
		
		listView = (ListView)findViewById(R.id.list);
		listView.setOnItemLongClickListener(this);
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		for (ExcludeTimespanItem entry : excludeManager.getTimespans(countType)) {
			entry.bindView(activity);
			adapter.addItem(entry);
		}
		// number excludes only exist for calls and sms
		switch (countType) {
		case CALL:
		case SMS:
			for (ExcludeNumberRow number : excludeManager.getNumbers(countType)) {
				number.bindView(activity);
				adapter.addItem(number);
			}
			break;
		}
		// The footer is a placeholder row with id -1 and all-zero times, bound with bindEmpty
		// instead of bindView.
		ExcludeTimespanItem footer = new ExcludeTimespanItem(-1, CounterType.CALL, Direction.INCOMING, 0, 0, 0, 0, 0);
		footer.bindEmpty(activity);
		adapter.setFooterItem(footer);
		adapter.refresh();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_exclude, menu);
		// Only calls and SMS keep the new-number item, matching the list built in onCreate.
		switch (countType) {
		case CALL:
		case SMS:
			break;
		default:
			menu.removeItem(R.id.mitem_new_number);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mitem_new_timespan:
			if (canAddEntry()) {
				ExcludeTimespanAct.start(activity, countType);
			}
			return true;
		case R.id.mitem_new_number:
			if (canAddEntry()) {
				ExcludeNumberAct.start(activity, countType);
			}
			return true;
		}
		return false;
	}
	/**
	 * Allows a new entry only while the adapter holds no items. Otherwise it opens
	 * ProExcludeNotification and returns false, so the caller starts no editor.
	 */
	private boolean canAddEntry() {
		// once an entry exists, further ones are refused and the pro notice is shown
		if (adapter.getItemCount() > 0) {
			TrafficContext.isDebugBuild();
			ProExcludeNotification.start(this);
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from ExcludeNumberAct.start. The returned row already carries an id
		// from nextId, so it is persisted as it is, bound to this activity and listed.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			ExcludeNumberRow numberItem = (ExcludeNumberRow)data.getSerializableExtra("item");
			excludeManager.addNumber(numberItem);
			numberItem.bindView(activity);
			adapter.addItem(numberItem);
			adapter.refresh();
			String msg = "ExcludeNumbern: new entry for " + countType;
		}
		// Request code 2 comes from ExcludeTimespanAct.start and is handled the same way for
		// timespans.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			ExcludeTimespanItem timespanItem = (ExcludeTimespanItem)data.getSerializableExtra("item");
			excludeManager.addTimespan(timespanItem);
			timespanItem.bindView(activity);
			adapter.addItem(timespanItem);
			adapter.refresh();
			String msg = "ExcludeTimespan: new entry for " + countType;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The listener gets the entry id rather than the position, because it looks items up in
		// the adapter and the manager by id.
		final long entryId = adapter.getItemId(position);
		final CharSequence[] removeOptions = {"Delete"};
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(null);
		dialogBuilder.setItems(removeOptions, new DeleteEntryListener(this, entryId));
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		// Returning false leaves the long press unconsumed.
		return false;
	}
	
	/**
	 * Opens this screen for a counter type. The "ud" extra holds the current time in milliseconds,
	 * so each intent's extras differ.
	 */
	public static void start(Activity activity, CounterType countType) {
		Intent intent = new Intent(activity, ExcludeAct.class);
		intent.putExtra("ct", countType.getCode());
		intent.putExtra("ud", System.currentTimeMillis());
		activity.startActivity(intent);
	}
}
