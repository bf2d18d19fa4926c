/*
 * Runs a backup import or export in a started service. requestImport and requestExport send a
 * start intent carrying one timestamp. startBackup copies that timestamp into the package-visible
 * importTimestamp and exportTimestamp fields, puts the service in the foreground with a status
 * notification and, 500 ms later, posts a BackupStarter that executes a BackupTask. The task reads
 * those fields and the shared TrafficContext off the main thread, broadcasts the outcome and calls
 * stopSelf, after which onDestroy leaves the foreground state. startForeground and stopForeground
 * are found by reflection; when the lookup fails, setForeground plus a manually posted
 * notification is used instead.
 */
package com.zallevia.trafficcounter.counter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.zallevia.trafficcounter.MainTabs;
import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("rawtypes")
public class BackupService extends Service {
	
	private static final String INTENT_TIMESTAMP_IMP	= "ts_imp";
	private static final String INTENT_TIMESTAMP_EXP	= "ts_exp";
	private static final String INTENT_START_RANDOM 	= "unique_data";
	
	/**
	 * Parameter lists for the reflective lookups of startForeground(int, Notification) and
	 * stopForeground(boolean).
	 */
	private static final Class[] START_FOREGROUND_TYPES = new Class[] { int.class, Notification.class };
	private static final Class[] STOP_FOREGROUND_TYPES = new Class[] { boolean.class };
	private Method startForegroundMethod;
	private Method stopForegroundMethod;
	/**
	 * Argument arrays filled in place before each reflective invoke.
	 */
	private Object[] startForegroundArgs = new Object[2];
	private Object[] stopForegroundArgs = new Object[1];
	private NotificationManager notificationManager;
	
	TrafficContext context;
	/**
	 * Package-visible so BackupTask can read them; the task replaces exportTimestamp with the
	 * value returned by Backup.exportBackup.
	 */
	long importTimestamp;
	long exportTimestamp;
	private Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		startBackup(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startBackup(intent);
		// Each start command, including one that arrives while a backup is still pending, reruns
		// startBackup and so posts another BackupStarter and another BackupTask.
		return Service.START_STICKY;
	}
	
	private void startBackup(Intent intent) {
		super.onCreate();
		
		context = (TrafficContext) getApplicationContext();
		handler = new Handler();
		
		// A missing extra reads as 0, which BackupTask treats as "not requested". requestImport
		// and requestExport each set only one of the two.
		// A sticky restart brings no intent, and then neither is requested.
		importTimestamp = intent != null ? intent.getLongExtra(INTENT_TIMESTAMP_IMP, 0) : 0;
		exportTimestamp = intent != null ? intent.getLongExtra(INTENT_TIMESTAMP_EXP, 0) : 0;
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		try {
			startForegroundMethod = getClass().getMethod("startForeground",
					START_FOREGROUND_TYPES);
			stopForegroundMethod = getClass().getMethod("stopForeground",
					STOP_FOREGROUND_TYPES);
		}
		catch (NoSuchMethodException e) {
			// Both are cleared together so that startBackup and onDestroy take the same branch,
			// either reflective or fallback.
			startForegroundMethod = stopForegroundMethod = null;
		}
		
		CharSequence text = getResources().getString(R.string.service_backup_noti_title);
		CharSequence contentText = getResources().getString(R.string.service_backup_noti_descr);
		
		Intent notificationIntent = new Intent(context, MainTabs.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification(R.drawable.icon_statusbar, text,
				System.currentTimeMillis());
		notification.setLatestEventInfo(context, text, contentText, contentIntent);
		
		if (startForegroundMethod != null) {
			startForegroundArgs[0] = 3;
			startForegroundArgs[1] = notification;
			try {
				// A failed invoke is swallowed; the backup still runs, only without foreground
				// state.
				startForegroundMethod.invoke(this, startForegroundArgs);
			}
			catch (InvocationTargetException e) {}
			catch (IllegalAccessException e) {}
		}
		else {
			// Fallback: flags the service as foreground and posts the notification itself, under
			// the same id that onDestroy cancels.
			setForeground(true);
			notificationManager.notify(3, notification);
		}
		
		// Start the backup task after a short delay
		handler.postDelayed(new BackupStarter(this), 500);
	}
	
	public static void requestImport(Context c, long timestamp) {
		Intent service = new Intent(c, BackupService.class);
		service.putExtra(INTENT_START_RANDOM, System.currentTimeMillis());
		service.putExtra(INTENT_TIMESTAMP_IMP, timestamp);
		c.startService(service);
	}
	
	public static void requestExport(Context c, long timestamp) {
		Intent service = new Intent(c, BackupService.class);
		service.putExtra(INTENT_START_RANDOM, System.currentTimeMillis());
		service.putExtra(INTENT_TIMESTAMP_EXP, timestamp);
		c.startService(service);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onDestroy() {
		// Undoes whichever path startBackup took; the null check covers a destroy that had no
		// preceding startBackup.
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
