package com.as.app.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class UIUtils {

    /** Width (x) and height (y) of the screen in pixels. */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
