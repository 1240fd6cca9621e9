/*
 * Receives the intent WeChat sends back after a pay request and lets the open SDK decode it. Only
 * a pay response is forwarded, as result code and message, to the WX singleton, and the screen
 * closes in every case.
 */
package com.as.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.as.app.utils.WX;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen WeChat opens with its pay answer (the open SDK calls <package>.wxapi.WXPayEntryActivity):
 * hands the answer to WX and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the app id WX stored when the pay began; it is null if no pay has started in this
        // process.
        api = WXAPIFactory.createWXAPI(this, WX.getInstance().getAppId());
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so getIntent() returns the latest answer when the activity is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // An intent the SDK cannot handle closes the screen at once.
        if (!api.handleIntent(intent, this))
            finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WX.getInstance().onPayResp(resp.errCode, resp.errStr);
        }
        finish();
    }
}
