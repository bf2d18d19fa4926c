/*
 * A started service that runs one update pass. startUpdate takes the shared stores from
 * TrafficContext and optionally enters the foreground. On a boot start it re-baselines the byte
 * counters, then posts an UpdateRunnable after 1500 ms and records the start time in
 * "update_last". importSms and importCalls read provider rows dated after a per-type
 * "imported_until_" mark, in ascending order. They map each row to a direction, drop excluded
 * numbers and timespans, add the counts to CounterStore per day and advance the mark row by row;
 * afterwards they check for a timespan change and broadcast an update. scheduleUpdate arms a
 * one-shot wake-up alarm broadcast, and startUpdateService builds the intent that startUpdate
 * reads.
 */
package com.zallevia.trafficcounter.counter;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zallevia.trafficcounter.MainTabs;
import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.exclude.ExcludeManager;
import com.zallevia.trafficcounter.exclude.ExcludeStore;
import com.zallevia.trafficcounter.limit.LimitHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

@SuppressWarnings("rawtypes")
public class UpdateService extends Service {
	
	private static final String TAG = "TC";
	
	/**
	 * Same reflective signatures as in BackupService, looked up only when a start asks for the
	 * foreground.
	 */
	private static final Class[] START_FOREGROUND_TYPES = new Class[] { int.class, Notification.class };
	private static final Class[] STOP_FOREGROUND_TYPES = new Class[] { boolean.class };
	private Method startForegroundMethod;
	private Method stopForegroundMethod;
	private Object[] startForegroundArgs = new Object[2];
	private Object[] stopForegroundArgs = new Object[1];
	private NotificationManager notificationManager;
	
	TrafficContext context;
	SharedPreferences prefs;
	private boolean foreground = false;
	LimitHandler limitChecker;
	private CounterStore counterStore;
	private ExcludeManager excluder;
	private TrafficBuffer buffer;

	Handler handler;
	public static final Uri SMS_URI = Uri.parse("content://sms/");
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		startUpdate(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startUpdate(intent);
		// Not sticky: after being killed, the service is not recreated without a pending start, so
		// each pass is driven by an explicit start.
		return Service.START_NOT_STICKY;
	}
	
	private void startUpdate(Intent intent) {
		// The cast fails with a ClassCastException unless the application object is a
		// TrafficContext.
		this.context = (TrafficContext) getApplicationContext();
		handler = new Handler();

		counterStore = context.getCounterStore();
		excluder = context.getExcludeManager();
		buffer = context.getTrafficBuffer();
		limitChecker = context.getLimitStore();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		if (intent != null) {
			foreground = intent.getBooleanExtra("foregr", false);
		}
		else {
			this.foreground = false;
		}
		
		// If no start of this instance asked for the foreground, stopForegroundMethod and
		// notificationManager stay null, and onDestroy only calls setForeground(false).
		if (this.foreground) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			try {
				startForegroundMethod = getClass().getMethod("startForeground",
						START_FOREGROUND_TYPES);
				stopForegroundMethod = getClass().getMethod("stopForeground",
						STOP_FOREGROUND_TYPES);
			}
			catch (NoSuchMethodException e) {
				stopForegroundMethod = startForegroundMethod = null;
			}
			
			CharSequence text = getResources().getString(R.string.service_update_noti_title);
			CharSequence contentText = getResources().getString(R.string.service_update_noti_descr);
			
			Intent notificationIntent = new Intent(context, MainTabs.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification(R.drawable.icon_statusbar, text,
					System.currentTimeMillis());
			notification.setLatestEventInfo(context, text, contentText, contentIntent);
			
			if (startForegroundMethod != null) {
				// Id 3 matches the cancel in onDestroy's fallback branch.
				this.startForegroundArgs[0] = 3;
				this.startForegroundArgs[1] = notification;
				try {
					startForegroundMethod.invoke(this, startForegroundArgs);
				}
				catch (InvocationTargetException e) {}
				catch (IllegalAccessException e) {}
			}
			else {
				setForeground(true);
				notificationManager.notify(3, notification);
			}
		}
		
		// After a boot, the stored last values for both directions of CELL and WIFI are set to the
		// present readings, so counting resumes from them.
		if (intent != null && intent.getBooleanExtra("boot", false)) {
			TrafficCounter counter = new TrafficCounter(context);
			counter.initCurrentValues(CounterType.CELL, Direction.INCOMING); 
			counter.initCurrentValues(CounterType.CELL, Direction.OUTGOING); 
			counter.initCurrentValues(CounterType.WIFI, Direction.INCOMING); 
			counter.initCurrentValues(CounterType.WIFI, Direction.OUTGOING); 
		}
		
		// The Handler belongs to the thread calling startUpdate, which for service callbacks is
		// the main thread, so UpdateRunnable runs there.
		handler.postDelayed(new UpdateRunnable(this), 1500);
		
		// Remember when the last update was started
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("update_last", System.currentTimeMillis());
		editor.commit();
	}
	
	public final void importSms() {
		new ExcludeStore(context, CounterType.SMS);
		
		// Only rows dated strictly after this mark are read; a mark of 0 on the first run selects
		// the whole table.
		long lastImported = prefs.getLong("imported_until_" + CounterType.SMS, 0);
		
		String[] projection = new String[] { "thread_id", "date", "type", "body", "address" };
		
		Cursor cursor = context.getContentResolver().query(
				SMS_URI,
				projection,
				"date > " + lastImported,
				null,
				"date ASC");
		
		if (cursor != null) {
			int dateColumn   = cursor.getColumnIndex(projection[1]);
			int typeColumn   = cursor.getColumnIndex(projection[2]);
			int bodyColumn   = cursor.getColumnIndex(projection[3]);
			int numberColumn = cursor.getColumnIndex(projection[4]);
			long[] importedTo = new long[] {0, 0};
			// Comparing count against the cursor's row total identifies the last row, which is
			// when doUpdate becomes true.
			long date_curr = 0, count = 0, total = cursor.getCount();
			while (cursor.moveToNext()) {
				count++;
				date_curr = cursor.getLong(dateColumn);
				MessageType messageType = MessageType.fromCode(cursor.getInt(typeColumn));
				String body = cursor.getString(bodyColumn);
				String number = cursor.getString(numberColumn);
				
				if (messageType == null) {
					Log.e(TAG, "US: message sent, but type was null");
					// continue also skips advancing the mark for this row; a later handled row
					// moves it past.
					continue;
				}
				body = (body != null ? body : "");
				number = (number != null ? number : "");
				Direction direction = null;
				
				switch (messageType) {
				case SENT:
					direction = Direction.OUTGOING;
					break;
				
				case RECEIVED:
					direction = Direction.INCOMING;
					break;

				// Message types other than SENT and RECEIVED skip the row entirely, including the
				// mark update.
				default:
					// Skip other message types
					continue;
				}
				
				// Excluded rows fall through to the mark update, so they are consumed and not read
				// again.
				if (excluder.isNumberExcluded(CounterType.SMS, direction, number)) {
					// Messages to/from excluded numbers are not counted
				}
				// Check specific timespan
				else if (excluder.isTimespanExcluded(CounterType.SMS, direction, date_curr)) {
					// Messages in excluded timespans are not counted
				}
				else {
					// Addresses containing @ are not counted
					if (number.contains("@")) {
						Log.e(TAG, "US: sms addr contained @, skip count...");
						// Like the other continue paths, this leaves the mark where it was for
						// this row.
						continue;
					}
					
					long date_day = CounterStore.truncateToDay(date_curr);
					// Parts per message: 0 characters give 0, 160 give 1, 161 give 2, 321 give 3.
					int msgs = (int) Math.ceil(body.length() / 160f);
					
					// The buffer refresh and limit check run only when the final row is itself
					// counted.
					boolean doUpdate = (count >= total);
					long newTotal = counterStore.addTraffic(CounterType.SMS, direction, date_day, msgs);
					importedTo[direction.getCode()] = newTotal;
					
					// After the last row, refresh buffered values and check limits
					if (doUpdate) {
						buffer.updateBuffer(CounterType.SMS);
						limitChecker.checkLimit(context, CounterType.SMS);
					}
				}
				
				// Committing after every row keeps progress if the pass stops midway; the next
				// import resumes after the last handled date.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("imported_until_" + CounterType.SMS, date_curr);
				editor.commit();
			}
			cursor.close();
			
			// Runs even when the query returned no rows.
			checkTimespanChanged(CounterType.SMS);
			CounterStore.sendUpdateBroadcast(CounterType.SMS, context);
		}
	}
	
	public final void importCalls() {
		// min_full defaults to true, which rounds every counted call up to whole minutes.
		boolean minFull = prefs.getBoolean("min_full", true);
		long lastImported = prefs.getLong("imported_until_" + CounterType.CALL, 0);

		String[] projection = new String[] { android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.DURATION, android.provider.CallLog.Calls.DATE, android.provider.CallLog.Calls.NUMBER };
		
		Cursor cursor = context.getContentResolver().query(
				android.provider.CallLog.Calls.CONTENT_URI,
				projection,
				android.provider.CallLog.Calls.DATE + " > " + lastImported,
				null,
				android.provider.CallLog.Calls.DATE + " ASC");
		
		if (cursor != null) {
			
			int typeColumn = cursor.getColumnIndex(android.provider.CallLog.Calls.TYPE);
			int durationColumn = cursor.getColumnIndex(android.provider.CallLog.Calls.DURATION);
			int dateColumn = cursor.getColumnIndex(android.provider.CallLog.Calls.DATE);
			int numberColumn = cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
			long[] importedTo = new long[] {0, 0};
			long date_curr = 0, count = 0, total = cursor.getCount();
			while (cursor.moveToNext()) {
				count++;
				int callType = cursor.getInt(typeColumn);
				long duration = cursor.getLong(durationColumn);
				date_curr = cursor.getLong(dateColumn);
				long dateDay = CounterStore.truncateToDay(date_curr);
				String number = cursor.getString(numberColumn);
				number = (number != null ? number : "");
				
				Direction direction;
				switch (callType) {
				case android.provider.CallLog.Calls.INCOMING_TYPE:
					direction = Direction.INCOMING;
					break;
					
				case android.provider.CallLog.Calls.OUTGOING_TYPE:
					direction = Direction.OUTGOING;
					break;
	
				default:
					// skip other call types
					continue;
				}
				
				// Calls with no duration are skipped before the exclusion checks, and they also
				// leave the mark unchanged.
				if (duration <= 0) {
					continue;
				}
				
				// Check if number is excluded (only nonzero + incoming/outgoing calls considered)
				else if (excluder.isNumberExcluded(CounterType.CALL, direction, number)) {
					// Calls to/from excluded numbers are not counted
				}
				
				// Check specific timespan
				else if (excluder.isTimespanExcluded(CounterType.CALL, direction, date_curr)) {
					// Calls in excluded timespans are not counted
				}
				else {
					// Round up to full minutes
					if (minFull) {
						// For example, 61 s becomes ceil(1.02) * 60 = 120 s, while 60 s stays 60
						// s.
						duration = (long) Math.ceil(duration / 60d) * 60;
					}
					
					boolean doUpdate = (count >= total);
					long newTotal = counterStore.addTraffic(CounterType.CALL, direction, dateDay, duration);
					importedTo[direction.getCode()] = newTotal;
					// After the last row, refresh buffered values and check limits
					if (doUpdate) {
						buffer.updateBuffer(CounterType.CALL);
						limitChecker.checkLimit(context, CounterType.CALL);
					}
				}
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("imported_until_" + CounterType.CALL, date_curr);
				editor.commit();
			}
			cursor.close();
			
			checkTimespanChanged(CounterType.CALL);
			CounterStore.sendUpdateBroadcast(CounterType.CALL, context);
			
		}
	}
	
	/**
	 * Compares the buffer's period start with the one seen on the previous call; when it has
	 * moved, it recomputes the buffer and remembers the new start. The stored start defaults to 0,
	 * so the first call with any nonzero start recomputes. getBufferedValues may itself recompute
	 * first if the type is dirty.
	 */
	void checkTimespanChanged(CounterType type) {
		long[] bv = buffer.getBufferedValues(type);
		long buff_curr = bv[2];
		long buff_saved = prefs.getLong("timesp_start_last_" + type.getCode(), 0);
		
		if (buff_saved != buff_curr) {
			buffer.updateBuffer(type);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("timesp_start_last_" + type.getCode(), buff_curr);
			editor.commit();
		}
	}
	
	/**
	 * Stores a random alarm id below 10000 in preferences and sends the same id in the intent. The
	 * PendingIntent uses a fixed request code with FLAG_UPDATE_CURRENT, so each call refreshes its
	 * extras. Because AlarmManager.set replaces an alarm with an equal PendingIntent, each call
	 * also supersedes the previously scheduled run.
	 */
	public static void scheduleUpdate(Context context, boolean boot, long timespan) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		final int[] pcts = new int[] { CounterType.CELL.getCode(), CounterType.WIFI.getCode(), CounterType.SMS.getCode() };
		int alarmId = new Random().nextInt(10000);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("alarm_id_interval", alarmId);
		editor.commit();

		Intent i = new Intent("com.zallevia.trafficcounter.UPDATE_RUN");
		i.putExtra("pcts", pcts);
		i.putExtra("id_alarm", alarmId);
		// boot is delivered as the "boot" flag.
		i.putExtra("boot", boot);
		i.putExtra("ud", System.currentTimeMillis());
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
				832164621, i, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// One-shot alarm, timespan milliseconds from now, that wakes the device if it is asleep.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timespan, alarmIntent);
	}
	
	private static final String INTENT_START_RANDOM = "unique_data";
	
	/**
	 * The extras set here are read by startUpdate: "boot" re-baselines the counters and "foregr"
	 * requests the foreground notification.
	 */
	public static void startUpdateService(Context context, boolean boot, boolean foreground) {
		// Start the update service
		Intent updaterService = new Intent(context, UpdateService.class);
		updaterService.putExtra("boot", boot);
		updaterService.putExtra("foregr", foreground);
		updaterService.putExtra(INTENT_START_RANDOM, System.currentTimeMillis());
		context.startService(updaterService);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onDestroy() {
		// Mirrors the foreground branch taken in startUpdate; stopForeground(true) also removes
		// the notification.
		if (stopForegroundMethod != null) {
			stopForegroundArgs[0] = Boolean.TRUE;
			try {
				stopForegroundMethod.invoke(this,stopForegroundArgs);
			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
		else {
			if (notificationManager != null) {
				notificationManager.cancel(3);
			}
			setForeground(false);
		}

		super.onDestroy();
	}
	
}
