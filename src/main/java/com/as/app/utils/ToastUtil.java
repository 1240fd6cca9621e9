package com.as.app.utils;

import android.content.Context;
import android.widget.Toast;

/** A short toast; callable from any thread (it is shown on the main thread). */
public class ToastUtil {

    public static void showShortToast(final Context context, final String message) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
