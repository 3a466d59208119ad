package com.weltaria.common.newstatistic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stored records waiting for upload: events and user info records, one database per
 * application context. All values are bound as parameters.
 */
class NDDatabaseAdapter extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "nd_statistic.db";
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_EVENTS = "events";
    static final String TABLE_USER_INFO = "user_info";

    /**
     * One adapter per application context. Every method below is synchronized on it, so reads and
     * writes never interleave.
     */
    private static final Map<Context, NDDatabaseAdapter> sInstances = new HashMap<>();

    /**
     * One stored row.
     */
    static class Record {
        final long id;
        final String data;
        final String appVersion;

        Record(long id, String data, String appVersion) {
            this.id = id;
            this.data = data;
            this.appVersion = appVersion;
        }
    }

    static NDDatabaseAdapter getInstance(Context context) {
        // context must not be null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (sInstances) {
            NDDatabaseAdapter adapter = sInstances.get(appContext);
            if (adapter == null) {
                adapter = new NDDatabaseAdapter(appContext);
                sInstances.put(appContext, adapter);
            }
            return adapter;
        }
    }

    private NDDatabaseAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses ids, so ORDER BY _id is insertion order and deleting by id
        // never removes a newer row.
        db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " data TEXT NOT NULL, app_ver TEXT, created_at INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE " + TABLE_USER_INFO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " token TEXT NOT NULL, data TEXT NOT NULL, created_at INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    synchronized void addEvent(String data, String appVersion) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        values.put("app_ver", appVersion);
        values.put("created_at", System.currentTimeMillis());
        getWritableDatabase().insert(TABLE_EVENTS, null, values);
    }

    synchronized void addUserInfo(String token, String data) {
        ContentValues values = new ContentValues();
        values.put("token", token);
        values.put("data", data);
        values.put("created_at", System.currentTimeMillis());
        getWritableDatabase().insert(TABLE_USER_INFO, null, values);
    }

    /**
     * Oldest first, at most limit rows.
     */
    synchronized List<Record> getEvents(int limit) {
        // The limit must be positive, since SQLite treats a negative LIMIT as no limit.
        return query("SELECT _id, data, app_ver FROM " + TABLE_EVENTS + " ORDER BY _id LIMIT ?",
                new String[]{String.valueOf(limit)});
    }

    synchronized List<Record> getUserInfo(String token, int limit) {
        // The NULL column makes query() give these records a null appVersion.
        return query("SELECT _id, data, NULL FROM " + TABLE_USER_INFO + " WHERE token = ? ORDER BY _id LIMIT ?",
                new String[]{token, String.valueOf(limit)});
    }

    synchronized int countEvents() {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_EVENTS, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Deletes events recorded under any app version other than appVersion; returns the count.
     */
    synchronized int deleteEventsOfOtherVersions(String appVersion) {
        // The IS NULL test is needed because "app_ver != ?" is not true for NULL rows. A null
        // appVersion is matched as "", so rows stored with "" are kept.
        return getWritableDatabase().delete(TABLE_EVENTS, "app_ver IS NULL OR app_ver != ?",
                new String[]{appVersion == null ? "" : appVersion});
    }

    /**
     * Removes only the rows read earlier, so events inserted since then stay. The transaction
     * deletes all of them or none.
     */
    synchronized void delete(String table, List<Record> records) {
        if (records.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Record r : records) {
                db.delete(table, "_id = ?", new String[]{String.valueOf(r.id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private List<Record> query(String sql, String[] args) {
        List<Record> records = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                records.add(new Record(c.getLong(0), c.getString(1), c.isNull(2) ? null : c.getString(2)));
            }
        } finally {
            c.close();
        }
        return records;
    }
}
