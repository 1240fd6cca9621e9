/*
 * Downloads an update archive, shows its progress in a notification and installs it only when it
 * matches this app's package name and signing certificates. startDownloadFile hands the response
 * stream and length to a caller's FileCallback, showDownloadNotificationUI posts progress under
 * DOWNLOAD_NOTIFICATION_ID, and installApk removes that same notification whether the archive is
 * accepted or refused.
 */
package com.as.app.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.as.app.AsApp;
import com.as.app.http.AsHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashSet;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * <p>升级</p>
 */
public class UpdateUtils {
    /**
     * 下载文件通知ID
     */
    public static final int DOWNLOAD_NOTIFICATION_ID = 3;

    /**
     * download file from given url to store into a file on given filePath
     *
     * @param url      下载地址
     * @param filePath 存储的文件路径
     */
    public static void startDownloadFile(String url, String filePath, final FileCallback callback) {
        // Only subscribeOn is set, with no observeOn, so these callbacks are not moved to the main
        // thread and callback code should not touch views directly.
        AsHttpClient.getInstance().downloadFile(url, filePath)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<HttpURLConnection>() {
                    @Override
                    public void call(HttpURLConnection httpURLConnection) {
                        if (callback != null) {
                            try {
                                // getInputStream can throw for a failed response, which goes to
                                // onFailed instead. The stream is not closed here, so the callback
                                // owns it. The length can be -1 when the server does not send one.
                                callback.onSuccess(httpURLConnection.getInputStream(), httpURLConnection
                                        .getContentLength());
                            } catch (IOException e) {
                                e.printStackTrace();
                                callback.onFailed(e);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback != null) {
                            // With a null callback, both success and failure are dropped silently.
                            callback.onFailed(throwable);
                        }
                    }
                });
    }

    /**
     * 更新下载通知UI
     */
    public static void showDownloadNotificationUI(int progress) {
        Context context = AsApp.getInstance();
        StringBuffer contentText = new StringBuffer().append(progress + "%");
        // FLAG_CANCEL_CURRENT cancels the PendingIntent built by the previous progress call and
        // replaces it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        NotificationCompat.Builder ntfBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setTicker("正在更新" + progress + "%")
                .setContentTitle("至善")
                .setContentIntent(contentIntent);
        ntfBuilder.setContentText(contentText);
        // Progress is treated as a percent of 100: a value of 42 shows a determinate bar at 42 and
        // the text "42%".
        ntfBuilder.setProgress(100, progress, false);
        // Reusing one id updates the same notification on every call instead of stacking new ones.
        // It also lets installApk cancel it.
        notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, ntfBuilder.build());
    }

    /**
     * 安装最新的版本；与本应用包名、签名不一致的安装包不安装
     */
    public static void installApk(String apkPath) {
        // The archive is checked before the installer is launched. On a mismatch the user gets a
        // toast and the progress notification is removed.
        if (!isSignedLikeThisApp(apkPath)) {
            ToastUtils.show(AsApp.getInstance(), "更新包校验失败！");
            ((NotificationManager) AsApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(DOWNLOAD_NOTIFICATION_ID);
            return;
        }
        Uri uri = Uri.parse("file://" + apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The intent is started from the application context rather than an activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AsApp.getInstance().startActivity(intent);
        NotificationManager notificationManager = (NotificationManager) AsApp.getInstance().getSystemService
                (Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(DOWNLOAD_NOTIFICATION_ID);
    }


    /** Whether the archive at apkPath is this app's package, signed with this app's certificates. */
    public static boolean isSignedLikeThisApp(String apkPath) {
        PackageManager pm = AsApp.getInstance().getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        try {
            PackageInfo own = pm.getPackageInfo(AsApp.getInstance().getPackageName(), PackageManager.GET_SIGNATURES);
            // Certificates are compared as sets, so their order does not matter. Because own must
            // hold at least one certificate, two empty sets can never match. An archive that
            // cannot be parsed gives a null archive and returns false.
            return archive != null && archive.signatures != null && own.signatures != null && own.signatures.length > 0
                    && own.packageName.equals(archive.packageName)
                    && new HashSet<>(Arrays.asList(own.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getVersionName() {
        // This fallback is returned when there is no PackageManager or the lookup fails.
        String versionName = "0.0";
        PackageManager pm = AsApp.getInstance().getPackageManager();
        if (pm != null) {
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(AsApp.getInstance().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (pi != null) {
                versionName = pi.versionName;
            }
        }
        return versionName;
    }
}
