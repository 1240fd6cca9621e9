package com.as.app.utils;

import android.content.Context;

import com.as.app.AsApp;
import com.as.app.R;
import com.as.app.bean.PayInfo;
import com.as.app.bean.WechatPayInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat pay through WeChat's open SDK: the prepaid order goes to the WeChat app, whose answer comes
 * back through wxapi.WXPayEntryActivity. Result codes as AlipayAdapter's: 1 paid, 0 cancelled,
 * 2 failed (also when WeChat is missing or refuses the request). One pay at a time: a new one
 * replaces the callback of one still waiting.
 */
public class WX {
    private static WX instance;
    private String appId;
    private WXPayCallback pending;

    public static synchronized WX getInstance() {
        if (instance == null)
            instance = new WX();
        return instance;
    }

    /** The app id of the last pay, which the result screen registers its handler with. */
    public synchronized String getAppId() {
        return appId;
    }

    public void newPay(WechatPayInfo info, WXPayCallback callback) {
        Context context = AsApp.getInstance();
        IWXAPI api = WXAPIFactory.createWXAPI(context, info.appid);
        api.registerApp(info.appid);
        if (!api.isWXAppInstalled()) {
            callback.callback(PayInfo.STATUS_FAILED, context.getString(R.string.wx_not_installed_tip));
            return;
        }
        PayReq req = new PayReq();
        req.appId = info.appid;
        req.partnerId = info.partnerid;
        req.prepayId = info.prepayid;
        req.nonceStr = info.noncestr;
        req.timeStamp = info.timestamp;
        req.packageValue = info.packagevalue;
        req.signType = info.signType;
        req.sign = info.paysign;
        synchronized (this) {
            appId = info.appid;
            pending = callback;
        }
        if (!api.sendReq(req)) {
            onPayResp(BaseResp.ErrCode.ERR_SENT_FAILED, context.getString(R.string.pay_failure_tip));
        }
    }

    /** WeChat's pay answer (BaseResp.errCode, errStr) for the waiting callback. */
    public void onPayResp(int errCode, String errStr) {
        WXPayCallback callback;
        synchronized (this) {
            callback = pending;
            pending = null;
        }
        if (callback == null)
            return;
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            callback.callback(PayInfo.STATUS_SUCCESS, null);
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.callback(PayInfo.STATUS_CANCEL, null);
        } else {
            callback.callback(PayInfo.STATUS_FAILED, errStr);
        }
    }

    public interface WXPayCallback {
        void callback(int stateCode, String desc);
    }
}
