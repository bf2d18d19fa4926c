/*
 * One row of the breakdown list. The constructor inflates the row layout and looks up its three
 * text views, bindValues fills them, and getView hands the inflated view to the adapter. Each row
 * owns its own view, so every list entry inflates a fresh layout.
 */
package com.zallevia.trafficcounter.statistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.util.AdapterItem;

public final class BreakdownRow implements AdapterItem {

	private TextView descriptionText;
	private TextView upDownText;
	private TextView totalText;
	private View view;
	
	public CounterType trafficType;
	
	public BreakdownRow(TrafficContext context, CounterType trafficType) {
		this.trafficType = trafficType;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    view = inflater.inflate( R.layout.listrow_traffic_breakdown, null);
	    
	    descriptionText = (TextView) view.findViewById(R.id.txt_descr);
	    upDownText = (TextView) view.findViewById(R.id.txt_updown);
	    totalText = (TextView) view.findViewById(R.id.txt_total);
	}

    /**
     * firstLine and secondLine share one text view and are separated by a newline, so callers
     * choose which value goes on top.
     */
    public final void bindValues(String descr, String firstLine, String secondLine, String total) { 
        descriptionText.setText(descr);
        upDownText.setText(firstLine + "\n" + secondLine);
        totalText.setText(total);
    }

	@Override
	public final View getView() {
		return view;
	}

	@Override
	public final long getId() {
		// Every row built for the same counter type reports the same id, which is that type's
		// code.
		return trafficType.getCode();
	}

	
}
