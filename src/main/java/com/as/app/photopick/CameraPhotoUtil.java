package com.as.app.photopick;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.as.app.AsApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where a camera shot or a crop is written.
 */
public class CameraPhotoUtil {

    /**
     * A file:// Uri for a new JPEG, e.g. .../Pictures/IMG_20240101_120000_123.jpg, in the app's
     * external pictures folder (its files folder when there is no external storage). The file is
     * not created: the camera or the crop writes it.
     */
    public static Uri getOutputMediaFileUri() {
        Context context = AsApp.getInstance();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return Uri.fromFile(new File(dir, "IMG_" + timeStamp + ".jpg"));
    }
}
