package com.weltaria.common.statistic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltaria.common.AppType;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.common.utils.NamedThreadFactory;
import com.weltaria.common.utils.UnionIdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 内部统计的事件队列：事件先写入 SQLite（每个队列一个库，表 events），再分批上传，
 * 上传成功后删除，失败则保留等待下次上传。DBTStatisticsAgent 与 DBTStatistics2 共用。
 * <p>
 * Upload: HTTP POST to {@code baseUrl + actionUrl}, form fields {@code ENCODE_DATA} =
 * {@link EncryptUtil#DBT_EasyEncrypt}(json) and {@code sign} = {@link EncryptUtil#getMD5String}(json),
 * where json is {@code {"_pkg","_app_version","_dbt_id","_umeng_appkey","_os_version","_dev_model",
 * "_send_time","events":[...]}} with at most {@value #BATCH_SIZE} events, oldest first. Any HTTP 2xx
 * answer counts as accepted. Uploads run on the executor handed to {@link #start}: every
 * {@value #PERIOD} ms (first after {@value #FIRST_DELAY} ms) and on {@link #exeTaskNow()};
 * one upload at a time, and a full batch that succeeded is followed by the next.
 */
public class DBTStatisticsQueue {
    public static final int TIME_OUT = 10 * 1000;
    public static final long FIRST_DELAY = 30 * 1000; //启动后首次上传延时，单位毫秒
    public static final long PERIOD = 60 * 1000; //定时上传间隔，单位毫秒
    public static final int BATCH_SIZE = 50; //每次上传的最多事件数

    private static final String TABLE = "events";

    private final String tag;
    private final String dbName;
    private final String actionUrl;
    private final String threadName;
    private final String curBaseUrl;

    private Context context;
    private RequestQueue requestQueue;
    private ExecutorService executor;
    private ScheduledExecutorService mTimer;
    private SQLiteOpenHelper dbHelper;
    /**
     * Allows at most one request in flight per queue. It is set by upload() and cleared on
     * success, on failure, or when no request was queued.
     */
    private final AtomicBoolean isUploading = new AtomicBoolean(false);

    public DBTStatisticsQueue(String tag, String dbName, String baseUrl, String actionUrl, String threadName) {
        this.tag = tag;
        this.dbName = dbName;
        this.curBaseUrl = baseUrl;
        this.actionUrl = actionUrl;
        this.threadName = threadName;
    }

    /**
     * 设置上下文、请求队列与执行上传的线程池，并启动定时上传（只启动一次）
     */
    public synchronized void start(Context ctx, RequestQueue queue, ExecutorService executorService) {
        // Keeps the application context so an Activity passed in is not retained; falls back to
        // ctx when getApplicationContext() returns null.
        Context appCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // The open helper was built with the old context; closing it makes getDb() reopen the same
        // file with the new one.
        if (context != appCtx && dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
        // Without this reset, a request lost with the old queue would leave isUploading true and
        // block every later upload.
        if (requestQueue != queue) {
            //旧队列的请求不会再回调
            isUploading.set(false);
        }
        this.context = appCtx;
        this.requestQueue = queue;
        this.executor = executorService;
        // The timer is created once per queue. With a fixed delay, the next run starts PERIOD ms
        // after exeTaskNow() returns, and that call only hands work off.
        if (mTimer == null) {
            mTimer = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(threadName));
            mTimer.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    exeTaskNow();
                }
            }, FIRST_DELAY, PERIOD, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 保存一条事件（在调用线程写库）；未 start 时使用 UserAppHelper.curApp()
     */
    public void add(JsonObject event) {
        // Exceptions are swallowed so event tracking never throws into the caller; the event is
        // lost if the insert fails.
        try {
            SQLiteDatabase db = getDb();
            if (db == null) {
                UserAppHelper.LogD(tag, "没有Context，丢弃事件：" + event);
                return;
            }
            ContentValues values = new ContentValues();
            values.put("data", event.toString());
            db.insert(TABLE, null, values);
        } catch (Exception e) {
            UserAppHelper.LogD(tag, "保存事件失败：" + e);
        }
    }

    /**
     * 立即在线程池中上传已保存的事件
     */
    public void exeTaskNow() {
        runTask(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        });
    }

    /**
     * Falls back to the timer thread when no executor is set, it is shut down, or it rejects the
     * task. The local copy keeps one executor for both check and call.
     */
    private void runTask(Runnable task) {
        ExecutorService ex = executor;
        try {
            if (ex != null && !ex.isShutdown()) {
                ex.execute(task);
                return;
            }
        } catch (RejectedExecutionException e) {
            UserAppHelper.LogD(tag, "线程池已关闭，改用定时线程");
        }
        ScheduledExecutorService timer = mTimer;
        if (timer != null) {
            timer.execute(task);
        } else {
            UserAppHelper.LogD(tag, "尚未初始化，暂不上传");
        }
    }

    private void upload() {
        RequestQueue queue = requestQueue;
        if (queue == null || context == null) {
            return;
        }
        // Claims the single upload slot; a concurrent trigger returns at once instead of waiting.
        if (!isUploading.compareAndSet(false, true)) {
            UserAppHelper.LogD(tag, "正在上传，跳过本次");
            return;
        }
        // Once queue.add() succeeds, the Volley callbacks own clearing isUploading; every other
        // exit, including an empty batch or an exception, clears it in finally.
        boolean requested = false;
        try {
            final List<String> ids = new ArrayList<>();
            JsonArray events = new JsonArray();
            readBatch(ids, events);
            if (ids.isEmpty()) {
                return;
            }
            JsonObject body = createRequestBean();
            body.add("events", events);
            final String json = body.toString();
            UserAppHelper.LogD(tag, "上传事件 " + ids.size() + " 条：" + json);

            StringRequest request = new StringRequest(Request.Method.POST, getFullUrl(actionUrl),
                    response -> runTask(new Runnable() {
                        @Override
                        public void run() {
                            onUploadSuccess(ids);
                        }
                    }),
                    error -> onUploadFailed(error)) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return getEncryptData(json);
                }
            };
            // One attempt with a 10 s timeout; a failed batch stays in the table and is retried on
            // the next trigger.
            request.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
            // The tag lets RequestQueue.cancelAll(tag) target only this queue's requests.
            request.setTag(tag);
            queue.add(request);
            requested = true;
        } catch (Exception e) {
            UserAppHelper.LogD(tag, "上传异常：" + e);
        } finally {
            if (!requested) {
                isUploading.set(false);
            }
        }
    }

    private void onUploadSuccess(List<String> ids) {
        boolean deleted = false;
        try {
            deleted = deleteEvents(ids);
            UserAppHelper.LogD(tag, "上传成功，删除事件 " + ids.size() + " 条");
        } catch (Exception e) {
            UserAppHelper.LogD(tag, "删除已上传事件失败：" + e);
        }
        // Cleared before the chained call so upload() can claim the slot again.
        isUploading.set(false);
        //整批上传成功，可能还有剩余事件
        if (deleted && ids.size() >= BATCH_SIZE) {
            upload();
        }
    }

    private void onUploadFailed(VolleyError error) {
        UserAppHelper.LogD(tag, "上传失败，事件保留待下次上传：" + error);
        isUploading.set(false);
    }

    /**
     * Reads up to BATCH_SIZE rows, oldest id first. Corrupt rows add an id but no event, so events
     * can be shorter than ids, or even empty.
     */
    private void readBatch(List<String> ids, JsonArray events) {
        SQLiteDatabase db = getDb();
        if (db == null) {
            return;
        }
        try (Cursor c = db.query(TABLE, new String[]{"id", "data"}, null, null, null, null, "id ASC",
                String.valueOf(BATCH_SIZE))) {
            while (c.moveToNext()) {
                String id = String.valueOf(c.getLong(0));
                try {
                    events.add(JsonParser.parseString(c.getString(1)));
                } catch (Exception e) {
                    UserAppHelper.LogD(tag, "事件数据损坏，删除：" + id);
                }
                //损坏的数据也随本批一起删除
                ids.add(id);
            }
        }
    }

    private boolean deleteEvents(List<String> ids) {
        SQLiteDatabase db = getDb();
        if (db == null || ids.isEmpty()) {
            return false;
        }
        // One placeholder per id; for example, 3 ids give "id IN (?,?,?)" with the ids bound as
        // strings.
        StringBuilder where = new StringBuilder("id IN (");
        for (int i = 0; i < ids.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        where.append(")");
        db.delete(TABLE, where.toString(), ids.toArray(new String[0]));
        // Reports true once the delete ran, even if some rows were already gone.
        return true;
    }

    /**
     * Synchronized so only one helper is created. Falls back to UserAppHelper.curApp() so events
     * added before start() are still stored.
     */
    private synchronized SQLiteDatabase getDb() {
        if (dbHelper == null) {
            Context ctx = context != null ? context : UserAppHelper.curApp();
            if (ctx == null) {
                return null;
            }
            // Schema version 1 with an empty onUpgrade; a schema change needs a version bump and
            // upgrade code here.
            dbHelper = new SQLiteOpenHelper(ctx, dbName, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // AUTOINCREMENT keeps SQLite from reusing ids after deletes, so ordering by id
                    // stays insertion order.
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return dbHelper.getWritableDatabase();
    }

    private JsonObject createRequestBean() {
        // Not null-checked here; this relies on upload() having returned early when context is
        // null.
        Context ctx = context;
        JsonObject requstBean = new JsonObject();
        requstBean.addProperty("_pkg", ctx.getPackageName());
        requstBean.addProperty("_app_version", UserAppHelper.getVersionName(ctx));
        requstBean.addProperty("_dbt_id", AppType.SDK.equals(UserAppHelper.getAppType())
                ? UnionIdUtils.getDbtId(ctx) : UserAppHelper.getUmengAppKey());
        requstBean.addProperty("_umeng_appkey", UnionIdUtils.getInstance().getUmengAppKey());
        requstBean.addProperty("_os_version", Build.VERSION.SDK_INT);
        requstBean.addProperty("_dev_model", Build.MODEL != null ? Build.MODEL : "UNKNOWN");
        requstBean.addProperty("_send_time", System.currentTimeMillis());
        return requstBean;
    }

    private Map<String, String> getEncryptData(String json) {
        Map<String, String> data = new HashMap<>();
        // sign is the MD5 of the plain json, not of ENCODE_DATA, so the server must decode before
        // checking it.
        data.put("ENCODE_DATA", EncryptUtil.DBT_EasyEncrypt(json));
        data.put("sign", EncryptUtil.getMD5String(json));
        return data;
    }

    private String getFullUrl(String url) {
        UserAppHelper.LogD(tag, "getFullUrl  curBaseUrl:" + curBaseUrl);
        return curBaseUrl + url;
    }
}
