/*
 * Holds an id, a counter type, a direction and a label, plus a row view that exists only after
 * bindView has been called with an activity. The view shows the label and a short direction tag.
 * getView returns null until bindView runs, and each further bindView inflates a fresh view that
 * replaces the previous one. getId and getView are what the AdapterItem interface exposes.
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

import java.io.Serializable;

/**
 * Represents a single excluded number entry.
 * Holds an inflated R.layout.listrow_exclude_number view.
 */
public final class ExcludeNumberRow implements AdapterItem, Serializable {

    public final long id;
    public final CounterType type;
    public final Direction dir;
    public final String label;
    
    private View view;
    
    public ExcludeNumberRow(long id, CounterType type, 
            Direction dir, String label) {
        this.id = id;
        this.type = type;
        this.dir = dir;
        this.label = label;
    }
    
    public final void bindView(Activity activity) {
        LayoutInflater inflater;
        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.listrow_exclude_number, null);
        
        TextView tv = (TextView) this.view.findViewById(R.id.txt_descr);
        tv.setText(label);
        
        // "ERR" remains only when dir matches none of the three cases; a null dir makes the switch
        // throw NullPointerException instead.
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
        // The tag is wrapped in parentheses, e.g. OUTGOING is shown as "(out)".
        tv.setText("(" + directionLabel + ")");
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
