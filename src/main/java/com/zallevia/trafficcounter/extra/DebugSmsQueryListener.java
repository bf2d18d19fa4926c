/*
 * Click handler that queries the SMS content provider for messages dated within a 24-hour window.
 * The window starts at CounterStore.truncateToDay of the current time. It walks the returned rows,
 * reading each body and status, and closes the cursor afterwards.
 */
package com.zallevia.trafficcounter.extra;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.zallevia.trafficcounter.counter.CounterStore;

import java.util.Calendar;

final class DebugSmsQueryListener implements View.OnClickListener {
    
    final Debug debug;
    final Context context;
    
    DebugSmsQueryListener(Debug debug, Context context) {
        this.debug = debug;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, Calendar.JULY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long dayStart = CounterStore.truncateToDay(System.currentTimeMillis());
        calendar.setTimeInMillis(dayStart);
        // Readable form of the window start, rendered in the default time zone by Date.toString.
        String dayStartStr = calendar.getTime().toString();
        
        // 86400000 ms is 24 * 60 * 60 * 1000, one day after dayStart.
        long dayEnd = dayStart + 86400000L;
        calendar.setTimeInMillis(dayEnd);
        String dayEndStr = calendar.getTime().toString();
        
        ContentResolver cr = this.context.getContentResolver();
        Uri uri = Uri.parse("content://sms");
        
        String[] fields = new String[] {"date", "type", "body", "status"};
        
        // Strict bounds, so messages stamped exactly at dayStart or dayEnd are left out.
        String where = "date > " + dayStart + " AND date < " + dayEnd;
        String limits = "from: " + dayStartStr + " to: " + dayEndStr;
        // Without the READ_SMS permission this query throws SecurityException. "date DESC" returns
        // the newest messages first.
        Cursor cur = cr.query(uri, fields, where, null, "date DESC");
        // No SMS store, or no access to it
        if (cur == null) {
            return;
        }
        
        String rowsMsg = "CallLog: query returned rows " + cur.getCount();
        
        // getColumnIndex returns -1 for a missing column, and the later getString or getInt calls
        // then fail.
        int bodyIndex = cur.getColumnIndex("body");
        cur.getColumnIndex("type");
        int statusIndex = cur.getColumnIndex("status");
        
        int i = 1;
        // The cursor starts before the first row, so this loop visits every row, and none when the
        // count is 0.
        while(cur.moveToNext()) {
            String body = cur.getString(bodyIndex);
            int status = cur.getInt(statusIndex);
            String msg = i++ + " (" + status + ") " + body;
        }
        // Closing releases the cursor's resources once all rows have been read.
        cur.close();
    }

}
