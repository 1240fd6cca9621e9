package com.as.app.bean;

// 预支付返回的信息
public class WechatPayInfo extends PayInfo {
    public String noncestr; // 随机code
    public String timestamp; // 时间戳
    public String partnerid; // 商户身份标识
    public String prepayid; // 微信的预订单号
    public String packagevalue; // 扩展字段
    public String signType; // 签名算法
    public String paysign;// 签名

    public String appid; // 应用ID
}
