/*
 * Supports app self-update. It streams a download to a caller's FileCallback on the IO scheduler
 * and shows the download percentage as a status bar notification. It installs the downloaded APK
 * after a signature check and reads the installed version name. The notification id is shared, so
 * each progress call replaces the last notification, and installation or its rejection removes it.
 */
package com.as.app.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.as.app.AsApp;
import com.as.app.utils.FileCallback;
import com.as.app.utils.ToastUtils;
import com.as.app.http.AsHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpdateUtils {


    /**
     * Shared by showDownloadNotificationUI and installApk, so progress updates replace one
     * notification and the install step cancels it.
     */
    public static final int DOWNLOAD_NOTIFICATION_ID = 3;


    public static void startDownloadFile(String url, final String filePath, final FileCallback callback) {
        AsHttpClient.getInstance().downloadFile(url, filePath)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<HttpURLConnection>() {
                    @Override
                    public void call(HttpURLConnection connection) {
                        // With a null callback the connection's stream is never read.
                        if(callback != null){
                            try {
                                // getInputStream can throw, for example on an HTTP error status,
                                // and that is reported through onFailed rather than through the
                                // subscription's error action.
                                callback.onSuccess(connection.getInputStream(), connection.getContentLength());
                            } catch (IOException e) {
                                e.printStackTrace();
                                callback.onFailed(e);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if(callback != null){
                            // Errors raised by the download observable itself reach the callback
                            // here.
                            callback.onFailed(throwable);
                        }
                    }
                });
    }


    /**
     * 显示状态栏下载进度通知
     */
    public static void showDownloadNotificationUI(int percent) {
        Context context = AsApp.getInstance();
        StringBuffer sBuffer = new StringBuffer();
        // For percent 42 the content text is 42%, the ticker is 正在更新42% and the bar shows 42 of
        // 100; values outside 0 to 100 are not clamped.
        sBuffer.append(percent);
        sBuffer.append("%");
        String contentInfo = sBuffer.toString();

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder ntfBuilder
                = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setTicker("正在更新" + percent + "%")
                .setContentTitle("至善")
                .setContentIntent(pendingIntent);
        ntfBuilder.setContentText(contentInfo);
        ntfBuilder.setProgress(100, percent,false);
        notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, ntfBuilder.build());
    }

    /**
     * 安装下载完成的APK并取消下载通知；与本应用包名、签名不一致的安装包不安装
     */
    public static void installApk(String filePath) {
        // When the check fails nothing is installed: the user gets a toast and the progress
        // notification is cancelled.
        if (!com.as.app.utils.UpdateUtils.isSignedLikeThisApp(filePath)) {
            ToastUtils.show(AsApp.getInstance(), "更新包校验失败！");
            ((NotificationManager) AsApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(DOWNLOAD_NOTIFICATION_ID);
            return;
        }
        Uri uri = Uri.parse("file://" + filePath);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Starting an activity from the application context rather than from an Activity requires
        // NEW_TASK.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AsApp.getInstance().startActivity(installIntent);
        ((NotificationManager) AsApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(DOWNLOAD_NOTIFICATION_ID);
    }

    public static String getVersionName(){
        PackageManager packageManager = AsApp.getInstance().getPackageManager();
        if (packageManager != null) {
            try {
                return packageManager.getPackageInfo(AsApp.getInstance().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Fallback when the package manager is unavailable or the app's own package is not found.
        return "0.0";
    }
}
