package com.weltaria.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.pay.PayComCallback;
import com.weltaria.pay.PayManagerCom;
import com.weltaria.pay.PaySqliteHelper;

/**
 * 游戏侧的支付入口：把下单交给注册的支付平台实现（DBTClient 中的 PayManagerCom），
 * 发货确认与掉单查询读写订单库。平台退出与休闲专题只有对应渠道的平台提供。
 */
public class PayManagerTemplate {
    private static final String TAG = "DBT-PayManagerTemplate";
    private static PayManagerTemplate instance;

    /**
     * Created lazily. The instance holds no state of its own, and every call goes to the
     * registered PayManagerCom.
     */
    public static PayManagerTemplate getInstance() {
        if (instance == null) {
            instance = new PayManagerTemplate();
        }
        return instance;
    }

    /**
     * Looked up on each call rather than cached, so it follows the PayManagerCom registered at
     * call time.
     */
    private static PayManagerCom payManager() {
        return DBTClient.getManager(PayManagerCom.class);
    }

    public void setContext(Context context) {
        payManager().setContext(context);
    }

    /**
     * 支付平台是否提供退出游戏的窗口
     */
    public boolean supportExit() {
        // Always false here. Callers use their own exit flow, and exit only logs.
        return false;
    }

    public void exit(Activity act) {
        DBTLogger.LogD(TAG, "exit");
    }

    public void jumpLeisureSubject() {
        DBTLogger.LogD(TAG, "jumpLeisureSubject: 无休闲专题");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DBTLogger.LogD(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
    }

    /**
     * 游戏下单：新订单号经 startNewOrderCallback 返回，支付结果经 platSucceedCallback 或 payFailedCallback
     */
    public static void newOrderInfoByGameStatic(String productId, String extraInfo, final PayManagerCom.NewOrderInfoCallback callback) {
        PayManagerCom manager = payManager();
        // The callback is handed to the manager before the order is placed, so results for this
        // order can reach it.
        manager.setNewOrderInfoCallback(callback);
        manager.newOrderInfo(productId, extraInfo, new PayComCallback<String>() {
            @Override
            public void result(String orderNum) {
                // Only the new order number passes through here; the payment outcome reaches the
                // callback through the manager.
                callback.startNewOrderCallback(orderNum);
            }
        });
    }

    /**
     * 游戏确认订单已发货，之后不再作为掉单返回
     */
    public static void buySuccessCallBackFormUserStatic(String orderNum) {
        DBTLogger.LogD(TAG, "buySuccessCallBackFormUser orderNum:" + orderNum);
        // Reads the database through UserAppHelper.curApp(), so initUserApp must have published
        // the Application first.
        PaySqliteHelper.getInstance(UserAppHelper.curApp()).setDelivered(orderNum);
    }

    /**
     * 已支付未发货的订单（掉单）
     */
    public static void getFailedOrdersByPlatStatic(PayManagerCom.GetFailedOrdersByPlatCallback callback) {
        callback.getFailedOrdersByPlatCallback(PaySqliteHelper.getInstance(UserAppHelper.curApp()).getFailedOrders());
    }
}
