package com.weltaria.pay;

/**
 * 支付层的单值回调（如新订单号）
 */
public interface PayComCallback<T> {
    /**
     * Receives the single result value, such as the order number handed back by newOrderInfo.
     */
    void result(T t);
}
