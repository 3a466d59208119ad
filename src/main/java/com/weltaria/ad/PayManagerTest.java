/*
 * Pay manager that completes every order locally: newOrderInfo creates a random order number,
 * hands it to the caller, records the purchase through the base class and the local payment
 * database, then reports platform success at once. No restore is needed, and subscription queries
 * answer with fixed values.
 */
package com.weltaria.ad;

import com.weltaria.common.utils.DBTLogger;
import com.weltaria.pay.PayComCallback;
import com.weltaria.pay.PayData;
import com.weltaria.pay.PayManagerCom;
import com.weltaria.pay.PaySqliteHelper;

import java.util.UUID;

/**
 * 支付管理测试实现，直接模拟下单成功
 *
 */
public class PayManagerTest extends PayManagerCom {
    private static PayManagerTest instance;

    private PayManagerTest() {
        DBTLogger.LogD("DBT-PayManager", "PayManager初始化");
    }

    public static PayManagerTest getInstance() {
        if (instance == null) {
            instance = new PayManagerTest();
        }
        return instance;
    }

    @Override
    public void newOrderInfo(String skuId, String ext, PayComCallback<String> callback) {
        DBTLogger.LogD("DBT-PayManager", "newOrderInfo，产品skuId :" + skuId + " 附加信息ext:" + ext);
        super.newOrderInfo(skuId, ext, callback);
        // A random UUID string is the order number; the same value is later passed as both
        // arguments to platSucceed.
        String orderNum = UUID.randomUUID().toString();
        callback.result(orderNum);
        super.buyProduct(skuId, orderNum);
        PayData payData = new PayData();
        payData.orderNum = orderNum;
        payData.pltOrderNum = "";
        payData.productId = skuId;
        payData.productDesc = ext;
        // Every stored record carries this fixed price, whatever the skuId.
        payData.productPrice = 9.9f;
        PaySqliteHelper.getInstance(mContext).insertPayData(payData);
        platSucceed(orderNum, orderNum);
    }

    @Override
    public boolean isNeedRestore() {
        return false;
    }

    @Override
    public void getSubscriptionResult(String skuId, String sliveId, SubscriptionResultCallback callback) {
        super.getSubscriptionResult(skuId,sliveId, callback);
        // Replies at once with fixed values; only skuId comes from the caller.
        callback.getSubscriptionResultCallBack(skuId,"123456",0,"");
    }
}
