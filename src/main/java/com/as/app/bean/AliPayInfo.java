/*
 * Alipay payment data: PayInfo's order number plus one info string.
 */
package com.as.app.bean;

public class AliPayInfo extends PayInfo {
    public String info;

}
