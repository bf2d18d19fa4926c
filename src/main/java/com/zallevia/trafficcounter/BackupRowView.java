/*
 * List row for one backup, holding its time and title. The constructor inflates the row, sets a
 * minimum height and shows the title. Rows are ordered by time.
 */
package com.zallevia.trafficcounter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallevia.trafficcounter.extra.FormatUtil;
import com.zallevia.util.AdapterItem;

final class BackupRowView implements AdapterItem, Comparable<Object> {
	    	
	private View view;
	long time;
	String title;
	final Backup backup;

	public BackupRowView(Backup backup, long backupTime, String backupTitle) {
	    
		super();
		
		this.backup = backup;		
		time = backupTime;
		title = backupTitle;
		
	    LayoutInflater inflater = (LayoutInflater) backup.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.view = inflater.inflate(R.layout.backup_listrow, null);

	    float density = FormatUtil.getDensity(backup.activity);
	    // 40 density-independent pixels converted to pixels; for example, density 1.5 gives 60.
	    this.view.setMinimumHeight((int) (density * 40));
	    		
		TextView date = (TextView) this.view.findViewById(R.id.txt_backup_row);
		date.setText(backupTitle);
	}

	@Override
	public final long getId() {
		
		// Every backup row reports id 0.
		return 0;
	}

	@Override
	public final View getView() {
		
		return view;
	}
	
	@Override
	public final int compareTo(Object arg) {
		
		// Orders ascending by time. The cast throws ClassCastException for any argument that is
		// not a BackupRowView.
		Long other = new Long(((BackupRowView) arg).time);
		return new Long(this.time).compareTo(other);
	}
}
