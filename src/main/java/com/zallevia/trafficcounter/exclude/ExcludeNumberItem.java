/*
 * Pairs one excluded number with its own inflated row view; the adapter sorts these items by
 * compareTo and shows each view directly.
 */
package com.zallevia.trafficcounter.exclude;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.extra.FormatUtil;

final class ExcludeNumberItem implements Comparable {

    final ExcludeNumberList list;
    String number;
    View view;
    
    @Override
    public final int compareTo(Object another) {
        ExcludeNumberItem other = (ExcludeNumberItem) another;
        return this.number.compareTo(other.number);
    }
    
    public ExcludeNumberItem(ExcludeNumberList list, String number) {
        this.list = list;
        this.number = number;
        LayoutInflater inflater = (LayoutInflater) list.activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        view = inflater.inflate(R.layout.lay_exclude_listrow, null);
        // Converts a minimum height of 40 density-independent pixels to pixels, e.g. 40 * 1.5 = 60
        // at density 1.5; the int cast drops any fraction.
        view.setMinimumHeight((int)(40F * FormatUtil.getDensity(
                list.activity)));
        
        TextView txt = (TextView) view.findViewById(R.id.txt_exclude_row);
        txt.setText(number);
    }
    
}
