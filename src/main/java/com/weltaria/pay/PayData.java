package com.weltaria.pay;

/**
 * 一条订单记录：本地订单号、平台订单号（支付成功后才有）、商品及价格
 */
public class PayData {
    public String orderNum;
    /**
     * Null until setPaid has stored the platform's order number.
     */
    public String pltOrderNum;
    public String productId;
    public String productDesc;
    public float productPrice;
}
