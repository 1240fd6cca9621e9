/*
 * Base payment record: an order number and status codes 0, 1 and 2.
 */
package com.as.app.bean;

public class PayInfo {
    public static final int STATUS_CANCEL = 0; // 取消支付
    public static final int STATUS_SUCCESS = 1;// 支付成功
    public static final int STATUS_FAILED = 2; // 支付失败

    public String no; // 订单号
}
