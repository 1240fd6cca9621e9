/*
 * Hosts the app's web pages and links them to native features. Page script calls callAppJS with a
 * numeric code, and mHandler runs that code on the main thread. The codes drive the title and
 * bottom bars, photo upload, push settings, logout, location, update checks and IM chat. Native
 * results go back to the page as load("javascript:readFun('code', data)") calls.
 * shouldInterceptUrlLoading decides whether a link stays in this instance or opens a new
 * MainActivity carrying target and url extras; such an instance hides back and shows exit. onPause
 * and onResume switch MessageService on and off, and local broadcasts refresh the unread IM badge
 * or report sent chats to the page.
 */
package com.as.app.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.as.app.AsApp;
import com.as.app.R;
import com.as.app.utils.FileCallback;
import com.as.app.callback.JSCallback;
import com.as.app.callback.OnBottomClickListener;
import com.as.app.callback.OnTitleClickListener;
import com.as.app.config.BaseBean;
import com.as.app.bean.IMInfo;
import com.as.app.config.SettingsConfig;
import com.as.app.bean.VersionInfo;
import com.as.app.photopick.CameraPhotoUtil;
import com.as.app.photopick.PhotoUtils;
import com.as.app.service.LocationService;
import com.as.app.service.MessageService;
import com.as.app.utils.AppUtils;
import com.as.app.util.BitmapUtils;
import com.as.app.util.CacheUtils;
import com.as.app.util.LogUtil;
import com.as.app.utils.NetworkUtils;
import com.as.app.utils.ToastUtil;
import com.as.app.utils.ToastUtils;
import com.as.app.util.UIUtils;
import com.as.app.util.UpdateUtils;
import com.as.app.utils.UrlUtil;
import com.as.app.util.UserUtil;
import com.as.app.view.ActionSheetDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目的主Activity
 */
public class MainActivity extends WebBaseActivity implements JSCallback,
        OnBottomClickListener, OnTitleClickListener {

    /**
     * Intent extra keys read by loadRequest. An instance counts as opened from another page only
     * when both extras are non-empty.
     */
    private static final String EXTRA_TARGET_ATTR = "EXTRA_TARGET_ATTR";
    private static final String EXTRA_TARGET_URL = "EXTRA_TARGET_URL";
    private String mTargetUrl;
    private String mTargetAttribute;
    /**
     * Host of the first URL passed to shouldInterceptUrlLoading in this instance. It is set once
     * and then matched by substring against later URLs.
     */
    private String mCurrentHost;
    /**
     * Static, so all MainActivity instances share it: hosts that may load in place without being
     * intercepted. This class only adds to it.
     */
    private static final List<String> noJumpUrlArray = new ArrayList<>();

    /**
     * shouldInterceptUrlLoading passes either the URL's "target" query value or the URL itself as
     * target, so the new instance always has both extras set.
     */
    public static Intent getStartIntent(Context context, String url, String target) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_TARGET_ATTR, target);
        intent.putExtra(EXTRA_TARGET_URL, url);
        return intent;
    }

    /**
     * Created lazily the first time code 110 arrives, then reused. Stopped in onDestroy.
     */
    private LocationService locationService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks the first page from the launch extras before the listeners and badge are set up.
        loadRequest();
        bottomView.setBottomClickListener(this);
        titleBar.setOnTitleClickListener(this);
        topDividerLine = findViewById(R.id.top_divider_line);
        ivUnreadMsg = (ImageView) findViewById(R.id.iv_unread_msg);
        msgBroadcastReceiver = new MsgBroadcastReceiver();
        // Unread-count refresh trigger. It is registered for every instance and unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                msgBroadcastReceiver, new IntentFilter("ACTION_NEW_MESSAGE"));
        ivUnreadMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, RecentContactsListActivity.class));
                // 打开最近会话列表
            }
        });

        // Only the root instance, the one without target extras, listens for sent-message
        // broadcasts. Each send is then reported once, by that instance, rather than by every
        // stacked secondary page. onDestroy unregisters it only when it is non-null.
        if (!isFromOtherPage()) {
            mSendMsgBroadcastReceiver = new SendBroadcastReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    mSendMsgBroadcastReceiver, new IntentFilter("ACTION_SEND_MESSAGE"));
        }

        // Seeds the stored unread count from the IM service without the LOGINED check that
        // checkMsgUnread makes, and slides the badge in if messages are already waiting.
        if (AsApp.getInstance().isInitIMComponent()) {
            mIncomingMsgUnreadCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
            if (mIncomingMsgUnreadCount > 0) {
                showInComingMsgImage(true);
            }
        }
    }

    protected void loadRequest() {
        mTargetAttribute = getIntent().getStringExtra(EXTRA_TARGET_ATTR);
        mTargetUrl = getIntent().getStringExtra(EXTRA_TARGET_URL);
        // Secondary instance: it loads the given URL and replaces the back button with an exit
        // button, whose click reaches onExitClick and finishes.
        if (isFromOtherPage()) {
            load(mTargetUrl);
            titleBar.setBackVisible(false);
            titleBar.getTvExit().setVisibility(View.VISIBLE);
        } else {
            // Root instance: it starts at the user's home page URL.
            load(UserUtil.getHomePageUrl());
        }
    }

    /**
     * 是否是从其他的Activity启动过来的，需要隐藏返回和title等
     */
    private boolean isFromOtherPage() {
        return !TextUtils.isEmpty(mTargetAttribute) && !TextUtils.isEmpty(mTargetUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // push_switch is set true by code 105 and false by code 106. While this screen is paused
        // and push is enabled, MessageService runs; onResume stops it again.
        if (SettingsConfig.getBoolean(this, "push_switch")) {
            startService(new Intent(this, MessageService.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops the background service whenever the screen is visible, then refreshes the badge,
        // since messages may have arrived while paused.
        stopService(new Intent(this, MessageService.class));
        checkMsgUnread();
    }

    /**
     * Runs only when IM is initialised and logged in. Trace: stored count 0, new count 3 gives a
     * visible badge, a slide-in and a stored 3. A later count of 5 keeps the badge but returns
     * early, so there is no new slide-in and 3 stays stored. A count of 0 hides the badge and
     * stores 0, so the next positive count slides in again.
     */
    private void checkMsgUnread() {
        if (AsApp.getInstance().isInitIMComponent()
                && NIMClient.getStatus() == StatusCode.LOGINED) {

            int unreadCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
            if (unreadCount > 0) {
                ivUnreadMsg.setVisibility(View.VISIBLE);
                if (mIncomingMsgUnreadCount > 0) {
                    return;
                }
                showInComingMsgImage(true);

            } else {
                ivUnreadMsg.setVisibility(View.GONE);
            }

            mIncomingMsgUnreadCount = unreadCount;
        }
    }

    /**
     * Slides the badge in from the right screen edge until its right side touches that edge.
     * Example: screen width 1080 and badge width 120 animate x from 1080 to 960. The duration is
     * 1000 ms when slipAnim is true, otherwise 10 ms.
     */
    private void showInComingMsgImage(boolean slipAnim) {
        int time = 10;
        if (slipAnim) {
            time = 1000;
        }
        // Measures the view now so getMeasuredWidth has a value even before the first layout pass.
        ivUnreadMsg.measure(-2, -2);
        int screenWidth = UIUtils.getScreenSize(this).x;
        ObjectAnimator animator = ObjectAnimator.ofFloat(ivUnreadMsg, "x",
                screenWidth, screenWidth - ivUnreadMsg.getMeasuredWidth());
        animator.setDuration(time);
        animator.start();

        // The cast requires the badge ImageView's drawable to be an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) ivUnreadMsg.getDrawable();
        animationDrawable.start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void callAppJS(int code, String data) {
        super.callAppJS(code, data);
        LogUtil.i(TAG, "callAppJS: " + code + ", " + data);
        Message message = new Message();
        message.what = code;
        message.obj = data;
        mHandler.sendMessage(message);
    }

    /**
     * Dispatches page requests by code. A code with no case is silently ignored, and msg.obj is
     * always the raw data string from callAppJS.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:// 设置标题
                    String title = (String) msg.obj;
                    // Code 100: data is title-bar JSON handled by updateTitleBar, after which the
                    // default bar is hidden.
                    updateTitleBar(title);
                    hideDefaultTitleBar();
                    break;

                case 101:// 设置底部标签
                    String bottom = (String) msg.obj;
                    updateBottomView(bottom);
                    break;

                case 102:// 隐藏底部标签
                    bottomView.setVisibility(View.GONE);
                    break;

                case 103:// 选择图片上传
                    showPhotoDialog();
                    break;

                case 104:// 设置红点
                    String redPointNum = (String) msg.obj;
                    bottomView.setRedPoint(redPointNum);
                    break;

                case 105:// 登录之后会推送的数据
                    String pullData = (String) msg.obj;
                    // Code 105: stores the pull settings and enables push, so the next onPause
                    // starts MessageService.
                    savePullData(pullData);
                    SettingsConfig.putBoolean(MainActivity.this, "push_switch", true);
                    break;

                case 106:// 退出，停止服务并清空保存的上次推送数据
                    // Code 106 (logout) reverses what 105 and 200 set up. It stops the service,
                    // drops the stored IM info, disables push, logs out of IM if it was
                    // initialised, clears cookies and forgets the current IM account.
                    stopService(new Intent(MainActivity.this, MessageService.class));
                    SettingsConfig.setObjectForKey("KEY_IM_SECRET_INFO", null);
                    SettingsConfig.putBoolean(MainActivity.this, "push_switch", false);
                    if (AsApp.getInstance().isInitIMComponent()) {
                        NIMClient.getService(AuthService.class).logout();
                    }
                    CookieManager.getInstance().removeAllCookie();
                    // An empty cookie is set for the current page only when its URL is a network
                    // URL.
                    if (URLUtil.isNetworkUrl(webView.getUrl())) {
                        CookieManager.getInstance().setCookie(webView.getUrl(), "");
                    }
                    SettingsConfig.putString(MainActivity.this, "KEY_IM_CURRENT_ACCOUNT", null);

                    break;

                case 107:// 全屏，隐藏标题栏
                    // Code 107: full screen. Both title bars are hidden.
                    defaultTitleBar.setVisibility(View.GONE);
                    titleBar.setVisibility(View.GONE);
                    hideDefaultTitleBar();
                    break;

                case 108:
                    // Code 108: data is an image URL, handed to ImagePreviewActivity as the "url"
                    // extra.
                    String url = (String) msg.obj;
                    Intent intent = new Intent(MainActivity.this,
                            ImagePreviewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    break;

                case 109:
                    clearAllCache();
                    break;

                case 110:
                    // Code 110: the first request builds the service and a weakly referencing
                    // listener. Every request, including repeats, starts a new fix. The listener
                    // stops the service after the first accepted result.
                    if (locationService == null) {
                        locationService = new LocationService(MainActivity.this);
                        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
                        mLocationListener = new MyLocationListener(new WeakReference<MainActivity>(MainActivity.this));
                        //注册监听
                        locationService.registerListener(mLocationListener);
                    }
                    locationService.start();// 开始定位
                    break;

                case 111:// 检查更新
                    String version = (String) msg.obj;
                    // Code 111: only the first parsed response is processed, because the flag is
                    // set after parsing. If parsing throws, the flag stays false, and the next
                    // onPageLoadFinished asks the page again.
                    if (!isCheckUpdateApp) {
                        try {
                            VersionInfo versionInfo = JSON.parseObject(version, VersionInfo.class);
                            CacheUtils.checkIfNeedDownloadAdFile(versionInfo);
                            // An update is offered when vsn is non-null, differs from the
                            // installed version name, and upgrade is non-zero. Example: vsn "2.1",
                            // installed "2.0", upgrade 1 and flag 0 give an optional dialog; flag
                            // 1 makes it forced.
                            boolean appUpdate = versionInfo.getVsn() != null
                                    && !versionInfo.getVsn().equals(UpdateUtils.getVersionName())
                                    && versionInfo.getUpgrade() != 0;
                            isCheckUpdateApp = true;
                            if (appUpdate) {
                                showAppUpdate(versionInfo.getFlag() == 1, versionInfo.getMsg(), versionInfo.getUrl());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 200:// 返回IM账号信息，初始化云信并登录
                    String imInfoMsg = (String) msg.obj;
                    // Code 200: data is IM account JSON. It is stored under KEY_IM_SECRET_INFO,
                    // which code 106 clears, and used to initialise IM and log in.
                    IMInfo imInfo = JSON.parseObject(imInfoMsg, IMInfo.class);
                    if (imInfo != null) {
                        SettingsConfig.setObjectForKey("KEY_IM_SECRET_INFO", imInfo);
                        // init IMComponent
                        AsApp.getInstance().initIMConfig(imInfo);
                        AsApp.getInstance().autoLogin();
                    }
                    break;

                case 202:// 主界面的聊天页面跳转
                    // Codes 202 and 203 do nothing unless the IM component is initialised. Code
                    // 203 treats data as the account to open a one-to-one session with.
                    if (AsApp.getInstance().isInitIMComponent()) {
                        startActivity(new Intent(MainActivity.this,
                                RecentContactsListActivity.class));
                    }
                    break;

                case 203:// 打开与指定账号的单聊
                    if (AsApp.getInstance().isInitIMComponent()) {
                        NimUIKit.startP2PSession(MainActivity.this, (String) msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * Set once a version response is parsed successfully. It stops further version requests in
     * onPageLoadFinished and further handling of code 111.
     */
    private boolean isCheckUpdateApp = false;
    private BDLocationListener mLocationListener;
    /**
     * Last unread count recorded by checkMsgUnread or onCreate, used to decide whether the badge
     * slides in again.
     */
    private int mIncomingMsgUnreadCount = 0;
    private ImageView ivUnreadMsg;
    private View topDividerLine;
    /**
     * Colours saved from the latest code 100 title config. showDefaultTitleBar reuses them on
     * secondary instances.
     */
    private String mDefaultTitleBgColor;
    private String mDefaultTitleColor;
    private MsgBroadcastReceiver msgBroadcastReceiver;
    private SendBroadcastReceiver mSendMsgBroadcastReceiver;

    private void clearAllCache() {
        // Clears both the visible and the hidden WebView caches as well as the app-level cache.
        webView.clearCache(true);
        hiddenWebView.clearCache(true);
        AsApp.getInstance().getCache().clearAllCache();
    }

    /**
     * The dialog is non-cancelable. For a forced update, "马上升级" first shows the dialog again and
     * then starts the download, so the prompt stays on screen; "退出" closes this activity. For an
     * optional update, both buttons just dismiss.
     */
    private void showAppUpdate(final boolean isForce, final String tip, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle("提示")
                .setMessage(tip)
                .setCancelable(false)
                .setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!isForce) {
                            dialog.dismiss();
                        } else {
                            // 强制升级时重新弹出提示
                            showAppUpdate(isForce, tip, url);
                        }
                        startUpdateApp(url);// 开始升级
                    }
                });
        if (!isForce) {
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
                    finish();
                }
            });
        }
        builder.create().show();
    }

    private void startUpdateApp(String updateUrl) {
        if (null != updateUrl) {
            if (!updateUrl.startsWith("http://")
                    && !updateUrl.startsWith("https://")) {
                updateUrl = "https://" + updateUrl;
            }
            if (NetworkUtils.isConnected(this)) {
                ToastUtil.showShortToast(this, "正在更新中...");

                // Fixed target path under external storage, so each download writes to the same
                // file.
                String filePath = Environment.getExternalStorageDirectory()
                        + File.separator + "zhishan"
                        + File.separator + "zhishan.apk";

                // Completion installs from the same path, and each progress callback updates the
                // download notification.
                UpdateUtils.startDownloadFile(updateUrl, filePath, new FileCallback(filePath) {

                    @Override
                    protected void onSuccess(File file) {
                        UpdateUtils.installApk(filePath);

                    }

                    @Override
                    protected void onProgress(long count, int progress) {
                        UpdateUtils.showDownloadNotificationUI(progress);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // On failure, the progress notification is cancelled by its fixed ID and
                        // the toast uses the application context, which does not depend on this
                        // activity.
                        super.onFailed(e);
                        NotificationManager notificationManager = (NotificationManager) AsApp.getInstance()
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(UpdateUtils.DOWNLOAD_NOTIFICATION_ID);
                        ToastUtil.showShortToast(AsApp.getInstance(), "下载更新失败！");
                    }
                });
            } else {
                ToastUtil.showShortToast(MainActivity.this, "无法连接网络!");
            }
        }
    }

    /**
     * 保存拉取消息所需的时间间隔、地址和用户id
     */
    private void savePullData(String infoStr) {
        // Stores the pull interval, base URL and uid for MessageService. The uid is also saved as
        // the current IM account, which onPageLoadFinished uses for re-login. Empty input is
        // ignored. Invalid JSON makes the JSONObject constructor throw before anything is stored.
        if (!TextUtils.isEmpty(infoStr)) {
            try {
                JSONObject object = new JSONObject(infoStr);
                BaseBean baseBean = new BaseBean(object);
                SettingsConfig.putInt(this, "pull_time", baseBean.getInt("time"));
                SettingsConfig.putString(this, "pull_base_url", baseBean.getStr("url"));
                SettingsConfig.putString(this, "uid", baseBean.getStr("uid"));
                SettingsConfig.putString(this, "KEY_IM_CURRENT_ACCOUNT", baseBean.getStr("uid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateTitleBar(String titleStr) {
        // Reads keys center, bgcolor, fontcolor, linecolor, height, fontsize, left, leftclick,
        // right, rightclick, listflag and list. Empty input leaves the bar unchanged.
        if (!TextUtils.isEmpty(titleStr)) {
            try {
                JSONObject object = new JSONObject(titleStr);
                BaseBean baseBean = new BaseBean(object);
                titleBar.setVisibility(View.VISIBLE);
                titleBar.setCenter(baseBean.getStr("center"));

                this.mDefaultTitleBgColor = baseBean.getStr("bgcolor");
                this.mDefaultTitleColor = baseBean.getStr("fontcolor");

                titleBar.setTitlebarColor(baseBean.getStr("bgcolor"));
                String dividerColor = baseBean.getStr("linecolor");
                // linecolor is a hex string without '#'. For example, "e5e5e5" becomes "#e5e5e5"
                // and shows the divider; an empty value hides it.
                if (!TextUtils.isEmpty(dividerColor)) {
                    topDividerLine.setBackgroundColor(Color.parseColor("#"
                            + baseBean.getStr("linecolor")));
                    topDividerLine.setVisibility(View.VISIBLE);
                } else {
                    topDividerLine.setVisibility(View.GONE);
                }

                titleBar.setTitlebarHeight(baseBean.getInt("height"));
                titleBar.setFontColor(baseBean.getStr("fontcolor"));
                titleBar.setFontSize(baseBean.getInt("fontsize"));

                titleBar.setLeft(baseBean.getStr("left"), baseBean.getStr("leftclick"));

                int listflag = baseBean.getInt("listflag");
                // When listflag is positive, the raw string is parsed again so "list" reaches the
                // title bar as its original JSON text via optString.
                if (listflag > 0) {
                    JSONObject json = new JSONObject(titleStr);
                    titleBar.setRight(baseBean.getStr("right"), baseBean.getStr("rightclick"),
                            json.optString("list"));
                } else {
                    titleBar.setRight(baseBean.getStr("right"), baseBean.getStr("rightclick"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void updateBottomView(String bottomStr) {
        if (!TextUtils.isEmpty(bottomStr)) {
            try {
                JSONObject object = new JSONObject(bottomStr);
                BaseBean baseBean = new BaseBean(object);
                bottomView.setVisibility(View.VISIBLE);
                bottomView.setBottomViewColor(baseBean.getStr("bgcolor"));
                // Each list entry supplies pic, spic and url at the same index in three parallel
                // arrays. A missing list yields zero-length arrays, and "index" then selects the
                // initially checked tab.
                ArrayList<BaseBean> list = (ArrayList<BaseBean>) baseBean.get("list");
                int size = list != null ? list.size() : 0;
                String pic[] = new String[size];
                String spic[] = new String[size];
                String url[] = new String[size];
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        BaseBean bean = list.get(i);
                        pic[i] = bean.getStr("pic");
                        spic[i] = bean.getStr("spic");
                        url[i] = bean.getStr("url");
                    }
                }
                bottomView.initIcons(pic, spic, url);
                bottomView.checkPosition(baseBean.getInt("index"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showPhotoDialog() {
        new ActionSheetDialog(this).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The camera option requires mounted external storage; otherwise only a
                        // toast appears.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            camera();
                        } else {
                            ToastUtil.showShortToast(MainActivity.this, "没有SD卡");
                        }
                    }
                })
                .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        photo();
                    }
                }).show();
    }

    @Override
    public void onBottomClick(int index, String url) {
        // A bottom tab click loads that tab's url in this instance.
        load(url);
    }

    @Override
    public void onTitleLeftClick(String left) {
        LogUtil.d(TAG, left);
        // In any instance with a target attribute, the left button closes the screen. Otherwise a
        // value starting with "http" is loaded as a page, and anything else runs as script, so
        // "goBack()" becomes "javascript:goBack()". An empty value does nothing.
        if (!TextUtils.isEmpty(mTargetAttribute)) {
            finish();
        } else {
            if (!TextUtils.isEmpty(left)) {
                if (left.startsWith("http")) {
                    load(left);
                } else {
                    load("javascript:" + left);
                }
            }
        }
    }

    @Override
    public void onTitleRightClick(String right) {
        LogUtil.d(TAG, right);
        // Same rule as the left button, without the finish case: an http value is loaded, anything
        // else runs as script.
        if (!TextUtils.isEmpty(right)) {
            if (right.startsWith("http")) {
                load(right);
            } else {
                load("javascript:" + right);
            }
        }
    }

    @Override
    public void onExitClick() {
        finish();
    }

    /**
     * Camera and gallery share 1005, so onActivityResult handles both the same way before
     * cropping.
     */
    private final int RESULT_REQUEST_PHOTO = 1005;// 拍照和选择图片
    private final int RESULT_REQUEST_PHOTO_CROP = 1006;// 拍照并裁剪

    /**
     * fileUri holds the camera output location while the camera runs, or the gallery pick after
     * it. fileCropUri is where the crop result is written.
     */
    private Uri fileUri;
    private Uri fileCropUri;

    // 照相
    private void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to this Uri, and onActivityResult reads it back when the result intent
        // carries no data.
        fileUri = CameraPhotoUtil.getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    // 相册
    private void photo() {
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_REQUEST_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Flow: camera or gallery (1005), then a 1:1 crop to a 300x300 JPEG at fileCropUri (1006),
        // then the file's path, then sendImgByJS. A non-OK result at any step stops the flow
        // silently.
        if (requestCode == RESULT_REQUEST_PHOTO) {// 点击拍照或者相册中
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {// 拍照时照片在fileUri，结果中可能没有
                    fileUri = data.getData();
                }
                fileCropUri = CameraPhotoUtil.getOutputMediaFileUri();

                try {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(fileUri, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 300);
                    intent.putExtra("outputY", 300);
                    intent.putExtra("scale", true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileCropUri);

                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", true); // no face detection
                    // If no activity handles the crop action, the exception is caught and a
                    // failure toast is shown.
                    startActivityForResult(intent, RESULT_REQUEST_PHOTO_CROP);

                } catch (Exception e) {
                    ToastUtils.show(this, R.string.image_process_failed);
                }
            }
        } else if (requestCode == RESULT_REQUEST_PHOTO_CROP) {// 点击了裁剪之后
            if (resultCode == RESULT_OK) {
                try {
                    String filePath = PhotoUtils.getPath(this, fileCropUri);
                    sendImgByJS(filePath);
                } catch (Exception e) {
                    ToastUtils.show(this, R.string.image_process_failed);
                }
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_FILE && (mUploadMessage != null || mUploadCallbackAboveL != null)) {
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            if (result != null) {
                String jpgPath = AppUtils.getPath(this, result);
                result = Uri.fromFile(new File(jpgPath));
            }
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }

    }

    /**
     * Sends the image as base64 to the page's readFun with code 103. Newlines are removed and '+'
     * becomes "%2B", so "ab+c\n" arrives as "ab%2Bc". A file that does not decode sends nothing.
     */
    private void sendImgByJS(String filePath) {
        Bitmap bm = BitmapFactory.decodeFile(filePath);
        if (bm != null) {
            String data64 = BitmapUtils.bitmapToBase64(bm);
            if (!TextUtils.isEmpty(data64)) {
                data64 = data64.replaceAll("\n", "");
                data64 = data64.replaceAll("\\+", "%2B");
                load("javascript:readFun('103','" + data64 + "')");
                bm.recycle();
            }
        }
    }

    @Override
    protected boolean shouldInterceptUrlLoading(String url) {
        boolean isInterceptUrl = false;

        isInterceptUrl = url.contains("target=_blank");

        // 是否打开外链， 首次打开的链接的host
        if (TextUtils.isEmpty(mCurrentHost)) {
            mCurrentHost = UrlUtil.getHost(url);
        }

        if (url.contains(mCurrentHost) || url.contains("target=_parent")
                || noJumpUrlArray.contains(UrlUtil.getHost(url))) {// 同host、target=_parent或已记录的链接
            if (!isInterceptUrl && !noJumpUrlArray.contains(UrlUtil.getHost(url))) {
                noJumpUrlArray.add(UrlUtil.getHost(url));
            }
        } else {// 其他链接一律拦截
            isInterceptUrl = true;
        }

        // 根据target属性是否跳转到新的Activity
        String target = UrlUtil.getQueryMap(url).get("target");

        if (null != target
                && !target.equals(mTargetAttribute)) {// 跳到新的Activity去，  target属性标志窗口类型
            startActivity(getStartIntent(MainActivity.this, url, target));
            isInterceptUrl = true;
        } else if (!url.contains(mCurrentHost)) {// 跳去不同站点的，打开另一个Activity，
            startActivity(getStartIntent(MainActivity.this, url, url));
            isInterceptUrl = true;
        }
        return isInterceptUrl;
    }

    /**
     * 页面加载完成
     */
    @Override
    protected void onPageLoadFinished() {
        super.onPageLoadFinished();
        // Sends the installed version to the page until a code 111 response has been processed
        // successfully.
        if (!isCheckUpdateApp) {
            load("javascript:readFun('111','" + UpdateUtils.getVersionName() + "')");
        }
        // 如果登录失效，直接调用IM返回信息的JS方法
        if (NIMClient.getStatus() == StatusCode.INVALID
                || NIMClient.getStatus() == StatusCode.UNLOGIN
                || NIMClient.getStatus() == StatusCode.KICKOUT
                || NIMClient.getStatus() == StatusCode.KICK_BY_OTHER_CLIENT) {
            String currentZZ = SettingsConfig.getString(this, "KEY_IM_CURRENT_ACCOUNT");
            if (!TextUtils.isEmpty(currentZZ)) {
                load("javascript:readFun('200','" + currentZZ + "')");// 重新执行登录
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the location listener and stops locating if code 110 ever created the service,
        // then unregisters the broadcast receivers.
        if (locationService != null) {
            locationService.unregisterListener(mLocationListener); // 取消监听
            locationService.stop();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(msgBroadcastReceiver);
        if (mSendMsgBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mSendMsgBroadcastReceiver);
        }
    }

    @Override
    protected void showDefaultTitleBar() {
        super.showDefaultTitleBar();
        if (isFromOtherPage()) {
            defaultTitleBar.setBackVisible(false);
            defaultTitleBar.setExitBtnVisible(true);
            if (!TextUtils.isEmpty(mDefaultTitleBgColor)) {
                defaultTitleBar.setTitlebarColor(mDefaultTitleBgColor);
            }
            if (!TextUtils.isEmpty(mDefaultTitleColor)) {
                defaultTitleBar.setFontColor(mDefaultTitleColor);
            }
        }
    }

    /**
     * Holds the activity only through a WeakReference, so the location service keeps no strong
     * reference to it.
     */
    private static class MyLocationListener implements BDLocationListener {

        private WeakReference<MainActivity> activityWeakReference;

        public MyLocationListener(WeakReference<MainActivity> weakReference) {
            this.activityWeakReference = weakReference;
        }

        @Override
        public void onReceiveLocation(final BDLocation bdLocation) {
            // Ignores callbacks after the activity is gone, a null location, or a server-error
            // result. The first accepted fix stops the service, which makes each code 110 request
            // a single fix.
            if (activityWeakReference != null
                    && activityWeakReference.get() != null
                    && bdLocation != null
                    && bdLocation.getLocType() != BDLocation.TypeServerError) {
                activityWeakReference.get().locationService.stop();
                // load runs on the UI thread. The page receives JSON with x as longitude, y as
                // latitude and the street address.
                activityWeakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("x", bdLocation.getLongitude());
                            json.put("y", bdLocation.getLatitude());
                            json.put("address", bdLocation.getAddrStr());
                            activityWeakReference.get().load("javascript:readFun('110','"
                                    + json.toString() + "')");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {


        }
    }

    private class MsgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any new-message broadcast re-runs the unread check and updates the badge.
            if ("ACTION_NEW_MESSAGE".equals(intent.getAction())) {
                checkMsgUnread(); //云信
            }
        }
    }

    private class SendBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_SEND_MESSAGE".equals(intent.getAction())) {
                // Passes the sender and recipient extras from the broadcast on to logMsg.
                logMsg(intent.getStringExtra("EXTRA_SEND_FROM_ZZ"),
                        intent.getStringExtra("EXTRA_SEND_TO_ZZ"));
            }
        }
    }

    /**
     * Builds the JSON off the main thread, then loads readFun with code 201 on the UI thread.
     * JSONObject.put with a null value removes the key, so a missing extra is left out of the
     * JSON.
     */
    private void logMsg(final String fromZZ, final String toZZ) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    JSONObject json = new JSONObject();
                    json.put("zz", fromZZ);
                    json.put("tozz", toZZ);
                    final String js = "javascript:readFun('201','" + json.toString() + "')";
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            load(js);//  发送聊天
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
