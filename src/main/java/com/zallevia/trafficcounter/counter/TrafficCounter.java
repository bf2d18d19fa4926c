/*
 * Turns cumulative interface byte counters into daily traffic increments. countTraffic reads the
 * current counter for a type and direction and stores it as the new last value in preferences.
 * Unless the moment lies in an excluded timespan, it adds the increase over the previous last
 * value to CounterStore under the day key. The interface to read is kept per type in preferences;
 * currentBytes resolves it when unset, and setInterfaceName then re-baselines both directions.
 * With a TrafficContext the application's shared CounterStore and ExcludeManager are used;
 * otherwise private ones are created.
 */
package com.zallevia.trafficcounter.counter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.exclude.ExcludeManager;

public final class TrafficCounter {
	
	private final SharedPreferences prefs;
	private final CounterStore counterStore;
	private final ExcludeManager excluder;
	private final Context context;
	
	public static final CounterType[] interfaces =
			new CounterType[] { CounterType.WIFI, CounterType.CELL };

	public TrafficCounter(Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		if (context instanceof TrafficContext) {
			TrafficContext c = (TrafficContext) context;
			this.counterStore = c.getCounterStore();
			this.excluder  = c.getExcludeManager();
		}
		else {
			this.counterStore = new CounterStore(context);
			this.excluder = new ExcludeManager(context);
		}
	}
	
	/**
	 * Determines the number of bytes transferred since the last call and adds them to the counter store.
	 * 
	 * @param type
	 * @param direction
	 */
	public synchronized void countTraffic(CounterType type, Direction direction) {
		// A missing "_active" flag counts as active; an inactive type is skipped without touching
		// its stored last value.
		if (!prefs.getBoolean(type.getCode() + "_active", true)) {
			return;
		}
		// Quick check if current values are ok
		long bytes_curr = currentBytes(type, direction);
		if (bytes_curr < 0) {
			Log.e("TC", "BC: bytes_curr -1 for " + type + " " + direction + ", do not log");
			return;
		}
		
		// If currentBytes has just resolved the interface, setInterfaceName has already stored a
		// fresh baseline, so this last value is close to the current one and little or nothing is
		// counted.
		long bytes_last = lastBytes(type, direction);
		long timestamp = System.currentTimeMillis();
		
		// Saved before the exclusion check so that bytes in excluded spans are consumed. For
		// example, last 1000 and current 1500 inside an excluded span store 1500 and add nothing.
		saveLastValues(type, direction, bytes_curr, timestamp);
		
		if (!excluder.isTimespanExcluded(type, direction, timestamp)) {
			long ts_key = CounterStore.truncateToDay(timestamp);
			// Only add data when bytes increased
			if (bytes_curr > bytes_last) {
				// A counter that went backwards, say last 5000 and current 200, adds nothing but
				// stores 200, so later growth is counted from there.
				counterStore.addTraffic(type, direction, ts_key, bytes_curr - bytes_last);
			}
		}
	}
	
	/**
	 * Stores the current byte count of the interface as the last known value.
	 * @param type
	 * @param direction
	 */
	public void initCurrentValues(CounterType type, Direction direction) {
		String interfName = getInterfaceName(type);
		if (interfName == null) {
			Log.e("TC", "BC: setCurrentValuesToPref " + type + ", interfName is null");
			return;
		}
		
		long bytes = currentBytes(type, direction);
		// A failed read (-1) is stored as a baseline of 0.
		bytes = (bytes >= 0 ? bytes : 0);
		
		long ts = System.currentTimeMillis(); 
		saveLastValues(type, direction, bytes, ts);
	}
	
	private long currentBytes(CounterType type, Direction direction) {
		String interfaceName = getInterfaceName(type);
		long bytes = 0;
		
		// A stored literal "null" is treated the same as no stored name.
		if (interfaceName == null || interfaceName.equals("null")) {
			interfaceName = InterfaceStats.getActiveInterfaceName(type);
			// For CELL without device interfaces, the pseudo-name "CTrafficStats" routes reads to
			// TrafficStatsHelper's mobile counters, but only when that helper reports a supported
			// value.
			if (type == CounterType.CELL && !InterfaceStats.hasDeviceInterfaces()) {
				if (TrafficStatsHelper.getMobileRxBytes() != TrafficStatsHelper.getUnsupportedValue()) { 
					interfaceName = "CTrafficStats";
					setInterfaceName(type, interfaceName);
				}
			}
			if (interfaceName == null) {
				Log.e("TC", "BC: ERROR trafficUpdate " + type + ": interf_name is null!");
				return -1;
			}
			// setInterfaceName calls initCurrentValues, which calls back into currentBytes; the
			// name is already stored by then, so that nested call skips this branch.
			setInterfaceName(type, interfaceName);
		}
		
		if (interfaceName.equals("CTrafficStats")) {
			switch (direction) {
			case INCOMING:
				bytes = TrafficStatsHelper.getMobileRxBytes();
				break;
				
			case OUTGOING:
				bytes = TrafficStatsHelper.getMobileTxBytes();
				break;
				
			case TOTAL:
				bytes = TrafficStatsHelper.getMobileTxBytes() + TrafficStatsHelper.getMobileRxBytes();
				break;
			}
		}
		else {
			switch (direction) {
			case INCOMING:
				bytes = InterfaceStats.getRxBytes(interfaceName);
				break;
				
			case OUTGOING:
				bytes = InterfaceStats.getTxBytes(interfaceName);
				break;
				
			case TOTAL:
				bytes = InterfaceStats.getTxBytes(interfaceName) + InterfaceStats.getRxBytes(interfaceName);
				break;
			}
		}
		
		return bytes;
	}

	
	public String getInterfaceName(CounterType type) {
		return prefs.getString(type.getCode() + "interf_adapter", null);
	}
	
	public void setInterfaceName(CounterType type, String name) {
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(type.getCode() + "interf_adapter", name); 
		editor.commit();
		// Trigger initial measurement for this interface
		initCurrentValues(type, Direction.INCOMING);
		initCurrentValues(type, Direction.OUTGOING);
	}
	
	public long lastBytes(CounterType type, Direction direction) {
		return prefs.getLong(type.getCode() + "_" + direction.getCode() + "__itfbytes_last", 0);
	}

	private void saveLastValues(CounterType type, Direction direction, long bytes, long timestamp) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(type.getCode() + "_" + direction.getCode() + "__itfupdate_last", timestamp); 
		editor.putLong(type.getCode() + "_" + direction.getCode() + "__itfbytes_last", bytes);
		editor.commit();
	}

}
