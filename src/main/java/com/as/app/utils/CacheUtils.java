/*
 * Keeps the advertisement file named by a VersionInfo in the image loader's cache directory and
 * records that info once the file is there. checkIfNeedDownloadAdFile asks getAdFileForAdid for
 * the target path and downloads on an io thread when the file is missing. It stores the info both
 * in AsUserStorage under KEY_DOWNLOADED_AD_INFO and on AsApp.
 */
package com.as.app.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.as.app.AsApp;
import com.as.app.bean.VersionInfo;
import com.as.app.http.AsHttpClient;
import com.as.app.storage.AsUserStorage;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CacheUtils {
  // 广告文件不存在时先下载，之后再保存版本信息
  public static void checkIfNeedDownloadAdFile(final VersionInfo versionInfo) {
    // With no info, or an ad id of zero or less, there is nothing to download, so the info
    // (possibly null) is stored at once and replaces any earlier ad.
    if (versionInfo == null || versionInfo.getAdid() <= 0) {
      AsUserStorage.getInstance()
          .setObjectForKey("KEY_DOWNLOADED_AD_INFO", versionInfo);
      AsApp.getInstance().setVersionInfo(versionInfo);
      return;
    }

    final File file = getAdFileForAdid(versionInfo);

    // A null file means no cache directory was available, and then nothing is stored at all.
    if (file != null) {
      if (!file.exists()) {
        AsHttpClient.getInstance().downloadFile(versionInfo.getAdurl(), file.getAbsolutePath())
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<HttpURLConnection>() {
              @Override
              public void call(HttpURLConnection httpURLConnection) {
                FileCallback callback = new FileCallback(file.getAbsolutePath()) {
                  @Override
                  protected void onSuccess(File file) {
                    // The info is recorded only when FileCallback reports the file, so a failed
                    // download does not record it.
                    AsUserStorage.getInstance()
                        .setObjectForKey("KEY_DOWNLOADED_AD_INFO", versionInfo);
                    AsApp.getInstance().setVersionInfo(versionInfo);
                  }

                  @Override
                  protected void onProgress(long maxLength, int progress) {

                  }
                };

                try {
                  // getContentLength is -1 when the server sends no length, and FileCallback gets
                  // that value as it is.
                  callback.onSuccess(httpURLConnection.getInputStream(), httpURLConnection.getContentLength());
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
      } else {
        AsApp.getInstance().setVersionInfo(versionInfo);
        AsUserStorage.getInstance()
            .setObjectForKey("KEY_DOWNLOADED_AD_INFO", versionInfo);
      }
    }
  }

  public static File getAdFileForAdid(VersionInfo versionInfo) {
    File file = null;

    if (versionInfo != null) {
      String extension = MimeTypeMap.getFileExtensionFromUrl(versionInfo.getAdurl());
      if (!TextUtils.isEmpty(extension)) {
        // The dot is added only when an extension was found. For example, a URL ending in "x.mp4"
        // gives "<adid>.mp4", while a URL with no extension gives just the id.
        extension = "." + extension;
      }

      File cacheDir = StorageUtils.getCacheDirectory(AsApp.getInstance());
      if (cacheDir != null) {
        File cacheFileDir = new File(cacheDir.getAbsolutePath() + File.separator + "adcache");

        if (!cacheFileDir.exists()) {
          cacheFileDir.mkdirs();
        }

        file = new File(cacheFileDir, versionInfo.getAdid() + extension);
      }
    }

    return file;
  }
}
