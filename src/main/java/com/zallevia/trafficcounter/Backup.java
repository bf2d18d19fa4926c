/*
 * Screen and static helpers that back up the app's shared preferences to text files on external
 * storage. A backup is a set of files, one per PrefKey, each named by the export time in
 * milliseconds followed by that key. loadBackups strips the keys from the file names to list each
 * time once. exportBackup writes one escaped key:type:value line per preference. importBackup
 * clears and rewrites each preference store from those lines, and deleteBackup removes the set.
 * Tapping a row offers Import or Delete through BackupDialogListener.
 */
package com.zallevia.trafficcounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevia.trafficcounter.counter.CounterStore;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.extra.FormatUtil;
import com.zallevia.util.ItemAdapter;
import com.zallevia.util.LongKeyMap;
import com.zallevia.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Backup
    extends FragmentActivity
    implements AdapterView.OnItemClickListener
{

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup);
        activity = this;
        trafficContext = (TrafficContext)getApplicationContext();

        // The header fragment must be declared in the backup layout, since it is looked up right
        // after setContentView.
        HeaderFragment header = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);
        header.setHeaderTitle("Backups");

        backupList = (ListView)findViewById(R.id.list_backups);
        backupAdapter = new ItemAdapter();
        backupList.setAdapter(backupAdapter);
        backupList.setOnItemClickListener(this);

        TextView dirText = (TextView)findViewById(R.id.txt_dir);
        dirText.setText("Dir: " + getBackupDir() + "/");

        loadBackups();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_backup, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
            case R.id.mitem_backup_new:
                // exportBackup returns the time used as the file name prefix, or -1 on failure, so
                // only a positive value counts as success. The list is reloaded either way,
                // because a failed export can leave some of its files behind.
                long backupTime = exportBackup(activity);
                loadBackups();
                if(backupTime > 0L) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.backup_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.backup_fail), Toast.LENGTH_SHORT).show();
                }
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * The tapped row carries the backup's time, and the dialog listener gets both this activity
     * and the row, so the chosen action knows which backup to act on.
     */
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        BackupRowView row = (BackupRowView)backupAdapter.getItemAt(position);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(row.title);
        dialogBuilder.setItems(itemActions, new BackupDialogListener(this, row));
        dialogBuilder.create().show();
    }

    public final void loadBackups() {
        try {
            // This is the same path that getBackupDir builds; mkdirs creates it on first use so
            // the list call below has a directory to read.
            File backupDir = new File(Environment.getExternalStorageDirectory() + "/backup/trafficcounter");
            backupDir.mkdirs();
            if(backupDir.canRead()) {
                String files[] = backupDir.list();
                backupAdapter.clearItems();
                LongKeyMap backupsAdded = new LongKeyMap();
                // Each file name loses every PrefKey key it contains. For example, for a backup
                // taken at 1234, each of its files reduces to 1234 and the LongKeyMap keeps only
                // the first. A name that is still not numeric after stripping fails parseLong and
                // is skipped.
                for(String file : files) {
                    String backupName = file;
                    PrefKey suffixes[] = PrefKey.values();
                    for(PrefKey suffix : suffixes) {
                        backupName = backupName.replace(suffix.key, "");
                    }

                    long backupTime;
                    String backupTitle;
                    try {
                        backupTime = Long.parseLong(backupName);
                        backupTitle = FormatUtil.formatTime(backupTime);
                    }
                    catch(NumberFormatException e) {
                        e.printStackTrace();
                        continue;
                    }
                    if(!backupsAdded.containsKey(backupTime)) {
                        backupAdapter.addItem(new BackupRowView(this, backupTime, backupTitle));
                        backupsAdded.put(backupTime, Boolean.valueOf(true));
                    }
                }

                // An empty result is replaced by a hint row with time 0, the same time used by the
                // missing-card row below.
                if(backupAdapter.getItemCount() <= 0) {
                    backupAdapter.addItem(new BackupRowView(this, 0L, "Open menu to create a new backup."));
                }
            } else {
                backupAdapter.clearItems();
                backupAdapter.addItem(new BackupRowView(this, 0L, "SD card missing?"));
            }
            // The adapter is refreshed after both branches, so the hint rows are displayed too.
            backupAdapter.refresh();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private static String getBackupDir() {
        return Environment.getExternalStorageDirectory() + "/backup/trafficcounter";
    }

    /**
     * Restores every PrefKey file of the given backup into its preference store. Each store is
     * cleared on the editor and committed only after all of its lines are read, so a read error or
     * an unparsable value throws before commit and leaves that store unchanged. A file that cannot
     * be read is logged and its store is left as it is.
     */
    public static void importBackup(Context context, long backupTime) {
        PrefKey backupPrefs[] = PrefKey.values();
        int count = backupPrefs.length;
        for(int i = 0; i < count; i++) {
            PrefKey backupPref = backupPrefs[i];
            String importInfo = "Import: " + backupPref.toString();
            // The key prefdefault selects the app's default shared preferences instead of a named
            // preference file.
            boolean prefDefault = "prefdefault".equals(backupPref.key);
            String fileName = backupTime + backupPref.key;
            File file = new File(getBackupDir(), fileName);
            if(file.canRead()) {
                FileInputStream fileIn = null;
                BufferedReader reader;
                try {
                    try {
                        fileIn = new FileInputStream(file);
                        reader = new BufferedReader(new InputStreamReader(fileIn));
                        String line;
                        SharedPreferences prefs;
                        SharedPreferences.Editor editor;
                        if(prefDefault)
                            prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        else
                            prefs = context.getSharedPreferences(backupPref.key, Context.MODE_PRIVATE);
                        editor = prefs.edit();
                        editor.clear();
                        while((line = reader.readLine()) != null)  {
                            // For example, the line n:long:5 splits into key n, type long and
                            // value 5; any field after the third is ignored.
                            String parts[] = line.split(":");
                            String key = StringUtils.unescape(parts.length > 0 ? parts[0] : "");
                            String type = parts.length > 1 ? parts[1] : "";
                            String value = StringUtils.unescape(parts.length > 2 ? parts[2] : null);
                            // lines without a type field ("key:value") hold long values
                            if(value == null) {
                                value = type;
                                type = "long";
                            }
                            // The type checks are separate ifs; a type that matches none of them,
                            // such as the ERROR marker written by exportBackup, writes nothing for
                            // that key.
                            if(type.equals("long"))
                                editor.putLong(key, Long.valueOf(value).longValue());
                            // The update alarm id (an int under alarm_id_interval) is not
                            // restored: the id in force stays, as the pending alarm carries it.
                            if(type.equals("int"))
                                editor.putInt(key, key.equals("alarm_id_interval") ? prefs.getInt(key, -1) : Integer.valueOf(value).intValue());
                            if(type.equals("string")) {
                                // Because the store was cleared above, keys containing
                                // interf_adapter or id_alarm that are skipped here have no value
                                // after the commit.
                                if(key.contains("interf_adapter") || key.contains("id_alarm")) {
                                    String skipImport = "Backup: skip import key " + key;
                                } else {
                                    editor.putString(key, value);
                                }
                            }
                            if(type.equals("float"))
                                editor.putFloat(key, Float.valueOf(value).floatValue());
                            if(type.equals("boolean"))
                                editor.putBoolean(key, Boolean.valueOf(value).booleanValue());
                        }
                        editor.commit();
                    }
                    catch(FileNotFoundException e) { }
                    catch(IOException e) {
                        Log.e("TC", "Backup: import cannot read " + fileName);
                    }
                    finally {
                        // Closing the stream also releases the reader wrapped around it; a failing
                        // close is caught by the outer catch.
                        if(fileIn != null) fileIn.close();
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("TC", "PhoneHelper: import cannot read file");
            }
        }

    }

    /**
     * Writes one file per PrefKey, all named with the same current-time prefix, and returns that
     * prefix. It returns -1 if the directory is not writable or any file fails to write; files
     * already written under that prefix stay on disk.
     */
    public static long exportBackup(Context context) {
        final File backupDir = new File(getBackupDir());
        backupDir.mkdirs();
        // This prefix ties the files together: with time 1234, each file is named 1234 followed by
        // its PrefKey key, which is what loadBackups strips back to 1234.
        long fileNamePrefix = System.currentTimeMillis();
        if(backupDir.canWrite()) {
            PrefKey backupPrefs[] = PrefKey.values();
            int count = backupPrefs.length;
            for(int i = 0; i < count; i++) {
                final PrefKey backupPref = backupPrefs[i];
                String fileName = fileNamePrefix + backupPref.key;
                FileWriter fileOut = null;
                try {
                    File backupFile = new File(backupDir, fileName);
                    backupFile.createNewFile();
                    fileOut = new FileWriter(backupFile);
                    BufferedWriter writer = new BufferedWriter(fileOut);
                    boolean prefDefault = "prefdefault".equals(backupPref.key);
                    SharedPreferences prefs;
                    if(prefDefault) {
                        prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        String defaultPrefInfo = "Backup: export default pref, size " + prefs.getAll().size();
                    } else {
                        prefs = context.getSharedPreferences(backupPref.key, Context.MODE_PRIVATE);
                    }
                    Map allPrefs = prefs.getAll();
                    Set prefsSet = allPrefs.keySet();
                    for(Iterator prefIterator = prefsSet.iterator(); prefIterator.hasNext();) {
                        String prefKey = (String)prefIterator.next();
                        Object prefValue = allPrefs.get(prefKey);
                        // ERROR stays for a value of none of the five checked types, such as a
                        // string set; importBackup matches no branch for it and skips the key.
                        String prefType = "ERROR";
                        String valueString = "ERROR";
                        if(prefValue instanceof Long) {
                            long prefLongVal = ((Long)prefValue).longValue();
                            valueString = "" + prefLongVal;
                            prefType = "long";
                        }
                        if(prefValue instanceof Integer) {
                            int prefIntVal = ((Integer)prefValue).intValue();
                            valueString = "" + prefIntVal;
                            prefType = "int";
                        }
                        if(prefValue instanceof String) {
                            String prefStringVal = (String)prefValue;
                            valueString = prefStringVal;
                            prefType = "string";
                        }
                        if(prefValue instanceof Float) {
                            float prefFloatVal = ((Float)prefValue).floatValue();
                            valueString = "" + prefFloatVal;
                            prefType = "float";
                        }
                        if(prefValue instanceof Boolean) {
                            boolean prefBoolVal = ((Boolean)prefValue).booleanValue();
                            valueString = "" + prefBoolVal;
                            prefType = "boolean";
                        }
                        // Key and value are escaped here and unescaped by importBackup through the
                        // same StringUtils pair.
                        String keyStringEsc = StringUtils.escape(prefKey);
                        String valStringEsc = StringUtils.escape(valueString);
                        String line = keyStringEsc + ":" + prefType + ":" + valStringEsc + "\n";
                        writer.write(line);
                    }
                    // Closing the buffered writer flushes it; without this the buffered lines
                    // might never reach the file.
                    writer.close();
                }
                catch(IOException ioException) {
                    ioException.printStackTrace();
                    return -1L;
                }
                finally {
                    // Releases the file when a write failed; after writer.close() it does nothing.
                    try { if(fileOut != null) fileOut.close(); } catch(IOException e) { }
                }
            }

            String completionInfo = "Backup: complete on " + fileNamePrefix;
            return fileNamePrefix;
        } else {
            Log.e("TC", "Backup: cannot write/read backup dir");
            return -1L;
        }
    }

    /**
     * Deletes each file of the backup named by deleteTime; a file that is missing or not writable
     * is skipped without notice, and the result of delete is not checked.
     */
    public static void deleteBackup(long deleteTime) {
        PrefKey backupPrefs[] = PrefKey.values();
        int count = backupPrefs.length;
        for(int i = 0; i < count; i++) {
            PrefKey backupPref = backupPrefs[i];
            File backupFile = new File(getBackupDir(), deleteTime + backupPref.key);
            if(backupFile.canWrite()) {
                backupFile.delete();
            }
        }

    }

    /**
     * Reloads the limit and exclude stores, then every counter type through
     * CounterStore.clearAndNotify.
     */
    public static void resetCounters(TrafficContext trafficContext) {
        trafficContext.getLimitStore().reload();
        trafficContext.getExcludeManager().reload();
        CounterType types[] = CounterType.values();
        int count = types.length;
        for(int i = 0; i < count; i++) {
            CounterType type = types[i];
            CounterStore.clearAndNotify(type, trafficContext);
        }

    }

    /**
     * AlertDialog.setItems passes the tapped position to the listener, so Import arrives as 0 and
     * Delete as 1.
     */
    private static final CharSequence itemActions[] = {
        "Import", "Delete" 
    };
    Activity activity;
    TrafficContext trafficContext;
    private ListView backupList;
    private ItemAdapter backupAdapter;

}
