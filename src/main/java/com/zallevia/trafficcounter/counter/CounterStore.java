/*
 * Keeps one long total per counter type, direction and calendar day in SharedPreferences, under
 * keys built by buildKey. addTraffic truncates the time to the day, adds to the stored value,
 * commits and marks the type dirty in a TrafficBuffer. resetCounter drops every stored day of one
 * type. The static helpers mark a type dirty in the context's buffer and send the UPDATE_COUNT
 * broadcast; resetAndNotify first clears the warned state in the limit store.
 */
package com.zallevia.trafficcounter.counter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zallevia.trafficcounter.TrafficContext;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Map;

/**
 * Stores daily traffic counts per counter type and direction in the shared preferences
 */
public final class CounterStore
{
	/**
	 * Created in the constructor from the same context; addTraffic marks each changed type dirty
	 * in it.
	 */
	private TrafficBuffer notifier;

	private final Context context;
	private final SharedPreferences preferences;

	/**
	 * Same store selection as TrafficRepository, so counts written here are read there.
	 */
	public CounterStore(Context context)
	{
		this.context = context;

		if (context instanceof TrafficContext) {
			this.preferences = ((TrafficContext) context).getPrefs();
		}
		else {
			// Any other context falls back to this named private preferences file.
			this.preferences = context.getSharedPreferences("pref_phone_count", Context.MODE_PRIVATE);
		}
		this.notifier = new TrafficBuffer(context);
	}

	/**
	 * Adds amount to the day's stored total and returns the new total, e.g. 1000 stored plus 250
	 * gives 1250. Synchronized so two adds on this instance cannot read the same old value.
	 */
	public synchronized long addTraffic(CounterType type, Direction direction, long timestamp, long amount)
	{
		// Counts are kept per day
		long containerTS = truncateToDay(timestamp);

		String key = buildKey(type, direction, containerTS);
		// A missing key counts as 0, so the first add of a day stores just the amount.
		long val = this.preferences.getLong(key, 0L);

		// A negative amount lowers the stored total.
		val += amount;

		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putLong(key, val);
		// commit writes synchronously, so the value is stored before markDirty runs.
		editor.commit();

		this.notifier.markDirty(type);

		String logMessage = "PH: increase " + type + " " + direction + " to " + val;

		return val;
	}

	/**
	 * Removes every key starting with "<code>_", all days and both directions of this type.
	 */
	public void resetCounter(CounterType type)
	{
		SharedPreferences.Editor editor = this.preferences.edit();
		Map prefs = this.preferences.getAll();

		// getAll keys are always Strings, so the cast below holds.
		Iterator it = prefs.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			// Type codes are single digits, so "0_" never matches a key of another type.
			if (key.startsWith(String.valueOf(type.getCode()) + "_")) {
				editor.remove(key);
			}
		}
		// The removals are only queued; until commit below the store still holds the old values.
		TrafficCounter tc = new TrafficCounter(this.context);
		// Runs for INCOMING and OUTGOING only, one call per direction.
		tc.initCurrentValues(type, Direction.INCOMING);
		tc.initCurrentValues(type, Direction.OUTGOING);

		editor.commit();
	}

	/**
	 * Moves the time to midnight in the default time zone, e.g. 14:30:15.250 becomes 00:00:00.000
	 * of that day; setNanos(0) also clears the milliseconds.
	 */
	public static long truncateToDay(long milliseconds)
	{
		Timestamp timestamp = new Timestamp(milliseconds);
		// These Date setters work on the local fields of the timestamp, so the result is local
		// midnight and the same instant can map to another day after a time zone change.
		timestamp.setHours(0);
		timestamp.setMinutes(0);
		timestamp.setSeconds(0);
		timestamp.setNanos(0);
		return timestamp.getTime();
	}

	/**
	 * e.g. WIFI and OUTGOING give "1_1_<day>_count"; listCounterTimes and resetCounter parse this
	 * layout.
	 */
	public static String buildKey(CounterType type, Direction direction, long day) {
		// day is the midnight value in milliseconds, written in decimal.
		return type.getCode() + "_" + direction.getCode() + "_" + day + "_count";
	}

	public static void sendUpdateBroadcast(CounterType type, Context context)
	{
		// Receivers of count updates filter on this action; upd_type tells them which type
		// changed.
		Intent i = new Intent("com.zallevia.trafficcounter.UPDATE_COUNT");
		// The current time makes each broadcast's extras differ.
		i.putExtra("unique_data", System.currentTimeMillis());
		i.putExtra("upd_type", type.getCode());
		context.sendBroadcast(i);
	}

	public static void resetAndNotify(CounterType type, TrafficContext counterContext)
	{
		// The limit store is reset before the counter is cleared and the update is broadcast.
		counterContext.getLimitStore().resetWarned(type);
		clearAndNotify(type, counterContext);
	}

	public static void clearAndNotify(CounterType type, TrafficContext counterContext)
	{
		// Only marks and broadcasts; no stored count is removed here.
		counterContext.getTrafficBuffer().markDirty(type);
		sendUpdateBroadcast(type, counterContext);
	}
}
