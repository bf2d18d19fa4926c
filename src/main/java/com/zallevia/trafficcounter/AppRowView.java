/*
 * List row for one app. The constructor inflates the row layout, sets the icon and label, and
 * writes upload, download and total traffic in megabytes. Rows compare by total bytes so that
 * AppLoadTask can sort them.
 */
package com.zallevia.trafficcounter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevia.trafficcounter.extra.FormatUtil;
import com.zallevia.util.AdapterItem;

/**
 * List row element for application traffic.
 */
final class AppRowView implements AdapterItem, Comparable<Object> {

	private View view;
    private long downloadBytes;
    private long uploadBytes;
	final AppTraffic traffic;

	/**
	 * Constructor.
	 * 
	 * @param label name of application.
	 * @param img icon
	 * @param bytesDownload download counter, bytes
	 * @param bytesUpload upload counter, bytes
	 */			
	public AppRowView(AppTraffic traffic, String label, Drawable img, long bytesDownload, long bytesUpload) {
		super();

		this.traffic = traffic;
		downloadBytes = 0;
        uploadBytes = 0;
		LayoutInflater inflater = (LayoutInflater) traffic.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = inflater.inflate(R.layout.listrow_app, null);
				
		downloadBytes = bytesDownload;
        uploadBytes = bytesUpload;
        ImageView image = (ImageView) view.findViewById(R.id.img_listrow_apptraffic_symb);
        image.setImageDrawable(img);
        
        TextView description = (TextView) view.findViewById(R.id.txt_listrow_apptraffic_descr); 
        // Labels longer than 15 characters show their first 12 plus "...". A label of exactly 15
        // characters is shown in full.
        if (label.length() > 15) description.setText(label.subSequence(0, 12) + "...");
        	else description.setText(label);
        
        String upload = FormatUtil.formatMegabytes(bytesUpload);
        String download = FormatUtil.formatMegabytes(bytesDownload);
        TextView updown = (TextView) view.findViewById(R.id.txt_listrow_apptraffic_updown);
        // Upload goes on the first line and download on the second.
        updown.setText(upload + " mb" + "\n" + download + " mb");		
        TextView total = (TextView) view.findViewById(R.id.txt_listrow_apptraffic_total);
        total.setText(FormatUtil.formatMegabytes(bytesUpload + bytesDownload) + " mb");
	}	
	
	@Override
	public final View getView() {
		
		return view;
	}
	
	@Override
	public final long getId() {
		
		// Every app row reports id 0, so ids do not tell rows apart.
		return 0L;
	}

	@Override
	public final int compareTo(Object o) {
		
		// This is an unchecked cast, so comparing with anything but an AppRowView throws
		// ClassCastException.
		AppRowView row = (AppRowView) o;
		// The ordering key is total bytes. For example, 3,000 down plus 1,000 up gives 4,000,
		// which sorts after a row totalling 2,500.
		Long first = new Long(this.downloadBytes + this.uploadBytes);
		Long second = new Long(row.downloadBytes + row.uploadBytes);		
		return first.compareTo(second);
	}
}
