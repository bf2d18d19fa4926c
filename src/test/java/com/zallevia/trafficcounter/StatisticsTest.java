/*
 * Tests the Chart and Breakdown statistics screens, both reached through StatTabs. Traffic is
 * written straight into the CounterStore, either at times relative to now or at fixed dates.
 * StatTabs is started for one counter type, and its tab intent starts the screen. select changes a
 * spinner and runs pending UI tasks, so that the chart data or list reflects the new choice before
 * the asserts read it.
 */
package com.zallevia.trafficcounter;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.ListView;
import android.widget.Spinner;

import com.zallevia.chart.ChartData;
import com.zallevia.chart.ChartView;
import com.zallevia.chart.DataPoint;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.statistics.Breakdown;
import com.zallevia.trafficcounter.statistics.Chart;
import com.zallevia.trafficcounter.statistics.StatTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * One mebibyte in bytes. The chart shows cell traffic in these units, so MB is counted as 1.0.
     */
    private static final long MB = 1048576;

    private static void add(CounterType type, Direction dir, long time, long amount) {
        Screens.app().getCounterStore().addTraffic(type, dir, time, amount);
    }

    /**
     * Moves the date back but keeps the current time of day.
     */
    private static long daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -days);
        return cal.getTimeInMillis();
    }

    private static StatTabs statTabs(CounterType type) {
        return Screens.start(StatTabs.class,
                new Intent(Screens.app(), StatTabs.class).putExtra("ct", type.getCode()));
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Runs delayed tasks too, so that work the selection posts has finished before the caller
        // checks.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    @Test
    public void chartShowsDaysOfTheChosenSpanAndDirection() {
        add(CounterType.CELL, Direction.INCOMING, daysAgo(0), MB);
        add(CounterType.CELL, Direction.OUTGOING, daysAgo(0), 2 * MB);
        add(CounterType.CELL, Direction.INCOMING, daysAgo(3), 4 * MB);
        add(CounterType.CELL, Direction.INCOMING, daysAgo(10), 16 * MB);
        add(CounterType.CELL, Direction.INCOMING, daysAgo(40), 8 * MB);
        Chart chart = Screens.start(Chart.class, Screens.tab(statTabs(CounterType.CELL), R.drawable.sel_font_chart));
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        // Fetched once and checked after each spinner change, so the chart must refill this same
        // object.
        ChartData data = ((ChartView) chart.findViewById(R.id.chart_dialog)).getChartData();
        Spinner span = (Spinner) chart.findViewById(R.id.spin_chart_timespan);
        Spinner dir = (Spinner) chart.findViewById(R.id.spin_chart_dir);

        // month, total: 30 days, oldest first
        assertEquals(30, data.points.size());
        // Only days 0, 3 and 10 are inside the 30 days: 1 + 2 + 4 + 16 = 23. The 8 MB from day 40
        // is left out.
        assertEquals(23.0, data.getSum(), 1e-9);
        DataPoint today = (DataPoint) data.points.get(29);
        // Today holds 1 MB in and 2 MB out, which totals 3.
        assertEquals(3.0, today.y, 1e-9);
        Calendar now = Calendar.getInstance();
        // The label is day and month with trailing dots. On 5 March it reads "5.3.".
        assertEquals(now.get(Calendar.DAY_OF_MONTH) + "." + (now.get(Calendar.MONTH) + 1) + ".", today.label);

        select(span, 0); // week
        assertEquals(7, data.points.size());
        // Index 3 of the 7 points is three days ago, which holds 4 MB. The week sums to 1 + 2 + 4
        // = 7.
        assertEquals(4.0, ((DataPoint) data.points.get(3)).y, 1e-9);
        assertEquals(7.0, data.getSum(), 1e-9);
        select(dir, 2); // outgoing
        // Outgoing is only today's 2 MB, and incoming is 1 + 4 = 5.
        assertEquals(2.0, data.getSum(), 1e-9);
        select(dir, 1); // incoming
        assertEquals(5.0, data.getSum(), 1e-9);
        select(span, 2); // all stored days
        // Only days with traffic become points: 0, 3, 10 and 40. Direction is still incoming, so
        // the sum is 1 + 4 + 16 + 8 = 29.
        assertEquals(4, data.points.size());
        assertEquals(29.0, data.getSum(), 1e-9);

        // calls in minutes, SMS as counts
        add(CounterType.CALL, Direction.OUTGOING, daysAgo(0), 150);
        add(CounterType.SMS, Direction.OUTGOING, daysAgo(0), 3);
        Chart calls = Screens.start(Chart.class, Screens.tab(statTabs(CounterType.CALL), R.drawable.sel_font_chart));
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        // 150 seconds of calls show as 2.5 minutes.
        assertEquals(2.5, ((ChartView) calls.findViewById(R.id.chart_dialog)).getChartData().getSum(), 1e-9);
        Chart sms = Screens.start(Chart.class, Screens.tab(statTabs(CounterType.SMS), R.drawable.sel_font_chart));
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertEquals(3.0, ((ChartView) sms.findViewById(R.id.chart_dialog)).getChartData().getSum(), 1e-9);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chartDrawsASingleDayAndLeavesTheCanvasClip() {
        add(CounterType.CELL, Direction.INCOMING, daysAgo(0), MB);
        Chart chart = Screens.start(Chart.class, Screens.tab(statTabs(CounterType.CELL), R.drawable.sel_font_chart));
        select((Spinner) chart.findViewById(R.id.spin_chart_timespan), 2); // all: one day at x 0
        ChartView view = (ChartView) chart.findViewById(R.id.chart_dialog);
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view is laid out at 200x100 inside a 300x200 bitmap. The clip check below then
        // compares the clip against the whole bitmap.
        view.layout(0, 0, 200, 100);
        view.draw(canvas);
        assertEquals(Color.parseColor("#999093"), bitmap.getPixel(10, 80)); // under the line
        // The clip is still the full bitmap after drawing, so the view has restored any clip it
        // set.
        assertEquals(new Rect(0, 0, 300, 200), canvas.getClipBounds());
    }

    @Test
    public void breakdownSumsPerMonthWeekAndDay() {
        // Each entry is year, Calendar month (0 is January), day, incoming and outgoing.
        long[][] days = {{2024, 0, 10, 1, 2}, {2024, 0, 12, 10, 20}, {2024, 0, 20, 100, 200}, {2024, 1, 2, 1000, 2000}};
        for (long[] d : days) {
            // Each time is set at 12:00 local time, well inside its day.
            long time = new GregorianCalendar((int) d[0], (int) d[1], (int) d[2], 12, 0).getTimeInMillis();
            add(CounterType.SMS, Direction.INCOMING, time, d[3]);
            add(CounterType.SMS, Direction.OUTGOING, time, d[4]);
        }
        // a day with sent messages only
        add(CounterType.SMS, Direction.OUTGOING, new GregorianCalendar(2024, 2, 5, 12, 0).getTimeInMillis(), 4);
        Breakdown breakdown = Screens.start(Breakdown.class,
                Screens.tab(statTabs(CounterType.SMS), R.drawable.sel_font_breakdown));
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        ListView list = (ListView) breakdown.findViewById(R.id.list_breakdown);
        Spinner span = (Spinner) breakdown.findViewById(R.id.spin_breakdown_span);

        int[] ids = {R.id.txt_descr, R.id.txt_updown, R.id.txt_total};
        // Months come newest first. January holds 1 + 10 + 100 = 111 in and 2 + 20 + 200 = 222
        // out, which gives "222\n111|333". March shows 0 in.
        assertArrayEquals(new String[] {"2024 March|4\n0|4",
                "2024 February|2000\n1000|3000", "2024 January|222\n111|333"}, Screens.rows(list, ids));
        select(span, 1);
        // 10 and 12 January share a week: 11 in, 22 out, total 33.
        assertArrayEquals(new String[] {"2024 Week 10|4\n0|4", "2024 Week 5|2000\n1000|3000",
                "2024 Week 3|200\n100|300", "2024 Week 2|22\n11|33"}, Screens.rows(list, ids));
        select(span, 2);
        // In day mode each stored day is its own row, again newest first.
        assertArrayEquals(new String[] {"2024 5. March|4\n0|4", "2024 2. February|2000\n1000|3000", "2024 20. January|200\n100|300",
                "2024 12. January|20\n10|30", "2024 10. January|2\n1|3"}, Screens.rows(list, ids));
    }
}
