/*
 * Keeps the cached ad image in step with the ad version info. A positive ad id maps to a file
 * under the image loader's cache directory, and the image is downloaded there on the IO scheduler
 * if it is absent. The version info is stored in settings and on the app instance once the file is
 * in place. A missing or non-positive ad id records the info directly, with no file work.
 */
package com.as.app.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.as.app.AsApp;
import com.as.app.utils.FileCallback;
import com.as.app.config.SettingsConfig;
import com.as.app.bean.VersionInfo;
import com.as.app.http.AsHttpClient;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CacheUtils {

    /**
     * 判断广告版本信息是否变更，是否需要重新下载广告图片文件
     * @param info 广告版本信息
     */
    public static void checkIfNeedDownloadAdFile(final VersionInfo info) {
        // Info with no usable ad id is still saved, so a null or ad-less info replaces the
        // previous record.
        if (info == null || info.getAdid() <= 0) {
            SettingsConfig.setObjectForKey("KEY_DOWNLOADED_AD_INFO", info);
            AsApp.getInstance().setVersionInfo(info);
            return;
        }

        final File file = getAdFileForAdid(info);
        // Null means no cache directory was available, so nothing is downloaded or recorded.
        if (file == null) {
            return;
        }
        VersionInfo lastVersionInfo = AsApp.getInstance().getVersionInfo();
        if (!file.exists()) {

            AsHttpClient.getInstance().downloadFile(info.getAdurl(), file.getAbsolutePath())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<HttpURLConnection>() {
                        @Override
                        public void call(HttpURLConnection connection) {

                            // The stream and content length go to this callback, and only its
                            // onSuccess(File) override records the info. A failed download leaves
                            // the old record, and a later call with the same info downloads again
                            // while the file is absent.
                            FileCallback callback = new FileCallback(file.getAbsolutePath()) {
                                @Override
                                protected void onSuccess(File file) {
                                    SettingsConfig.setObjectForKey("KEY_DOWNLOADED_AD_INFO", info);
                                    AsApp.getInstance().setVersionInfo(info);
                                }

                                @Override
                                protected void onProgress(long max, int progress) {
                                }
                            };

                            try {
                                callback.onSuccess(connection.getInputStream(), connection.getContentLength());
                            } catch (IOException e) {
                                e.printStackTrace();
                                callback.onFailed(e);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        } else if (lastVersionInfo == null || !lastVersionInfo.equals(info)) {
            // The file is already present, so only the record is written, and only when the info
            // differs from the app's current one.
            SettingsConfig.setObjectForKey("KEY_DOWNLOADED_AD_INFO", info);
            AsApp.getInstance().setVersionInfo(info);
        }
    }

    public static File getAdFileForAdid(VersionInfo info) {
        File file = null;
        if (info != null) {
            // For an ad URL ending in banner.jpg with ad id 7 this yields jpg, giving
            // adcache/7.jpg; with no extension the file is named 7.
            String extension = MimeTypeMap.getFileExtensionFromUrl(info.getAdurl());
            if (!TextUtils.isEmpty(extension)) {
                extension = "." + extension;
            }

            File cacheDir = StorageUtils.getCacheDirectory(AsApp.getInstance());
            if (cacheDir != null) {
                File dir = new File(cacheDir.getAbsolutePath() + File.separator + "adcache");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file = new File(dir, info.getAdid() + extension);
            }
        }

        return file;
    }
}
