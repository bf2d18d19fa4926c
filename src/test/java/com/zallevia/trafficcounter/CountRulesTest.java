/*
 * Robolectric tests of rules the counting rests on: number and timespan excludes in
 * ExcludeManager, period starts from TrafficRepository, and PrefStringSet storage. Each test works
 * on the app's default preferences, which Robolectric starts fresh for every test. The period test
 * builds its expected values with CounterStore.truncateToDay, so both sides use the same day
 * boundaries.
 */
package com.zallevia.trafficcounter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.counter.Timespan;
import com.zallevia.trafficcounter.counter.CounterStore;
import com.zallevia.trafficcounter.counter.TrafficRepository;
import com.zallevia.trafficcounter.exclude.ExcludeManager;
import com.zallevia.trafficcounter.exclude.ExcludeNumberRow;
import com.zallevia.trafficcounter.exclude.ExcludeTimespanItem;
import com.zallevia.util.PrefStringSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static com.zallevia.trafficcounter.counter.CounterType.CALL;
import static com.zallevia.trafficcounter.counter.Direction.INCOMING;
import static com.zallevia.trafficcounter.counter.Direction.OUTGOING;
import static com.zallevia.trafficcounter.counter.Direction.TOTAL;
import static org.junit.Assert.*;

/** The rules the counting jobs rest on: excludes, period starts and the stored string sets. */
@RunWith(RobolectricTestRunner.class)
public class CountRulesTest {

    /**
     * JUnit creates a new instance for each test, so these fields are set again per test.
     */
    private final TrafficContext app = (TrafficContext) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void numberExcludesMatchWholeNumbersWithStarsPlusAndDirection() {
        ExcludeManager excludes = new ExcludeManager(app);
        // Spaces in the pattern are ignored, and the star also matches nothing: both 01711234 and
        // a bare 0171 are excluded below.
        excludes.addNumber(new ExcludeNumberRow(excludes.nextId(), CALL, TOTAL, "0171 *"));
        // Matches only +49301234, and only for incoming; the same digits without the plus do not
        // match.
        excludes.addNumber(new ExcludeNumberRow(excludes.nextId(), CALL, INCOMING, "+49 30 1234"));
        // A leading star matches any prefix, including a plus, so +49555 matches for outgoing
        // only.
        excludes.addNumber(new ExcludeNumberRow(excludes.nextId(), CALL, OUTGOING, "*555"));
        assertTrue(excludes.isNumberExcluded(CALL, OUTGOING, "01711234"));
        assertTrue(excludes.isNumberExcluded(CALL, INCOMING, "0171"));
        // Numbers are compared as written: +491711234 does not match the 0171 rule.
        assertFalse(excludes.isNumberExcluded(CALL, INCOMING, "+491711234"));
        assertTrue(excludes.isNumberExcluded(CALL, INCOMING, "+49301234"));
        assertFalse(excludes.isNumberExcluded(CALL, OUTGOING, "+49301234"));
        assertFalse(excludes.isNumberExcluded(CALL, INCOMING, "49301234"));
        assertTrue(excludes.isNumberExcluded(CALL, OUTGOING, "+49555"));
        assertFalse(excludes.isNumberExcluded(CALL, INCOMING, "+49555"));
        // SMS has no rules, so the same number is not excluded there.
        assertFalse(excludes.isNumberExcluded(CounterType.SMS, OUTGOING, "01711234"));
        // Entries come back from the preferences in a new manager; an id whose entry was never
        // written is skipped.
        PrefStringSet.addValue(prefs, "excl_timespan_ids", "" + excludes.nextId());
        PrefStringSet.addValue(prefs, "excl_numbers_set", "" + excludes.nextId());
        // A fresh manager loads the rules from preferences, so the incoming rule still holds here.
        assertTrue(new ExcludeManager(app).isNumberExcluded(CALL, INCOMING, "+49301234"));
    }

    /**
     * Moves the current week's date to the given weekday and time. Seconds and milliseconds keep
     * their current values, so a time falls somewhere inside its minute, not at its start.
     */
    private static long at(int weekday, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, weekday);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        return cal.getTimeInMillis();
    }

    @Test
    public void timespanExcludesKeepBoundsDayAndDirection() {
        ExcludeManager excludes = new ExcludeManager(app);
        excludes.addTimespan(new ExcludeTimespanItem(excludes.nextId(), CALL, INCOMING,
                Calendar.MONDAY, 9, 30, 17, 0));
        // Bounds hold at minute resolution and are inclusive: 9:29 is out, 9:30 and 17:00 with any
        // seconds are in, 17:01 is out.
        assertFalse(excludes.isTimespanExcluded(CALL, INCOMING, at(Calendar.MONDAY, 9, 29)));
        assertTrue(excludes.isTimespanExcluded(CALL, INCOMING, at(Calendar.MONDAY, 9, 30)));
        assertTrue(excludes.isTimespanExcluded(CALL, INCOMING, at(Calendar.MONDAY, 12, 0)));
        assertTrue(excludes.isTimespanExcluded(CALL, INCOMING, at(Calendar.MONDAY, 17, 0)));
        assertFalse(excludes.isTimespanExcluded(CALL, INCOMING, at(Calendar.MONDAY, 17, 1)));
        // Another day, direction or type does not match the Monday rule.
        assertFalse(excludes.isTimespanExcluded(CALL, INCOMING, at(Calendar.TUESDAY, 12, 0)));
        assertFalse(excludes.isTimespanExcluded(CALL, OUTGOING, at(Calendar.MONDAY, 12, 0)));
        assertFalse(excludes.isTimespanExcluded(CounterType.SMS, INCOMING, at(Calendar.MONDAY, 12, 0)));
        // A span within one hour holds only its own minutes.
        excludes.addTimespan(new ExcludeTimespanItem(excludes.nextId(), CALL, INCOMING,
                Calendar.FRIDAY, 9, 10, 9, 20));
        assertTrue(excludes.isTimespanExcluded(CALL, INCOMING, at(Calendar.FRIDAY, 9, 15)));
        assertFalse(excludes.isTimespanExcluded(CALL, INCOMING, at(Calendar.FRIDAY, 9, 30)));
        assertFalse(excludes.isTimespanExcluded(CALL, INCOMING, at(Calendar.FRIDAY, 9, 5)));
    }

    @Test
    public void periodStartsRunBackToTheWeekAndMonthBegin() {
        TrafficRepository repo = app.getStatsStore();
        Calendar today = Calendar.getInstance();
        long todayStart = CounterStore.truncateToDay(today.getTimeInMillis());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        // When the week begins today, only today's start is returned.
        prefs.edit().putString("0_periodbegin_week", "" + today.get(Calendar.DAY_OF_WEEK)).commit();
        assertArrayEquals(new long[] {todayStart}, repo.getPeriodStarts(CounterType.CELL, Timespan.WEEK));
        prefs.edit().putString("0_periodbegin_week", "" + yesterday.get(Calendar.DAY_OF_WEEK)).commit();
        long[] week = repo.getPeriodStarts(CounterType.CELL, Timespan.WEEK);
        // Starts run newest first: a week beginning yesterday gives today, then yesterday.
        assertArrayEquals(new long[] {todayStart, CounterStore.truncateToDay(yesterday.getTimeInMillis())}, week);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        prefs.edit().putString("0_periodbegin_week", "" + tomorrow.get(Calendar.DAY_OF_WEEK)).commit();
        week = repo.getPeriodStarts(CounterType.CELL, Timespan.WEEK);
        // A begin of tomorrow's weekday means the week began six days ago, so there are seven
        // starts from today back to that day.
        assertEquals(7, week.length);
        tomorrow.add(Calendar.DAY_OF_MONTH, -7);
        assertEquals(CounterStore.truncateToDay(tomorrow.getTimeInMillis()), week[6]);

        long[] month = repo.getPeriodStarts(CounterType.CELL, Timespan.MONTH);
        // With no month begin stored, the period starts on the 1st, giving one start per day so
        // far, e.g. 15 starts on the 15th, the last being the 1st.
        assertEquals(today.get(Calendar.DAY_OF_MONTH), month.length);
        Calendar monthStart = Calendar.getInstance();
        monthStart.setTimeInMillis(month[month.length - 1]);
        assertEquals(1, monthStart.get(Calendar.DAY_OF_MONTH));
        assertEquals(today.get(Calendar.MONTH), monthStart.get(Calendar.MONTH));

        prefs.edit().putString("0_periodbegin_month", "" + yesterday.get(Calendar.DAY_OF_MONTH)).commit();
        month = repo.getPeriodStarts(CounterType.CELL, Timespan.MONTH);
        assertEquals(CounterStore.truncateToDay(yesterday.getTimeInMillis()), month[month.length - 1]);
        // A month beginning yesterday gives today and yesterday.
        assertEquals(2, month.length);
    }

    @Test
    public void stringSetAddsAndRemovesEscapedValues() {
        // Values may contain colons; adding a:b a second time leaves the set unchanged, and order
        // follows insertion.
        PrefStringSet.addValue(prefs, "set", "a:b");
        PrefStringSet.addValue(prefs, "set", "c");
        PrefStringSet.addValue(prefs, "set", "a:b");
        PrefStringSet.addValue(prefs, "set", "d:e:f");
        assertArrayEquals(new String[] {"a:b", "c", "d:e:f"}, PrefStringSet.getValues(prefs, "set"));
        PrefStringSet.removeValue(prefs, "set", "c");
        assertArrayEquals(new String[] {"a:b", "d:e:f"}, PrefStringSet.getValues(prefs, "set"));
        PrefStringSet.removeValue(prefs, "set", "a:b");
        assertArrayEquals(new String[] {"d:e:f"}, PrefStringSet.getValues(prefs, "set"));
        PrefStringSet.removeValue(prefs, "set", "d:e:f");
        assertArrayEquals(new String[0], PrefStringSet.getValues(prefs, "set"));
        // Removing the last value deletes the key instead of storing an empty set.
        assertFalse(prefs.contains("set"));

        // Ids that share a prefix check that removal matches whole values: removing 1 keeps 11 and
        // 12.
        for (String id : new String[] {"1", "11", "12"})
            PrefStringSet.addValue(prefs, "set", id);
        PrefStringSet.removeValue(prefs, "set", "1");
        assertArrayEquals(new String[] {"11", "12"}, PrefStringSet.getValues(prefs, "set"));
        PrefStringSet.addValue(prefs, "set", "1");
        // A re-added 1 is removed again the same way, leaving only 11 and 12.
        PrefStringSet.removeValue(prefs, "set", "1");
        assertArrayEquals(new String[] {"11", "12"}, PrefStringSet.getValues(prefs, "set"));
    }
}
