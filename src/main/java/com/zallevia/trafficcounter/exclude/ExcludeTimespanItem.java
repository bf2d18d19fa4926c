/*
 * Holds a weekly time window for a counter type and direction: a day index plus a start and an end
 * hour and minute. bindView inflates a row showing the day name, a direction tag and the formatted
 * time range. bindEmpty inflates a placeholder row that carries no data. Whichever bind method
 * runs last decides what getView returns, and getView is null until one of them runs.
 */
package com.zallevia.trafficcounter.exclude;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.util.AdapterItem;
import com.zallevia.util.TwoDigitFormat;

import java.io.Serializable;

public final class ExcludeTimespanItem implements AdapterItem, Serializable {

    public final long id;
    public final CounterType type;
    public final Direction dir;
    public final int day;
    public final int startHour;
    public final int startMin;
    public final int endHour;
    public final int endMin;
    private View view = null;
    
    public ExcludeTimespanItem(long id, CounterType type, Direction dir, 
            int day, int startHour, int startMin, int endHour, int endMin) {
        this.id = id;
        this.type = type;
        this.dir = dir;
        this.day = day;
        this.startHour = startHour;
        this.startMin = startMin;
        this.endHour = endHour;
        this.endMin = endMin;
    }
    
    @Override
    public final String toString() {
        // Minutes are not padded here, e.g. a window from 8:05 to 17:30 prints as "8:5 to 17:30".
        return "ExcludeItem: id " + id + " day " + day + " " + 
            startHour + ":" + 
            startMin + " to " + 
            endHour + ":" + 
            endMin;
    }
    
    /**
     * Associates the view to this class, inflating all gui 
     * elements with the data of this instance.
     */
    public final void bindView(Activity activity) {
        LayoutInflater inflater;
        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.listrow_exclude_timespan, null);
        
        TextView tv = (TextView) this.view.findViewById(R.id.txt_day);
        // day is 1-based: day 1 picks the first entry of arr_weekday_names, and 0 or a value
        // beyond the array length throws ArrayIndexOutOfBoundsException.
        tv.setText(activity.getResources().
                getStringArray(R.array.arr_weekday_names)[this.day - 1]);
        
        // "ERR" remains only when dir matches none of the cases; a null dir throws
        // NullPointerException at the switch.
        String directionLabel = "ERR";
        switch(this.dir) {
            case INCOMING:
                directionLabel = "inc";
                break;
            case OUTGOING:
                directionLabel = "out";
                break;
            case TOTAL:
                directionLabel = "total";
                break;
        }
        
        tv = (TextView) this.view.findViewById(R.id.txt_dir);
        tv.setText("(" + directionLabel + ")");
        
        // Joins start and end as "start - end", each hour and minute passed through
        // TwoDigitFormat.twoDigits. The end is not required to lie after the start, so a window
        // crossing midnight is shown as stored.
        String timespan = TwoDigitFormat.twoDigits(this.startHour) + ":" +
                            TwoDigitFormat.twoDigits(startMin) + " - " + 
                            TwoDigitFormat.twoDigits(endHour) + ":" + 
                            TwoDigitFormat.twoDigits(endMin);
        tv = (TextView) this.view.findViewById(R.id.txt_timespan);
        tv.setText(timespan);
    }
    
    public final void bindEmpty(Activity activity) {
        LayoutInflater inflater;
        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the placeholder row; no text is set, so none of this item's fields appear.
        this.view = inflater.inflate(
                R.layout.listrow_exclude_timespan_empty, null);
    }
    
    @Override
    public final long getId() {
        return this.id;
    }

    @Override
    public final View getView() {
        return this.view;
    }
}
