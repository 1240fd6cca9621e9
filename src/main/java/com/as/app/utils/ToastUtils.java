package com.as.app.utils;

import android.content.Context;
import android.widget.Toast;

/** Short toasts from a text or a string resource; callable from any thread. */
public class ToastUtils {

    public static void show(final Context context, final CharSequence text) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(Context context, int resId) {
        show(context, context.getText(resId));
    }
}
