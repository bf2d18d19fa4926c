/*
 * Stands in for both phone stores with one ContentProvider class. Each registration gives its
 * instance an in-memory database holding both tables. Every call picks its table by the URI
 * authority through table(uri). The static add helpers insert through the app's content resolver,
 * so rows reach the instance registered for that URI. Each query also stores its selection in
 * lastSelection, for tests to compare with the expected text.
 */
package com.zallevia.trafficcounter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import com.zallevia.trafficcounter.counter.UpdateService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's part: the phone's SMS store (content://sms/) and call log (authority "call_log"),
 * as a small provider over an in-memory table that answers the app's own selection and order.
 * Register a store with {@link #registerSms()} / {@link #registerCallLog()}, then add rows.
 */
public class PhoneStores extends ContentProvider {

    /**
     * Created in onCreate and owned by this provider instance, so its rows live only as long as
     * that instance.
     */
    private SQLiteDatabase db;
    /** The selection of the last query, as the app built it. */
    static String lastSelection;

    public static void registerSms() {
        // Must run before addSms, or the insert has no provider for the SMS authority.
        Robolectric.setupContentProvider(PhoneStores.class, "sms");
    }

    public static void registerCallLog() {
        Robolectric.setupContentProvider(PhoneStores.class, CallLog.AUTHORITY);
    }

    /** type 1 received, 2 sent, 3 draft (Telephony.Sms.MESSAGE_TYPE_*). */
    public static void addSms(String address, String body, int type, long date) {
        ContentValues v = new ContentValues();
        // Every message gets thread_id 1, so all of them fall into one thread.
        v.put("thread_id", 1);
        v.put("address", address);
        v.put("body", body);
        v.put("type", type);
        v.put("date", date);
        // Uses the URI constant from UpdateService, so rows land where the app queries.
        insertRow(UpdateService.SMS_URI, v);
    }

    /** type CallLog.Calls.INCOMING_TYPE, OUTGOING_TYPE, MISSED_TYPE...; duration in seconds. */
    public static void addCall(String number, int type, long duration, long date) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DURATION, duration);
        v.put(CallLog.Calls.DATE, date);
        insertRow(CallLog.Calls.CONTENT_URI, v);
    }

    private static void insertRow(Uri uri, ContentValues values) {
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory SQLite database that is never written to disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT,"
                + " body TEXT, type INTEGER, date INTEGER, status INTEGER DEFAULT -1)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER,"
                + " duration INTEGER, date INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        // Every authority other than "sms", including call_log, maps to the calls table.
        return "sms".equals(uri.getAuthority()) ? "sms" : "calls";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        lastSelection = selection;
        // The app's selection, arguments and sort order go to SQLite unchanged, so they must name
        // these columns.
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns the new row id, or -1 on failure, and that id is appended to the URI.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
