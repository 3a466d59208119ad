package com.weltaria.common.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.common.UserAppHelper;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * SQLite 缓存（库 dbt_cache.db，每个 table 一张表，首次写入时建表）。
 * Rows are (grp, ckey unique, value text, expire_at ms). Values are stored as
 * String.valueOf(value) and read back as String. expired &gt; 0 is a lifetime in ms from the
 * put; expired &lt;= 0 never expires. Table names must match [A-Za-z_][A-Za-z0-9_]*; other names
 * are ignored. All values go in as SQL parameters.
 */
public class CacheUtil {
    private static final String TAG = "DBT-CacheUtil";
    private static final String DB_NAME = "dbt_cache.db";
    /** executeCacheUrl 的响应缓存表 */
    static final String URL_CACHE_TABLE = "ct_url_cache";
    /**
     * 10 * 1000 = 10,000 ms, the longest executeCacheUrl waits for a response.
     */
    private static final long URL_TIMEOUT = 10 * 1000;
    /**
     * Table names are concatenated into CREATE TABLE and cannot be bound as parameters, hence this
     * check. ct_url_cache passes; 1cache and a-b are rejected.
     */
    private static final Pattern TABLE_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private static SQLiteOpenHelper sHelper;
    private static Context sHelperCtx;

    private static synchronized SQLiteDatabase getDb() {
        Context ctx = UserAppHelper.curApp();
        // Rebuilt whenever curApp() returns a different Context object from the one the helper was
        // made with.
        if (sHelper == null || sHelperCtx != ctx) {
            sHelperCtx = ctx;
            // Version 1 with empty onCreate and onUpgrade: tables are created lazily in
            // putToCache, and raising the version would not alter existing tables.
            sHelper = new SQLiteOpenHelper(ctx, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }

    private static boolean isValidTable(String table) {
        return table != null && TABLE_NAME.matcher(table).matches();
    }

    /**
     * GET jsonUrl（params 追加为 query），成功时缓存并返回响应文本；失败时返回上次缓存的文本或 null。
     * 阻塞至多 10 秒，且 Volley 在主线程回调，所以不能在主线程调用。
     */
    public Object executeCacheUrl(String jsonUrl, Map<String, Object> paramsObgs) {
        if (jsonUrl == null) {
            return null;
        }
        String url = jsonUrl;
        if (paramsObgs != null && !paramsObgs.isEmpty()) {
            Uri.Builder builder = Uri.parse(jsonUrl).buildUpon();
            for (Map.Entry<String, Object> entry : paramsObgs.entrySet()) {
                // String.valueOf turns a null parameter value into the text "null".
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
            // The cache key is this full URL, so the same params in a different map order give a
            // different key.
            url = builder.build().toString();
        }
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            StringRequest request = new StringRequest(Request.Method.GET, url, future, future);
            future.setRequest(request);
            VolleySingleton.getInstance(UserAppHelper.curApp()).addToRequestQueue(request);
            // Timeout, interruption and request errors all fall into the catch below, which falls
            // back to the cache.
            String body = future.get(URL_TIMEOUT, TimeUnit.MILLISECONDS);
            // Stored with no group and no expiry; a later success replaces the row.
            putToCache(URL_CACHE_TABLE, null, url, body, 0);
            return body;
        } catch (Exception e) {
            UserAppHelper.LogD(TAG, "executeCacheUrl failed, use cache: " + e);
            // May return an older response; null if this URL was never cached.
            return getFromCache(URL_CACHE_TABLE, url);
        }
    }

    public Object executeCacheUrl(String jsonUrl) {
        return executeCacheUrl(jsonUrl, null);
    }

    /**
     * 表已建立（至少写入过一次）时为 true
     */
    public boolean isTableInited(String table) {
        if (!isValidTable(table)) {
            return false;
        }
        try (Cursor c = getDb().rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table})) {
            return c.moveToFirst();
        } catch (Exception e) {
            UserAppHelper.LogD(TAG, "isTableInited failed: " + e);
            return false;
        }
    }

    public void putToCache(String table, String group, String key, Object value, long expired) {
        if (!isValidTable(table) || key == null) {
            return;
        }
        try {
            SQLiteDatabase db = getDb();
            // Runs on every put, so the first write to a table creates it.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table
                    + " (grp TEXT, ckey TEXT NOT NULL UNIQUE, value TEXT, expire_at INTEGER NOT NULL)");
            ContentValues values = new ContentValues();
            values.put("grp", group);
            values.put("ckey", key);
            // A null value is stored as SQL NULL, not as text. Other values come back as their
            // text; for example, Integer 5 reads back as "5".
            values.put("value", value == null ? null : String.valueOf(value));
            // Example: expired 60000 at time T gives expire_at T + 60000; expired 0 or -1 gives 0,
            // which never expires.
            values.put("expire_at", expired > 0 ? System.currentTimeMillis() + expired : 0L);
            // ckey is UNIQUE, so a put for an existing key replaces the whole row, group included.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            UserAppHelper.LogD(TAG, "putToCache failed: " + e);
        }
    }

    /**
     * 未命中或已过期（过期行同时删除）返回 null
     */
    public Object getFromCache(String table, String key) {
        // An invalid or not-yet-created table reads as a miss.
        if (key == null || !isTableInited(table)) {
            return null;
        }
        try {
            SQLiteDatabase db = getDb();
            String value = null;
            long expireAt = 0;
            boolean found;
            try (Cursor c = db.query(table, new String[]{"value", "expire_at"}, "ckey=?",
                    new String[]{key}, null, null, null)) {
                found = c.moveToFirst();
                if (found) {
                    // A stored NULL returns null, the same as a miss.
                    value = c.isNull(0) ? null : c.getString(0);
                    expireAt = c.getLong(1);
                }
            }
            // expire_at 0 means no expiry. An expired row is deleted during this read.
            if (found && expireAt > 0 && expireAt <= System.currentTimeMillis()) {
                db.delete(table, "ckey=?", new String[]{key});
                return null;
            }
            return value;
        } catch (Exception e) {
            UserAppHelper.LogD(TAG, "getFromCache failed: " + e);
            return null;
        }
    }

    /**
     * key 非空时删该 key（group 非空时还须同组）；key 为空时删整个 group；两者都空不删
     */
    public void removeFromCache(String table, String group, String key) {
        if (!isTableInited(table) || (group == null && key == null)) {
            return;
        }
        try {
            if (key == null) {
                // Removes every key in the group.
                getDb().delete(table, "grp=?", new String[]{group});
            } else if (group == null) {
                getDb().delete(table, "ckey=?", new String[]{key});
            } else {
                getDb().delete(table, "grp=? AND ckey=?", new String[]{group, key});
            }
        } catch (Exception e) {
            UserAppHelper.LogD(TAG, "removeFromCache failed: " + e);
        }
    }
}
