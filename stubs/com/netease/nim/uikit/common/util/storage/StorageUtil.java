// Stands in for the NetEase IM UI kit's storage paths (com.netease.nim.uikit.common.util.storage.StorageUtil):
// the folder for images: the app's external files once the kit has a context, else one on the
// external storage.
package com.netease.nim.uikit.common.util.storage;

import android.content.Context;
import android.os.Environment;

import com.netease.nim.uikit.NimUIKit;

import java.io.File;

public class StorageUtil {
    public static String getSystemImagePath() {
        Context context = NimUIKit.getContext();
        File dir = context != null ? context.getExternalFilesDir("image") : null;
        if (dir == null) dir = new File(Environment.getExternalStorageDirectory(), "nim/image");
        return dir.getAbsolutePath() + File.separator;
    }
}
