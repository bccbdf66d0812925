/*
 * Serves SMS and call-log rows from in-memory SQLite tables, picking the table by URI authority
 * and narrowing rows by the box and row id in the path. Writes notify observers of the URI.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * STAND-IN for the phone's SMS store (content://sms) and call log (content://call_log/calls),
 * which Robolectric does not have. An in-memory SQLite table per authority; runs and tests
 * register it with Robolectric.setupContentProvider(PhoneStoreProvider.class, "sms") and
 * (..., "call_log"). content://sms/inbox and /sent are the rows of type 1 and 2; a trailing
 * number selects one row. Inserts, updates and deletes notify the uri's observers.
 */
public class PhoneStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table sms (_id integer primary key autoincrement, thread_id integer,"
                + " address text, person integer, date integer, date_sent integer, read integer default 0,"
                + " seen integer default 0, status integer default -1, type integer, body text,"
                + " sub_id integer default -1, service_center text)");
        db.execSQL("create table calls (_id integer primary key autoincrement, number text, date integer,"
                + " duration integer default 0, type integer, new integer default 1, name text,"
                + " subscription_id text, subscription_component_name text)");
        return true;
    }

    private static String table(Uri uri) {
        return "sms".equals(uri.getAuthority()) ? "sms" : "calls";
    }

    /** The selection that the uri's path adds: a box (inbox, sent) and/or a row id. */
    private static String where(Uri uri, String selection) {
        StringBuilder sb = new StringBuilder("1=1");
        List<String> path = uri.getPathSegments();
        for (String segment : path) {
            if ("inbox".equals(segment)) {
                sb.append(" and type=1");
            } else if ("sent".equals(segment)) {
                sb.append(" and type=2");
            } else if (segment.matches("\\d+")) {
                sb.append(" and _id=").append(Long.parseLong(segment));
            }
        }
        if (selection != null && !selection.isEmpty()) {
            sb.append(" and (").append(selection).append(')');
        }
        return sb.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Cursor c = db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        List<String> path = uri.getPathSegments();
        if ("sms".equals(table(uri)) && !row.containsKey("type") && !path.isEmpty()) {
            row.put("type", "sent".equals(path.get(0)) ? 2 : 1);
        }
        long id = db.insert(table(uri), null, row);
        Uri inserted = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = db.delete(table(uri), where(uri, selection), args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int n = db.update(table(uri), values, where(uri, selection), args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    /**
     * Always returns null here, whereas Android's own SMS and call-log providers report MIME types
     * for their URIs.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
