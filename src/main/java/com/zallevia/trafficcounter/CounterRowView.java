/*
 * Row showing one counter type's buffered totals. The constructor gets the stats store and traffic
 * buffer from the TrafficContext, inflates the layout, keeps its text and image views and fills
 * them once through refresh. refresh can be called again later to redraw the same views with
 * current buffer values. getId returns the counter type's code, so each type keeps its own id.
 */
package com.zallevia.trafficcounter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.counter.TrafficBuffer;
import com.zallevia.trafficcounter.counter.TrafficRepository;
import com.zallevia.trafficcounter.extra.FormatUtil;
import com.zallevia.util.AdapterItem;

/**
 * View which shows internal statistic counter information.
 */
public final class CounterRowView implements AdapterItem {

	private View view;
	public CounterType type;
	
	private TextView periodText;
    private TextView descriptionText;
    private TextView updownText;
    private TextView totalText;
	private ImageView symbolImage;
	
	private TrafficRepository periods;
	private TrafficBuffer data;
	
	public CounterRowView(CounterType type, TrafficContext context) {
		super();
		
		this.type = type;
		this.periods = context.getStatsStore();
		this.data = context.getTrafficBuffer();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = inflater.inflate(R.layout.listrow_traffic, null);		
		
		periodText = (TextView) view.findViewById(R.id.txt_list_phone_period);	
		descriptionText = (TextView) view.findViewById(R.id.txt_list_phone_row_descr);
		updownText = (TextView) view.findViewById(R.id.txt_list_phone_updown);
		totalText = (TextView) view.findViewById(R.id.txt_list_phone_total);		
		symbolImage = (ImageView) view.findViewById(R.id.img_list_phone_row_symb);
		
		refresh();
	}	
	
	/**
	 * Redraws the period label and description, then fills the symbol, up/down and total text for
	 * the type. Each buffer array is indexed by direction code.
	 */
	public final void refresh() {
		
		periodText.setText(periods.getTimespanLabel(type));
		descriptionText.setText(type.getLabel());
		
        long in = 0;
        long out = 0;	        

		// There is no default branch, so any other type only gets its period and description
		// updated.
		switch (type) {
			case CALL: 
				
		        long[] callData = data.getBufferedValues(CounterType.CALL);
		        
		        in = callData[Direction.INCOMING.getCode()];
		        out = callData[Direction.OUTGOING.getCode()];
		        // Values are divided by 60 with integer division and shown as minutes. Summing
		        // before dividing can give more than the two parts: in 150, out 30 shows 0 and 2
		        // min but a total of 3 min.
		        long total = (in + out) / 60;
		        
				symbolImage.setImageResource(R.drawable.symb_call);
				// Outgoing goes on the first line and incoming on the second, the same order used
				// for the other types.
				updownText.setText((out / 60) + " min" + "\n" + (in / 60) + " min");				
				totalText.setText(total + " min");
			
				break;
				
			case SMS:
				
		        long[] smsData = data.getBufferedValues(CounterType.SMS);
		        
		        in = smsData[Direction.INCOMING.getCode()];
		        out = smsData[Direction.OUTGOING.getCode()];
				
				symbolImage.setImageResource(R.drawable.symb_message);
				// Message counts are shown as plain numbers without a unit.
				updownText.setText(out + "\n" + in);				
				totalText.setText((in + out) + "");
				
				break;
			
			case CELL:
				
		        long[] cellData = data.getBufferedValues(CounterType.CELL);
		        
		        in = cellData[Direction.INCOMING.getCode()];
		        out = cellData[Direction.OUTGOING.getCode()];
		        
		        // Cell and Wi-Fi values are byte counts that FormatUtil formats as megabytes.
		        String inStr = FormatUtil.formatMegabytes(in);
		        String outStr = FormatUtil.formatMegabytes(out);
				String totalStr = FormatUtil.formatMegabytes(in + out);
				
				symbolImage.setImageResource(R.drawable.symb_cell);
				updownText.setText(outStr + " mb" + "\n" + inStr + " mb");		
				totalText.setText(totalStr + " mb");
				
				break;
				
			case WIFI:
				
		        long[] wifiData = data.getBufferedValues(CounterType.WIFI);
		        
		        in = wifiData[Direction.INCOMING.getCode()];
		        out = wifiData[Direction.OUTGOING.getCode()];
		        
		        // These reuse the string variables declared in the CELL case, because all cases
		        // share the switch's scope.
		        inStr = FormatUtil.formatMegabytes(in);
		        outStr = FormatUtil.formatMegabytes(out);
				totalStr = FormatUtil.formatMegabytes(in + out);
				
				symbolImage.setImageResource(R.drawable.symb_wlan);
				updownText.setText(outStr + " mb" + "\n" + inStr + " mb");		
				totalText.setText(totalStr + " mb");
				
				break;
		}	        		
	}

	@Override
	public final View getView() { return view; }
	
	@Override
	public final long getId() { return type.getCode(); }
}
