/*
 * Robolectric tests of BackupService, driven through broadcasts and queued service starts. The
 * first sets a preference, sends the BACKUP_DO request and runs the queued service. It checks that
 * a backup file named by the export time exists, then changes the value, requests an import of
 * that time and expects the old value back. The second starts the service with a null intent and
 * expects a SERVICE_DONE with neither time set. runService runs the service start the app queued
 * and returns the last broadcast.
 */
package com.zallevia.trafficcounter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.zallevia.trafficcounter.counter.BackupService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Moving data: the pro edition's BACKUP_DO makes an export; requestImport restores it. */
@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {

    @Test
    public void proRequestExportsAndImportRestores() {
        TrafficContext app = (TrafficContext) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putInt("n", 7).commit();
        // Background tasks run inline so the service's work ends within the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        app.sendBroadcast(new Intent("com.zallevia.tcbackup.BACKUP_DO")
                .putExtra("pkg", "com.zallevia.tcpro"));
        // Runs the BACKUP_DO receiver; runService then expects a queued BackupService start.
        ShadowLooper.idleMainLooper();
        Intent done = runService(app);
        long exported = done.getLongExtra("ts_exp", 0);
        assertEquals(app.getPackageName(), done.getStringExtra("serv_pkgname"));
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                "backup/trafficcounter/" + exported + "prefdefault").exists());

        // Changed after the export, so reading 7 below shows that the import overwrote it.
        prefs.edit().putInt("n", 8).commit();
        BackupService.requestImport(app, exported);
        done = runService(app);
        assertEquals(exported, done.getLongExtra("ts_imp", 0));
        assertEquals(7, prefs.getInt("n", 0));
    }

    @Test
    public void stickyRestartWithoutIntentRequestsNothing() {
        TrafficContext app = (TrafficContext) RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildService(BackupService.class).create().get().onStartCommand(null, 0, 1);
        // Advances 500 ms of looper time so posted and delayed work within that span runs.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, and it must be the service's completion.
        Intent done = sent.get(sent.size() - 1);
        assertEquals("com.zallevia.tcbackup.SERVICE_DONE", done.getAction());
        // 0 is also the getLongExtra default, so these pass whether the extras are 0 or missing.
        assertEquals(0, done.getLongExtra("ts_imp", 0));
        assertEquals(0, done.getLongExtra("ts_exp", 0));
    }

    /** Runs the service the app asked for and returns its SERVICE_DONE broadcast. */
    private static Intent runService(TrafficContext app) {
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BackupService.class.getName(), start.getComponent().getClassName());
        // startCommand hands the captured intent to onStartCommand, as a real start would.
        Robolectric.buildService(BackupService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.zallevia.tcbackup.SERVICE_DONE", last.getAction());
        return last;
    }
}
