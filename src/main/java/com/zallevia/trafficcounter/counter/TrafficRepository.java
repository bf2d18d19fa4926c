/*
 * Reads per-day counts and period settings from shared preferences and turns them into totals and
 * labels for one counter type. Settings come from the default preferences under keys prefixed with
 * the type code, counts from the counter preferences under CounterStore.buildKey keys.
 * getPeriodStarts returns day timestamps newest first, so its last element is the period start;
 * sumCounts and getTimespanLabel rely on that order.
 */
package com.zallevia.trafficcounter.counter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.extra.MonthNames;
import com.zallevia.trafficcounter.settings.PrefPhone;
import com.zallevia.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

/**
 * Repository class to access all traffic-related data
 */
public final class TrafficRepository
{
	private Context context;
	private SharedPreferences defaultPreferences;
	private SharedPreferences counterPreferences;

	/**
	 * Picks the same preference store as CounterStore, so both see the same day keys.
	 */
	public TrafficRepository(Context context) {
		this.context = context;
		this.defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if ((context instanceof TrafficContext)) {
			this.counterPreferences = ((TrafficContext) context).getPrefs();
		}	else {
			this.counterPreferences = context.getSharedPreferences("pref_phone_count", Context.MODE_PRIVATE);
		}
	}

	public final Timespan getTimespan(CounterType type)
	{
		// The key is e.g. 1_timespan_type for WIFI; a non-numeric value throws
		// NumberFormatException and a number outside 0 to 3 yields null.
		String val = this.defaultPreferences.getString(type.getCode() + "_timespan_type", PrefPhone.monthValue);

		return Timespan.fromCode(Integer.valueOf(val).intValue());
	}

	/**
	 * Returns {incoming sum, outgoing sum, last element of range}, with missing keys counting 0;
	 * an empty range gives {0, 0, 0}.
	 */
	public final long[] sumCounts(CounterType type, long[] range)
	{
		long incoming = 0L;
		long outgoing = 0L;

		for (long ts : range)
		{
			// Truncating to the day matches the per-day keys; a timestamp repeated in range is
			// counted twice.
			long containerTS = CounterStore.truncateToDay(ts);

			incoming += this.counterPreferences.getLong(CounterStore.buildKey(type, Direction.INCOMING, containerTS), 0L);
			outgoing += this.counterPreferences.getLong(CounterStore.buildKey(type, Direction.OUTGOING, containerTS), 0L);
		}

		switch (type)
		{
			case SMS:
			case CALL:
				break;
		}

		long periodStart = 0;
		periodStart = range.length > 0 ? range[(range.length - 1)] : 0;

		return new long[] { incoming, outgoing, periodStart };
	}

	public final long[] getPeriodStarts(CounterType type, Timespan timespan)
	{
		ArrayList result = new ArrayList();
		switch (timespan)
		{
			case ALL:
				result = listCounterTimes(type);
				break;
			case WEEK:
			{
				// The value is a Calendar.DAY_OF_WEEK number, 1 being Sunday; the loop walks back
				// a day at a time from today and stops after adding that weekday, e.g. Wednesday
				// (4) with begin 2 gives Wednesday, Tuesday, Monday.
				String week = this.defaultPreferences.getString(type.getCode() + "_periodbegin_week", "1");

				Integer weekBegin = Integer.valueOf(week);

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(CounterStore.truncateToDay(cal.getTimeInMillis()));
				int day;
				while (true) {
					day = cal.get(Calendar.DAY_OF_WEEK);
					result.add(new Long(cal.getTimeInMillis()));
					if (day == weekBegin.intValue()) {
						break;
					}
					cal.add(Calendar.DAY_OF_MONTH, -1);
				}
				break;
			}
			case MONTH:
			{
				// The same walk uses day of month; on the 3rd with begin 28 it adds the 3rd, 2nd,
				// 1st, then the previous month's last days down to the 28th.
				String month = this.defaultPreferences.getString(type.getCode() + "_periodbegin_month", "1");

				Integer monthBegin = Integer.valueOf(month);

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(CounterStore.truncateToDay(cal.getTimeInMillis()));
				int day;
				while (true) {
					day = cal.get(Calendar.DAY_OF_MONTH);
					result.add(new Long(cal.getTimeInMillis()));
					if (day == monthBegin.intValue()) {
						break;
					}
					cal.add(Calendar.DAY_OF_MONTH, -1);
				}break;
			}
			case TODAY:
				long now = Calendar.getInstance().getTimeInMillis();

				result.add(Long.valueOf(CounterStore.truncateToDay(now)));
				break;
		}

		long[] arr = new long[result.size()];
		for (int i = 0; i < result.size(); i++) {
			arr[i] = ((Long) result.get(i)).longValue();
		}

		return arr;
	}

	public final String getTimespanLabel(CounterType type)
	{
		// Reads the timespan as getTimespan does, with the same default and failure cases.
		Timespan timespan = Timespan.fromCode(Integer.valueOf(this.defaultPreferences.getString(type.getCode() + "_timespan_type", PrefPhone.monthValue)).intValue());

		long[] range = getPeriodStarts(type, timespan);

		String result = "";

		switch (timespan)
		{
			case ALL:
				result = "Allover";
				break;
			case WEEK:
			case MONTH:
			{
				// The last entry is the oldest day; WEEK and MONTH always add at least one day, so
				// range is not empty.
				long start = range[(range.length - 1)];
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(start);

				// Calendar.MONTH is 0-based; the label reads e.g. "since 15. " plus the month name.
				String monthLabel = MonthNames.months[cal.get(Calendar.MONTH)];
				result = "since " + cal.get(Calendar.DAY_OF_MONTH) + ". " + monthLabel;
				break;
			}
			case TODAY:
				result = "Today";
				break;
			default:
				result = "Error";
				break;
		}

		return result;
	}

	/**
	 * Days with an incoming or an outgoing count, each listed once; sorted newest first.
	 */
	public final ArrayList listCounterTimes(CounterType type)
	{
		ArrayList result = new ArrayList();
		Map<String,?> map = this.counterPreferences.getAll();
		for (String key : map.keySet())
		{
			if (key.startsWith(type.getCode() + "_" + Direction.INCOMING.getCode() + "_")
					|| key.startsWith(type.getCode() + "_" + Direction.OUTGOING.getCode() + "_"))
			{
				// Stripping the incoming prefix length also fits outgoing keys because both
				// direction codes are one digit, so 3_1_<millis>_count becomes <millis>.
				key = key.substring((type.getCode() + "_" + Direction.INCOMING.getCode() + "_").length());
				key = key.replace("_count", "");

				long mls = StringUtils.parseLong(key);

				// A day having both directions appears once; the check is a linear search per key.
				if (!result.contains(new Long(mls))) {
					result.add(new Long(mls));
				}
			}
		}
		Collections.sort(result);
		Collections.reverse(result);

		return result;
	}
}
