/*
 * Wraps the Alipay SDK. pay runs PayTask.payV2 on a new thread, off the caller's thread, and maps
 * the result status to the PayInfo success, cancel or failure codes for the caller's callback.
 * startAuthentic opens a URL with an ACTION_VIEW intent and shows a tip if no app can handle it.
 */
package com.as.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alipay.sdk.app.PayTask;
import com.as.app.R;
import com.as.app.bean.PayInfo;

import java.util.Map;

public class AlipayAdapter {
  public static void pay(final Activity activity, final String alipayPayload, final AlipayCallback callback) {
    Runnable payRunnable = new Runnable() {
      @Override
      public void run() {
        PayTask alipay = new PayTask(activity);
        Map<String, String> result = alipay.payV2(alipayPayload, true);

        final String resultStatus = result.get("resultStatus");
        // "9000" counts as success and "6001" as a user cancel. Every other status, including a
        // missing one, is reported as a failure with the SDK's memo text.
        if ("9000".equals(resultStatus)) {
          //"支付成功";
          callback.callback(PayInfo.STATUS_SUCCESS, null);
        } else if ("6001".equals(resultStatus)) {
          // 用户取消
          callback.callback(PayInfo.STATUS_CANCEL, null);
        } else {
          final String memo = result.get("memo");
          callback.callback(PayInfo.STATUS_FAILED, memo);

          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              ToastUtils.show(activity, activity.getString(R.string.pay_failure_tip) + "：" + memo);
            }
          });
        }
      }
    };

    Thread payThread = new Thread(payRunnable);
    payThread.start();
  }

  public static void startAuthentic(Context context, String url) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      ToastUtils.show(context, context.getString(R.string.no_alipay_tip));
    }
  }

  public interface AlipayCallback {
    void callback(int resultCode, String message);
  }
}
