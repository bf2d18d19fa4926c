/*
 * Caches per-type totals (incoming, outgoing, period start) in the default SharedPreferences,
 * under keys prefixed with the type code. markDirty sets a flag. getBufferedValues recomputes
 * through updateBuffer only when that flag is set and the context is a TrafficContext; otherwise
 * it returns whatever was last stored. The methods are synchronized on the instance, so a read and
 * a recompute on the same buffer do not interleave.
 */
package com.zallevia.trafficcounter.counter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zallevia.trafficcounter.TrafficContext;

public final class TrafficBuffer {
	
	private final SharedPreferences prefs;
	private final Context context;
	
	public TrafficBuffer(Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Get buffered (cached) values.
	 * Update buffer if marked dirty.
	 * 
	 * @return array with 3 elements, in this order: incoming, outgoing, first timestamp
	 */
	public synchronized long[] getBufferedValues(CounterType type) {
		long[] result = new long[] { 0, 0, 0 };
	
		// A type that has never been written defaults to dirty, so its first read triggers a
		// recompute.
		boolean dirty = prefs.getBoolean(type.getCode() + "buffer_dirty", true);
		
		// If data is dirty and we are associated with the TrafficContext, ask to update the buffer
		if (dirty) {
			if (context instanceof TrafficContext) {
				updateBuffer(type);
			}
			else {
				// Without a TrafficContext the stored values are returned as they are, which may
				// be stale or all zero.
				Log.e("TC", "BufferedReader: " + type + " values are dirty");
			}
		}
		
		result[0] = prefs.getLong(type.getCode() + "buffer_in", 0);
		result[1] = prefs.getLong(type.getCode() + "buffer_out", 0);
		result[2] = prefs.getLong(type.getCode() + "buffer_start", 0);
		
		return result;
	}
	
	public synchronized void updateBuffer(CounterType type) {
		if (context instanceof TrafficContext) {
			TrafficRepository repository = ((TrafficContext) context).getStatsStore();
			// Sums the counts over the period starts for the type's configured timespan.
			long[] result = repository.sumCounts(type,
					repository.getPeriodStarts(type, repository.getTimespan(type)));
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(type.getCode() + "buffer_in", result[0]); 
			editor.putLong(type.getCode() + "buffer_out", result[1]);
			editor.putLong(type.getCode() + "buffer_start", result[2]);
			editor.putBoolean(type.getCode() + "buffer_dirty", false);
			editor.commit(); 
		}
		else {
			Log.e("TC", "BufferedReader: update with non TrafficContext called");
		}
	}
	
	public synchronized void markDirty(CounterType type) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(type.getCode() + "buffer_dirty", true);
		editor.commit();
	}

}
