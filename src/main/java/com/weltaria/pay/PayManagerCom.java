package com.weltaria.pay;

import android.content.Context;

import com.google.gson.Gson;
import com.weltaria.common.utils.DBTLogger;

import java.util.List;
import java.util.Map;

/**
 * 支付平台接入的基类。子类向平台下单（newOrderInfo、buyProduct），平台的结果经 platSucceed 或
 * payFailed 记入订单库并回调游戏的 NewOrderInfoCallback。
 */
public class PayManagerCom {
    protected static final String TAG = "DBT-PayManager";

    /** 支付所在的页面，由 PayManagerTemplate.setContext 设置 */
    protected Context mContext;

    /**
     * One callback serves every order; setting a new one replaces the previous one.
     */
    private NewOrderInfoCallback mNewOrderInfoCallback;

    protected PayManagerCom() {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * 当前订单的结果回调给谁（游戏下单时设置）
     */
    public void setNewOrderInfoCallback(NewOrderInfoCallback callback) {
        mNewOrderInfoCallback = callback;
    }

    /**
     * 为商品 skuId 下新订单，订单号经 callback 返回。子类完成下单后调用 buyProduct 发起支付。
     */
    public void newOrderInfo(String skuId, String ext, PayComCallback<String> callback) {
        // This base class only logs and never invokes callback, so a subclass must deliver the
        // order number itself.
        DBTLogger.LogD(TAG, "newOrderInfo skuId:" + skuId + " ext:" + ext);
    }

    /**
     * 向平台发起订单 orderNum 的支付
     */
    public void buyProduct(String skuId, String orderNum) {
        DBTLogger.LogD(TAG, "buyProduct skuId:" + skuId + " orderNum:" + orderNum);
    }

    /**
     * 平台支付成功：记下平台订单号，回调游戏
     */
    public void platSucceed(String orderNum, String pltOrderNum) {
        DBTLogger.LogD(TAG, "platSucceed orderNum:" + orderNum + " pltOrderNum:" + pltOrderNum);
        PaySqliteHelper helper = PaySqliteHelper.getInstance(mContext);
        // Only an order still in the new state becomes paid, so a repeated success keeps the first
        // pltOrderNum.
        helper.setPaid(orderNum, pltOrderNum);
        // With no callback set, the order is still stored as paid, so getFailedOrders can return
        // it for redelivery.
        if (mNewOrderInfoCallback != null) {
            // The JSON is the stored row read after the update; for an order that was never
            // inserted, Gson writes "null".
            mNewOrderInfoCallback.platSucceedCallback(orderNum, new Gson().toJson(helper.getPayData(orderNum)));
        }
    }

    /**
     * 平台支付失败或被拒绝：订单保持未支付，回调游戏
     */
    public void payFailed(String orderNum, String errorMsg) {
        DBTLogger.LogD(TAG, "payFailed orderNum:" + orderNum + " errorMsg:" + errorMsg);
        // The database is not touched: the order stays new and is not listed among dropped orders.
        if (mNewOrderInfoCallback != null) {
            mNewOrderInfoCallback.payFailedCallback(orderNum, errorMsg);
        }
    }

    /**
     * 平台是否需要恢复购买
     */
    public boolean isNeedRestore() {
        // Base platforms need no restore; a subclass returns true to ask for one.
        return false;
    }

    public void getSubscriptionResult(String skuId, String sliveId, SubscriptionResultCallback callback) {
        DBTLogger.LogD(TAG, "getSubscriptionResult skuId:" + skuId + " sliveId:" + sliveId);
    }

    public interface NewOrderInfoCallback {
        void startNewOrderCallback(String orderId);

        void platSucceedCallback(String orderId, String json);

        void payFailedCallback(String orderId, String errorMsg);
    }

    public interface GetFailedOrdersByPlatCallback {
        void getFailedOrdersByPlatCallback(List<Map<String, String>> messages);
    }

    public interface SubscriptionResultCallback {
        void getSubscriptionResultCallBack(String skuId, String orderId, int code, String msg);
    }
}
