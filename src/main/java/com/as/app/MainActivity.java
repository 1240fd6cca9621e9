/*
 * Main screen: a WebViewFragment that shows a locally cached HTML file. onCreate first opens any
 * ad link passed in the launch intent, then builds the fragment (or reuses it), then calls
 * checkUpdate. checkUpdate asks the server for a VersionInfo and acts on it in one place. It
 * refreshes the IM credentials, offers an optional or forced app update, checks the ad file, and
 * may download a resource zip. When that zip is unpacked into the cache, the fragment reloads the
 * same cached page. Both kinds of download go through UpdateUtils, which drives a progress
 * notification that is cancelled on failure.
 */
package com.as.app;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.as.app.activity.BaseActivity;
import com.as.app.activity.OtherWebActivity;
import com.as.app.bean.IMInfo;
import com.as.app.bean.VersionInfo;
import com.as.app.fragments.WebViewFragment;
import com.as.app.http.AsHttpClient;
import com.as.app.rxandroid.CommonSubscriber;
import com.as.app.storage.AsStorage;
import com.as.app.storage.AsUserStorage;
import com.as.app.utils.AppUtils;
import com.as.app.utils.CacheUtils;
import com.as.app.utils.FileCallback;
import com.as.app.utils.NetworkUtils;
import com.as.app.utils.ToastUtil;
import com.as.app.utils.UpdateUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressWarnings("FieldCanBeLocal")
public class MainActivity extends BaseActivity {

    /**
     * Values compared with VersionInfo.getFlag(); in checkUpdate any non-zero flag other than 2 is
     * treated as an optional update.
     */
    public static final int STATUS_NOT_UPDATE = 0;
    public static final int STATUS_OPTION_UPDATE = 1;
    public static final int STATUS_MUST_UPDATE = 2;
    /**
     * Intent extra holding an ad link; when it is absent the value read in onCreate is null and
     * openAdURL does nothing.
     */
    public static final String EXTRA_ENTER_URL = "extra_ad_link";

    /**
     * Reloaded with the cached page after a resource update finishes.
     */
    public WebViewFragment mWebViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String adlink = getIntent().getStringExtra(EXTRA_ENTER_URL);

        // Called before the fragment is added, so the ad screen is started on top of this
        // activity.
        openAdURL(adlink);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        String path = AppUtils.getCacheHtml();
        String url = ImageDownloader.Scheme.FILE.wrap(path);

        // After a configuration change the fragment manager already holds the fragment under this
        // tag, so a new one is created and added only when the lookup fails; this avoids stacking
        // two copies.
        mWebViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getName());
        if (mWebViewFragment == null) {
            mWebViewFragment = WebViewFragment.newInstance(url, true);
            addFragment(R.id.view_container, mWebViewFragment, WebViewFragment.class.getName());
        }

        hideToolbar();

        checkUpdate();
    }


    /**
     * With version info loaded and adopen equal to 0, the link goes to any app that handles
     * ACTION_VIEW. With no version info, or adopen non-zero, it opens inside OtherWebActivity.
     * Null or empty links are skipped.
     */
    private void openAdURL(String adlink) {
        if (!TextUtils.isEmpty(adlink)) {

            if (AsApp.getInstance().getVersionInfo() != null
                    && AsApp.getInstance().getVersionInfo().getAdopen() == 0) {
                Uri uri = Uri.parse(adlink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {// 没有应用能打开该链接（如缺少scheme）
                    e.printStackTrace();
                }
            } else {
                startActivity(OtherWebActivity.getStartIntent(MainActivity.this
                        , adlink, null));
            }
        }
    }

    /**
     * Sends the channel, the app version name, the downloaded resource version and the fixed type
     * "1". The request runs on the io scheduler and the result arrives on the main thread, so
     * onNext can show dialogs and touch the fragment.
     */
    private void checkUpdate() {
        String channel = AppUtils.getChannel();
        String vsn = AppUtils.getVersionName();
        String zyvsn = AppUtils.getDownloadResourceVsn();
        String zytype = "1";
        AsHttpClient.getInstance().getVersionInfo(channel, vsn, zyvsn, zytype)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<VersionInfo>() {
                    @Override
                    public void onNext(VersionInfo info) {
                        super.onNext(info);

                        IMInfo imInfo = AsApp.getInstance().getCurrentImInfo();
                        // With no current IM info, a blank one is used, so both credential checks
                        // below count as changes.
                        if (imInfo == null) imInfo = new IMInfo();
                        boolean isNeedReInit = false;
                        // A null local key always counts as a change, even when the server value
                        // is also null. For example, local null and server "k" store "k" and ask
                        // for a re-init.
                        if (imInfo.getAppkey() == null
                                || !imInfo.getAppkey().equals(info.getYxappkey())) {
                            imInfo.setAppkey(info.getYxappkey());
                            isNeedReInit = true;
                        }

                        if (imInfo.getAppsecret() == null
                                || !imInfo.getAppsecret().equals(info.getYxappsecret())) {
                            imInfo.setAppsecret(info.getYxappsecret());
                            isNeedReInit = true;
                        }

                        // The IM config is re-initialised and saved under "KEY_IM_SECRET_INFO"
                        // only when the key or the secret changed.
                        if (isNeedReInit) {
                            AsApp.getInstance().initIMConfig(imInfo);
                            AsStorage.getInstance().setObjectForKey("KEY_IM_SECRET_INFO", imInfo);
                        }

                        // Flag 1 prompts "是否更新？" and flag 2 prompts the forced message. No dialog
                        // appears when the download URL is empty.
                        if (info.getFlag() != STATUS_NOT_UPDATE) {
                            String updateMsg = "是否更新？";
                            if (info.getFlag() == STATUS_MUST_UPDATE) updateMsg = "必须强制更新才能使用？";
                            if (!TextUtils.isEmpty(info.getUrl())) {
                                showAppUpdate(info.getFlag() == STATUS_MUST_UPDATE, updateMsg, info.getUrl());
                            }
                        }
                        // Runs for every reply, whatever the update flag says.
                        CacheUtils.checkIfNeedDownloadAdFile(info);
                        // The resource package is fetched only when zyflag is positive and zyurl
                        // is non-empty.
                        if (info.getZyflag() > 0) {
                            if (!TextUtils.isEmpty(info.getZyurl())) {
                                startUpdateAppResource(info.getZyurl(), info);
                            }
                        }
                    }
                });
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap. In forced mode the positive button
     * shows a fresh dialog before it starts the download, so the prompt stays on screen. The
     * negative button ("退出") then finishes the activity. In optional mode both buttons just
     * dismiss, and the positive one also starts the download.
     */
    private void showAppUpdate(final boolean forceUpdate, final String message, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!forceUpdate) {
                            dialog.dismiss();
                        } else {
                            // A default AlertDialog button closes its dialog, so showing a new one
                            // with the same arguments keeps a prompt in front of the user.
                            showAppUpdate(forceUpdate, message, url);
                        }
                        startUpdateApp(url);
                    }
                });
        if (!forceUpdate) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    MainActivity.this.finish();
                }
            });
        }

        builder.create().show();
    }

    /**
     * Normalises the URL, checks the network and downloads the zip as data.zip in the cache folder
     * named by the package's zyvsn. On success the file goes to AppUtils.updateCacheFile, and only
     * a true result saves the info and reloads the page.
     */
    private void startUpdateAppResource(String url, final VersionInfo info) {
        if (url != null) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "https://" + url;
            }

            if (NetworkUtils.isConnected(this)) {
                ToastUtil.showShortToast(this, "正在更新中...");
                String filePath = AppUtils.getDownloadCacheDir(info.getZyvsn())
                        + File.separator + "data.zip";
                UpdateUtils.startDownloadFile(url, filePath, new FileCallback(filePath) {
                    @Override
                    protected void onSuccess(File file) {
                        AppUtils.updateCacheFile(file)
                                .subscribe(new CommonSubscriber<Boolean>() {
                                    @Override
                                    public void onNext(Boolean updated) {
                                        super.onNext(updated);
                                        if (updated) {
                                            // The new info becomes the app's version info and is
                                            // persisted under "KEY_DOWNLOADED_AD_INFO" only after
                                            // the cache update reports success.
                                            AsApp.getInstance().setVersionInfo(info);
                                            AsUserStorage.getInstance().setObjectForKey("KEY_DOWNLOADED_AD_INFO", info);
                                            showToast("更新资源完毕！");
                                            String path = AppUtils.getCacheHtml();
                                            String url = ImageDownloader.Scheme.FILE.wrap(path);
                                            // The page path is the same as before, so reloading it
                                            // picks up the newly unpacked files.
                                            mWebViewFragment.loadUrl(url);
                                        }
                                    }
                                });
                    }

                    @Override
                    protected void onProgress(long maxLength, int progress) {
                        // Each progress tick updates the download notification.
                        UpdateUtils.showDownloadNotificationUI(progress);
                    }

                    @Override
                    public void onFailed(Throwable exception) {
                        super.onFailed(exception);
                        NotificationManager mgr = (NotificationManager) AsApp.getInstance().getSystemService(NOTIFICATION_SERVICE);
                        // Removes the progress notification that onProgress kept updating, so no
                        // stale progress stays on screen after a failure.
                        mgr.cancel(UpdateUtils.DOWNLOAD_NOTIFICATION_ID);
                        ToastUtil.showShortToast(AsApp.getInstance(), "下载更新失败！");
                    }
                });
            } else {
                // Without a connection nothing is downloaded; only this toast is shown.
                ToastUtil.showShortToast(this, "无法连接网络!");
            }
        }
    }


    /**
     * Same URL normalisation and network check as the resource download. The APK goes to a fixed
     * file under the external storage root, and installation starts once the download finishes.
     */
    private void startUpdateApp(String url) {
        if (url != null) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "https://" + url;
            }

            if (NetworkUtils.isConnected(this)) {
                ToastUtil.showShortToast(this, "正在更新中...");

                // Resolves to external-root/zhishan/zhishan.apk; it is final because the callback
                // below reads it.
                final String filePath = Environment.getExternalStorageDirectory()
                        + File.separator + "zhishan" + File.separator + "zhishan.apk";
                UpdateUtils.startDownloadFile(url, filePath, new FileCallback(filePath) {
                    @Override
                    protected void onSuccess(File file) {
                        // Installs from the same path the download wrote to.
                        UpdateUtils.installApk(filePath);
                    }

                    @Override
                    protected void onProgress(long maxLength, int progress) {
                        UpdateUtils.showDownloadNotificationUI(progress);
                    }

                    @Override
                    public void onFailed(Throwable exception) {
                        super.onFailed(exception);
                        NotificationManager mgr = (NotificationManager) AsApp.getInstance().getSystemService(NOTIFICATION_SERVICE);
                        mgr.cancel(UpdateUtils.DOWNLOAD_NOTIFICATION_ID);
                        ToastUtil.showShortToast(AsApp.getInstance(), "下载更新失败！");
                    }
                });
            } else {
                ToastUtil.showShortToast(this, "无法连接网络!");
            }
        }
    }

}
