/*
 * Stand-in for the billing platform, which cannot be had here: each order is stored and handed to
 * the platform, which refuses it as unpaid. Only a test's own call to setPaymentMade(true) makes
 * the platform report the order paid, with a platform order number of its own.
 */
package com.weltaria.stubs;

import com.weltaria.common.utils.DBTLogger;
import com.weltaria.pay.PayComCallback;
import com.weltaria.pay.PayData;
import com.weltaria.pay.PayManagerCom;
import com.weltaria.pay.PaySqliteHelper;

import java.util.UUID;

public class PayManagerStub extends PayManagerCom {
    private static volatile boolean paymentMade = false;

    public static void setPaymentMade(boolean made) {
        paymentMade = made;
    }

    @Override
    public void newOrderInfo(String skuId, String ext, PayComCallback<String> callback) {
        super.newOrderInfo(skuId, ext, callback);
        String orderNum = UUID.randomUUID().toString();
        PayData payData = new PayData();
        payData.orderNum = orderNum;
        payData.pltOrderNum = "";
        payData.productId = skuId;
        payData.productDesc = ext;
        PaySqliteHelper.getInstance(mContext).insertPayData(payData);
        callback.result(orderNum);
        buyProduct(skuId, orderNum);
    }

    @Override
    public void buyProduct(String skuId, String orderNum) {
        super.buyProduct(skuId, orderNum);
        if (paymentMade) {
            platSucceed(orderNum, "plt-" + UUID.randomUUID());
        } else {
            DBTLogger.PublicLogD("DBT-BillingStub", "order " + orderNum + " not paid");
            payFailed(orderNum, "not paid");
        }
    }
}
