package com.weltaria.pay;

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
 * 订单库：下单时写入，平台支付成功时记下平台订单号，游戏确认发货后标记完成。
 * 已支付未发货的订单即掉单，由 getFailedOrders 读出以便补发。
 */
public class PaySqliteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "dbt_pay.db";
    private static final String TABLE = "pay_order";
    /** 订单状态：已下单、平台已支付、游戏已发货 */
    private static final int STATE_NEW = 0;
    private static final int STATE_PAID = 1;
    private static final int STATE_DELIVERED = 2;

    private static PaySqliteHelper instance;

    private PaySqliteHelper(Context context) {
        // Schema version 1. Raising it runs onUpgrade, which leaves the table as it is.
        super(context, DB_NAME, null, 1);
    }

    public static synchronized PaySqliteHelper getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from holding an Activity. The
            // first caller's context serves the whole process.
            instance = new PaySqliteHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (orderNum TEXT PRIMARY KEY, pltOrderNum TEXT, productId TEXT,"
                + " productDesc TEXT, productPrice REAL, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertPayData(PayData payData) {
        ContentValues values = new ContentValues();
        values.put("orderNum", payData.orderNum);
        values.put("pltOrderNum", payData.pltOrderNum);
        values.put("productId", payData.productId);
        values.put("productDesc", payData.productDesc);
        values.put("productPrice", payData.productPrice);
        values.put("state", STATE_NEW);
        // Inserting an existing orderNum replaces the whole row and resets it to the new state, so
        // any pltOrderNum and paid mark are lost.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 平台支付成功：记下平台订单号
     */
    public void setPaid(String orderNum, String pltOrderNum) {
        ContentValues values = new ContentValues();
        values.put("pltOrderNum", pltOrderNum);
        values.put("state", STATE_PAID);
        // Only rows still in the new state are updated. An unknown order, or one already paid or
        // delivered, stays unchanged, and no error is raised.
        getWritableDatabase().update(TABLE, values, "orderNum = ? AND state = ?",
                new String[]{orderNum, String.valueOf(STATE_NEW)});
    }

    /**
     * 游戏确认已发货；只对已支付的订单生效
     */
    public void setDelivered(String orderNum) {
        ContentValues values = new ContentValues();
        values.put("state", STATE_DELIVERED);
        // A new or unknown order is never marked, so delivery cannot skip payment; marking the
        // same order twice changes nothing more.
        getWritableDatabase().update(TABLE, values, "orderNum = ? AND state = ?",
                new String[]{orderNum, String.valueOf(STATE_PAID)});
    }

    /**
     * 已支付未发货的订单，每条为 orderNum、pltOrderNum、productId、productDesc、productPrice
     */
    public List<Map<String, String>> getFailedOrders() {
        List<Map<String, String>> orders = new ArrayList<>();
        // The cursor is closed even if getColumnIndexOrThrow throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, "state = ?",
                new String[]{String.valueOf(STATE_PAID)}, null, null, null)) {
            while (cursor.moveToNext()) {
                Map<String, String> order = new HashMap<>();
                for (String column : new String[]{"orderNum", "pltOrderNum", "productId", "productDesc", "productPrice"}) {
                    // Every column comes back as text, and pltOrderNum can be null. productPrice
                    // is read from a REAL column, so 6 comes back as "6.0".
                    order.put(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
                }
                orders.add(order);
            }
        }
        return orders;
    }

    /**
     * 一条订单，不存在时为 null
     */
    public PayData getPayData(String orderNum) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, "orderNum = ?",
                new String[]{orderNum}, null, null, null)) {
            // orderNum is the primary key, so at most one row matches.
            if (!cursor.moveToFirst()) {
                return null;
            }
            PayData payData = new PayData();
            payData.orderNum = orderNum;
            payData.pltOrderNum = cursor.getString(cursor.getColumnIndexOrThrow("pltOrderNum"));
            payData.productId = cursor.getString(cursor.getColumnIndexOrThrow("productId"));
            payData.productDesc = cursor.getString(cursor.getColumnIndexOrThrow("productDesc"));
            // The price was stored from a float into a REAL column and is read back as a float.
            payData.productPrice = cursor.getFloat(cursor.getColumnIndexOrThrow("productPrice"));
            return payData;
        }
    }
}
