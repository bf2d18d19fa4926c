/*
 * Keeps the user's exclude rules, both time windows and phone-number patterns, in memory and in
 * the default shared preferences. Each kind is stored as a string set of ids plus one
 * colon-separated string per id. In memory each kind is held as one CopyOnWriteArrayList per
 * counter type, filled by reload from the constructor. The add and remove methods write
 * preferences first and then update the lists. The isTimespanExcluded and isNumberExcluded queries
 * test a type and direction against those lists.
 */
package com.zallevia.trafficcounter.exclude;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.util.PrefStringSet;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public final class ExcludeManager {
	private SharedPreferences prefs;
	/**
	 * Maps each CounterType to its timespan list. The constructor puts an empty list for every
	 * type, so a lookup by any CounterType finds a list.
	 */
	private HashMap timespanEntries;
	private HashMap numberEntries;
	/**
	 * Highest id seen in either id set; one counter feeds both kinds of entry.
	 */
	private long lastId;

	public ExcludeManager(Context context) {
		lastId = 0;
		timespanEntries = new HashMap();
		numberEntries = new HashMap();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		for (CounterType type : CounterType.values()) {
			CopyOnWriteArrayList<ExcludeTimespanItem> timeList = new CopyOnWriteArrayList<ExcludeTimespanItem>();
			timespanEntries.put(type, timeList);
			CopyOnWriteArrayList<ExcludeNumberRow> numberList = new CopyOnWriteArrayList<ExcludeNumberRow>();
			numberEntries.put(type, numberList);
		}
		reload();
	}
	
	/**
	 * Clears every list and rebuilds it from preferences. lastId only rises here, so ids handed
	 * out earlier are not handed out again.
	 */
	public final void reload() {
		for (CounterType type : CounterType.values()) {
			((CopyOnWriteArrayList<ExcludeTimespanItem>)timespanEntries.get(type)).clear();
			((CopyOnWriteArrayList<ExcludeNumberRow>)numberEntries.get(type)).clear();
		}
		for (String idStr : PrefStringSet.getValues(prefs, "excl_timespan_ids")) {
			long id = Long.valueOf(idStr);
			if (id > lastId) {
				lastId = id;
			}
			ExcludeTimespanItem timespanItem = loadTimespan(id);
			// An id without its entry string (the app died between the two writes) is skipped.
			if (timespanItem != null) {
				((CopyOnWriteArrayList<ExcludeTimespanItem>)timespanEntries.get(timespanItem.type)).add(timespanItem);
			}
		}
		for (String idStr : PrefStringSet.getValues(prefs, "excl_numbers_set")) {
			long id = Long.valueOf(idStr);
			if (id > lastId) {
				lastId = id;
			}
			ExcludeNumberRow numberItem = loadNumber(id);
			if (numberItem != null) {
				((CopyOnWriteArrayList<ExcludeNumberRow>)numberEntries.get(numberItem.type)).add(numberItem);
			}
		}
	}

	/**
	 * Writes the id into the set, then the entry under "excl_timespan_entry_<id>". For example,
	 * type code 1, direction code 0, day 2 and 22:00 to 23:30 are stored as "1:0:2:22:0:23:30".
	 */
	public final synchronized void addTimespan(ExcludeTimespanItem timespanItem) {
		PrefStringSet.addValue(prefs, "excl_timespan_ids", "" + timespanItem.id);
		SharedPreferences.Editor editor = prefs.edit();
		String excludeData = timespanItem.type.getCode() + ":" + timespanItem.dir.getCode() + ":"
				+ timespanItem.day + ":" + timespanItem.startHour + ":"
				+ timespanItem.startMin + ":" + timespanItem.endHour + ":"
				+ timespanItem.endMin;
		editor.putString("excl_timespan_entry_" + timespanItem.id, excludeData);
		editor.commit();
		((CopyOnWriteArrayList<ExcludeTimespanItem>)timespanEntries.get(timespanItem.type)).add(timespanItem);
	}
	/**
	 * The number entry is stored as "type:direction:label", and loadNumber reads the third
	 * colon-separated field back as the number.
	 */
	public final synchronized void addNumber(ExcludeNumberRow numberItem) {
		PrefStringSet.addValue(prefs, "excl_numbers_set", "" + numberItem.id);
		SharedPreferences.Editor editor = prefs.edit();
		String excludeData = numberItem.type.getCode() + ":" + numberItem.dir.getCode() + ":" + numberItem.label;
		editor.putString("excl_number_entry_" + numberItem.id, excludeData);
		editor.commit();
		((CopyOnWriteArrayList<ExcludeNumberRow>)numberEntries.get(numberItem.type)).add(numberItem);
	}
	
	/**
	 * Reads the entry from preferences, not from the lists, to learn its type. An id with no
	 * stored entry string is only logged, and the set and lists stay untouched.
	 */
	public final synchronized void removeTimespan(long id) {
		ExcludeTimespanItem timespanItem = loadTimespan(id);
		if (timespanItem != null) {
			PrefStringSet.removeValue(prefs, "excl_timespan_ids", "" + id);
			prefs.edit().remove("excl_timespan_entry_" + timespanItem.id).commit();
			CopyOnWriteArrayList<ExcludeTimespanItem> list = ((CopyOnWriteArrayList<ExcludeTimespanItem>)timespanEntries.get(timespanItem.type));
			// Removing inside the loop works because a CopyOnWriteArrayList iterator walks a
			// snapshot of the list.
			for (ExcludeTimespanItem e : list) {
				if (e.getId() == id) {
					list.remove(e);
				}
			}
		} else {
			Log.e("TC", "EH: no entry " + id + " found to remove");
		}
	}
	
	public final synchronized void removeNumber(long id) {
		ExcludeNumberRow numberItem = loadNumber(id);
		if (numberItem != null) {
			PrefStringSet.removeValue(prefs, "excl_numbers_set", "" + id);
			prefs.edit().remove("excl_number_entry_" + numberItem.id).commit();
			CopyOnWriteArrayList<ExcludeNumberRow> list = ((CopyOnWriteArrayList<ExcludeNumberRow>)numberEntries.get(numberItem.type));
			for (ExcludeNumberRow e : list) {
				if (e.getId() == id) {
					list.remove(e);
				}
			}
		} else {
			Log.e("TC", "EH: no number entry " + id + " found to remove");
		}
	}
	
	/**
	 * Returns null only when no entry string exists. Unknown type or direction codes fall back to
	 * CALL and TOTAL, while a string with fewer than seven fields throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private ExcludeTimespanItem loadTimespan(long id) {
		String entryData = prefs.getString("excl_timespan_entry_" + id, null);
		if (entryData == null) {
			Log.e("TC", "EH: no timespan entry for id " + id);
			return null;
		}
		// format: type:direction:day:hourFrom:minuteFrom:hourTo:minuteTo
		String[] parts = entryData.split(":");
		CounterType type = CounterType.fromCode(Integer.valueOf(parts[0]));
		if (type == null) {
			Log.e("TC", "ExcludeHandler: CountType is null!");
			type = CounterType.CALL;
		}
		Direction direction = Direction.fromCode(Integer.valueOf(parts[1]));
		if (direction == null) {
			Log.e("TC", "ExcludeHandler: CountDirection is null!");
			direction = Direction.TOTAL;
		}

		int day = Integer.valueOf(parts[2]);
		int hourFrom = Integer.valueOf(parts[3]);
		int minuteFrom = Integer.valueOf(parts[4]);
		int hourTo = Integer.valueOf(parts[5]);
		int minuteTo = Integer.valueOf(parts[6]);
		return new ExcludeTimespanItem(id, type, direction, day, hourFrom, minuteFrom, hourTo, minuteTo);
	}
	
	private ExcludeNumberRow loadNumber(long id) {
		String prefData = prefs.getString("excl_number_entry_" + id, null);
		if (prefData == null) {
			Log.e("TC", "EH: no number entry for id " + id);
			return null;
		}
		// format: type:direction:number
		String[] parts = prefData.split(":");
		// A short string is only logged. A missing direction defaults to TOTAL and a missing
		// number to fixed placeholder text, but the type has no fallback.
		if (parts.length < 3) {
			Log.e("TC", "EH: loadEntryNumber data string too short? \"" + prefData + "\"");
		}
		CounterType type = CounterType.fromCode(Integer.valueOf(parts[0]));
		Direction direction = Direction.fromCode(parts.length > 1 ? Integer.valueOf(parts[1]) : Direction.TOTAL.getCode());
		String number = parts.length > 2 ? parts[2] : "ERROR123";
		
		return new ExcludeNumberRow(id, type, direction, number);
	}
	
	/**
	 * Synchronized so that concurrent callers get distinct ids. For example, after ids 3 and 7 are
	 * loaded, the next two calls return 8 and then 9.
	 */
	public final synchronized long nextId() {
		lastId++;
		return lastId;
	}

	/**
	 * Returns the list's contents as a fresh array, so later adds or removes do not change what
	 * the caller holds.
	 */
	public final synchronized ExcludeTimespanItem[] getTimespans(CounterType type) {
		CopyOnWriteArrayList<ExcludeTimespanItem> resultList = (CopyOnWriteArrayList<ExcludeTimespanItem>)timespanEntries.get(type);
		return resultList.toArray(new ExcludeTimespanItem[resultList.size()]);
	}

	public final synchronized ExcludeNumberRow[] getNumbers(CounterType type) {
		CopyOnWriteArrayList<ExcludeNumberRow> resultList = (CopyOnWriteArrayList<ExcludeNumberRow>)numberEntries.get(type);
		return resultList.toArray(new ExcludeNumberRow[resultList.size()]);
	}

	/**
	 * Checks the entries of the given type whose direction is TOTAL or equal to the requested one.
	 * An entry matches when the Calendar weekday (1 is Sunday) equals its day and the time lies
	 * between start and end inclusive, to the minute. For example, day 2 with 08:15 to 09:45
	 * matches 08:15 and 09:45 but not 08:14. A window whose end hour is below its start hour
	 * matches nothing.
	 */
	public final synchronized boolean isTimespanExcluded(CounterType type, Direction direction, long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		int day = cal.get(Calendar.DAY_OF_WEEK);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		for (ExcludeTimespanItem e : ((CopyOnWriteArrayList<ExcludeTimespanItem>)timespanEntries.get(type))) {
			if (e.dir != Direction.TOTAL && direction != e.dir) {
				continue;
			}
			if (e.startHour <= hour && hour <= e.endHour) {
				if (e.day == day
						&& (hour != e.startHour || minute >= e.startMin)
						&& (hour != e.endHour || minute <= e.endMin)) {
					return true;
				}
				continue;
			}
		}
		return false;
	}
	
	/**
	 * Each label of a matching direction is turned into a regex that must cover the whole number,
	 * because Pattern.matches anchors both ends.
	 */
	public final synchronized boolean isNumberExcluded(CounterType type, Direction direction, String number) {
		for (ExcludeNumberRow e : ((CopyOnWriteArrayList<ExcludeNumberRow>)numberEntries.get(type))) {
			if (e.dir != Direction.TOTAL && direction != e.dir) {
				continue;
			}
			// turn the stored pattern into a regex: unescaped '*' matches any run of digits, '+' and '*'
			String regex = e.label.replaceAll("[^0-9\\+\\*\\\\]", "");
			// Each '*' that is not preceded by a backslash becomes the class [+0-9*]*, so "+123*"
			// turns into "+123[+0-9*]*".
			regex = regex.replaceAll("(?<!\\\\)\\*", "[\\+0-9\\*]*");
			if (regex.indexOf("*") == 0) {
				regex = regex.replaceFirst("\\*", "[\\+0-9\\*]*");
			}
			// Escapes every '+', the one inside the inserted class included. The final regex
			// "\+123[\+0-9*]*" matches both "+123" and "+1234567".
			regex = regex.replaceAll("\\+", "\\\\+");
			if (Pattern.matches(regex, number)) {
				String msg = "EH: number excluded " + number;
				return true;
			}
		}
		return false;
	}
}
