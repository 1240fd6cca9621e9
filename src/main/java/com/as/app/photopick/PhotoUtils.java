package com.as.app.photopick;

import android.content.Context;
import android.net.Uri;

import com.as.app.utils.AppUtils;

public class PhotoUtils {

    /** The local file path of a picked or written image; see AppUtils.getPath. */
    public static String getPath(Context context, Uri uri) {
        return AppUtils.getPath(context, uri);
    }
}
