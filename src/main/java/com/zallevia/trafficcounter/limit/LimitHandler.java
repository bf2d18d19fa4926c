/*
 * Holds the limit settings and enabled flag of every counter type in two in-memory maps, mirrored
 * in default SharedPreferences under "<code>_limit_data" and "<code>_limit_enabled". A third key,
 * "<code>_limit_warned_ts", records when the last warning was posted. reload fills both maps for
 * all CounterType values, using a default item when nothing is stored. The setters write to prefs
 * and then to the map. checkLimit gets usage from getUsage, compares it against the full limit and
 * the percent threshold, and calls notifyLimit. notifyLimit throttles by the item's period before
 * posting and stamping the time.
 */
package com.zallevia.trafficcounter.limit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zallevia.trafficcounter.MainTabs;
import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.counter.TrafficBuffer;
import com.zallevia.trafficcounter.extra.FormatUtil;

import java.util.HashMap;

public final class LimitHandler {

	/**
	 * Keys are CounterType. The values are LimitItem in items and Boolean in enabledFlags.
	 */
	private HashMap items = new HashMap();
	private HashMap enabledFlags = new HashMap();
	private Context context;
	private SharedPreferences prefs;

	public LimitHandler(Context context) {
		this.context = context;
		reload();
	}

	public synchronized void reload() {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		items.clear();
		enabledFlags.clear();
		CounterType[] types = CounterType.values();
		for (int i=0; i<types.length; i++) {
			LimitItem item = loadLimit(types[i]);
			if (item == null) {
				// The default item when no data is stored: TOTAL direction, limit 100, 0.75
				// fraction, both notifications on, period ONCE.
				item = new LimitItem(types[i],Direction.TOTAL,100,0.75f,true,true,LimitPeriod.ONCE);
			}
			items.put(types[i], item);
			enabledFlags.put(types[i], prefs.getBoolean(
					types[i].getCode()+"_limit_enabled", false));
		}
	}

	public synchronized LimitItem getLimit(CounterType type) {
		return (LimitItem)items.get(type);
	}

	public synchronized boolean isEnabled(CounterType type) {
		return ((Boolean)enabledFlags.get(type)).booleanValue();
	}

	private synchronized LimitItem loadLimit(CounterType ctype) {
		LimitItem result = null;
		// Data is colon-separated in saveLimit's order: direction code, limit, fraction,
		// notifyCustom, notifyFull, period code.
		String data = prefs.getString(ctype.getCode()+"_limit_data", null);
		if (data != null) {
			// Missing trailing fields keep the defaults below. Note that notifyCustom defaults to
			// false here, not true as in reload.
			String[] vars = data.split(":");
			
			Direction direction = Direction.TOTAL;
			if (vars.length > 0)
				direction = Direction.fromCode(Integer.valueOf(vars[0]));
			long limit = 100;
			if (vars.length > 1)
				limit = Long.valueOf(vars[1]);
			float percent = 0.75f;
			if (vars.length > 2)
				percent = Float.valueOf(vars[2]).floatValue();
			boolean notifyCustom = false;
			if (vars.length > 3)
				notifyCustom = Boolean.valueOf(vars[3]);
			boolean notifyFull = true;
			if (vars.length > 4)
				notifyFull = Boolean.valueOf(vars[4]);
			LimitPeriod period = LimitPeriod.ONCE;
			if (vars.length > 5)
				period = LimitPeriod.fromCode(Integer.valueOf(vars[5]));
		
			result = new LimitItem(ctype, direction, limit, percent,
					notifyCustom, notifyFull, period);
		}
		return result;
	}

	public synchronized void saveLimit(LimitItem item) {
		// For example, "0:104857600:0.75:true:true:0" is TOTAL, 104857600, 0.75, both flags true
		// and ONCE.
		String data = item.direction.getCode()+":"+item.limit+":"+item.percent+":"+
				item.notifyCustom+":"+item.notifyFull+":"+item.period.getCode();
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(item.counterType.getCode()+"_limit_data", data);
		ed.commit();
		items.put(item.counterType, item);
	}

	public synchronized void setEnabled(CounterType type, boolean enabled) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(type.getCode()+"_limit_enabled", enabled);
		ed.commit();
		enabledFlags.put(type, Boolean.valueOf(enabled));
	}

	/**
	 * Returns the first enabled type in CounterType.values() order, or null if none is enabled.
	 */
	public synchronized CounterType getEnabledType() {
		CounterType[] types = CounterType.values();
		for (int i=0; i<types.length; i++) {
			// check each
			if (((Boolean)enabledFlags.get(types[i])).booleanValue())
				return types[i];
		}
		return null;
	}

	public synchronized void checkLimit(TrafficContext tc, CounterType type) {
		if (isEnabled(type)) {
			LimitItem item = getLimit(type);
			if (item != null) {
				long[] values = getUsage(tc, item);
				long current = values[0];
				long monthStart = values[1];
				// The full check comes first. If usage is at or over the limit but notifyFull is
				// false, the custom test still matches. With limit 100, fraction 0.75 and usage
				// 80, only the custom branch fires.
				if (current >= item.limit && item.notifyFull) {
					notifyLimit(tc, item, monthStart, current);
				} else if (current >= item.limit*item.percent &&
						item.notifyCustom) {
					notifyLimit(tc, item, monthStart, current);
				}
			} else {
				Log.e("TC", "LimitHandler: enabled for "+type+" but not item");
			}
		}
	}

	private void notifyLimit(TrafficContext tc, LimitItem item,
			long monthStart, long current) {
		
		long lastNotification =
			prefs.getLong(item.counterType.getCode()+"_limit_warned_ts", 0);
		
		// ONCE skips if the last warning is later than monthStart. The other periods skip until
		// that many milliseconds have passed since the last warning, e.g. 3600000 for one hour.
		switch (item.period) {
		case ONCE:
			if (lastNotification > monthStart)
				return; // warned already
			break;
		case HOUR_1:
			if (System.currentTimeMillis() < lastNotification + 3600000L)
				return; // warned in last hour
			break;
		case HOUR_3:
			if (System.currentTimeMillis() < lastNotification + 10800000L)
				return; // warned in last 3h
			break;
		case HOUR_12:
			if (System.currentTimeMillis() < lastNotification + 43200000L)
				return; // warned in last 12h
			break;
		case DAY:
			if (System.currentTimeMillis() < lastNotification + 86400000L)
				return; // warned in last day
			break;
		}
		
		// With usage 80 against a limit of 100, this gives 80. Negative results are raised to 0.
		int percent = (int)((double)current / item.limit * 100);
		if (percent < 0)
			percent = 0;
		int resId = R.drawable.icon;
		switch (item.counterType) {
		case CELL: resId = R.drawable.symb_cell; break;
		case WIFI: resId = R.drawable.symb_wlan; break;
		case SMS: resId = R.drawable.symb_message; break;
		case CALL: resId = R.drawable.symb_call; break;
		}
		Notification notification = new Notification(resId,
				"TrafficCounter",
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(tc, MainTabs.class);
		intent.putExtra("ud", System.currentTimeMillis());
		// Using the type code as the request code gives each type its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes its extras.
		PendingIntent pi = PendingIntent.getActivity(tc,
			item.counterType.getCode(), intent,
			PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(tc,
				FormatUtil.getTypeName(item.counterType)+" limit",
				"Currently: " +
				FormatUtil.formatUsage(item.counterType, current)+
				" ("+percent+"%)", pi);
		NotificationManager nm = (NotificationManager)tc.getSystemService(
				Context.NOTIFICATION_SERVICE);
		// The fixed id 2 means each new warning replaces the one shown before, whatever its type.
		nm.notify(2, notification);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong(item.counterType.getCode()+"_limit_warned_ts",
				System.currentTimeMillis());
		ed.commit();
	}

	/**
	 * Uses the application's shared TrafficBuffer when given a TrafficContext, otherwise a new
	 * one. Index 0 is added for INCOMING and TOTAL, index 1 for OUTGOING and TOTAL. Index 2 is
	 * passed through as the second result element.
	 */
	public final static long[] getUsage(Context context, LimitItem item) {
		long[] monthly = null;
		if (context instanceof TrafficContext) {
			TrafficContext tc = (TrafficContext)context;
			monthly = tc.getTrafficBuffer().getBufferedValues(item.counterType);
		} else {
			TrafficBuffer buffer = new TrafficBuffer(context);
			monthly = buffer.getBufferedValues(item.counterType);
		}
		long current = 0;
		switch (item.direction) {
		case TOTAL:
			current = monthly[0] + monthly[1];
			break;
		case INCOMING:
			current = monthly[0];
			break;
		case OUTGOING:
			current = monthly[1];
			break;
		}
		return new long[]{current, monthly[2]};
	}

	/**
	 * Applies the same direction selection as getUsage to an array the caller already has.
	 */
	public final static long[] selectByDirection(long[] monthly,
			LimitItem item) {
		// select monthly by direction setting
		long current = 0;
		switch (item.direction) {
		case TOTAL:
			current = monthly[0] + monthly[1];
			break;
		case INCOMING:
			current = monthly[0];
			break;
		case OUTGOING:
			current = monthly[1];
			break;
		}
		return new long[]{current, monthly[2]};
	}

	/**
	 * Setting the stamp to 0 makes notifyLimit's period checks measure from zero.
	 */
	public final void resetWarned(CounterType type) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong(type.getCode()+"_limit_warned_ts", 0);
		ed.commit();
	}
}
