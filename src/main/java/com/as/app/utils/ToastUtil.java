package com.as.app.utils;

import android.content.Context;

/** A short toast; callable from any thread (it is shown on the main thread). */
public class ToastUtil {

    public static void showShortToast(Context context, String message) {
        ToastUtils.show(context, message);
    }
}
