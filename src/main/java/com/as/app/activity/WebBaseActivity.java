/*
 * Hosts web pages in two stacked WebViews: a visible one the user browses and a hidden one that
 * can preload a page and then take its place. Each link the visible view follows updates
 * currentLoadUrl, lastURL and mURL. When the hidden view finishes loading a URL that still equals
 * currentLoadUrl, the two views trade places after a short delay, and a fresh hidden view is
 * inflated. Local broadcasts, received only while resumed, either make the hidden view load the
 * current URL or rebuild it. The class also picks between the title bar variants, handles the back
 * key, and passes file chooser results back to the page.
 */
package com.as.app.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.as.app.CacheWebViewClient;
import com.as.app.R;
import com.as.app.callback.JSCallback;
import com.as.app.callback.OnTitleClickListener;
import com.as.app.util.CommonSpUtil;
import com.as.app.util.LogUtil;
import com.as.app.utils.UrlUtil;
import com.as.app.util.UserUtil;
import com.as.app.view.BottomView;
import com.as.app.view.TitleBar;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses extend it through shouldInterceptUrlLoading, onPageLoadFinished and callAppJS, all of
 * which do nothing here.
 */
public class WebBaseActivity extends Activity implements View.OnClickListener, JSCallback {

    /**
     * Message codes for mHandler: the error code shows the default title bar and loads the bundled
     * error page; the other loads msg.obj as a URL and records it in mURL.
     */
    public static final int CODE_MSG_URL_ERROR = 256;
    public static final int CODE_MSG_URL_RIGHT = 257;
    /**
     * Sent by showOpenFile and checked by both result handlers, so any other request code leaves
     * the upload callbacks untouched.
     */
    protected static final int REQUEST_CODE_CHOOSE_FILE = 1;
    private static final int REQUEST_PAY_SELECTER = 10000;
    /**
     * Single-Uri callback stored by the older openFileChooser overloads; set back to null once a
     * result is delivered.
     */
    protected ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-Uri callback stored by onShowFileChooser; onActivityResult uses it in preference to
     * mUploadMessage.
     */
    protected ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * URL of the page on which show/hideDefaultTitleBar last ran; reset to null on each new
     * navigation, so the next page to finish shows the default title bar again.
     */
    private String callHeaderFromJsUrl = null;
    /**
     * Swapped with webView when a preload completes, so both fields point to different view
     * objects over time.
     */
    protected WebView hiddenWebView;
    protected TitleBar defaultTitleBar;
    private RelativeLayout mWebViewContainer;
    protected TitleBar titleBar;
    protected BottomView bottomView;
    /**
     * Reassigned on every swap, so code must read the field each time rather than keep its own
     * reference.
     */
    protected WebView webView;
    protected RelativeLayout panelTitleBar;
    /**
     * 当前页面的url
     */
    protected String currentUrl;
    /**
     * 记录上一个页面的url，用于标题栏的 "返回" 功能
     */
    protected String lastURL;
    /**
     * Last URL asked for by load, a navigation or the handler; it starts as an empty string
     * because onKeyDown calls contains on it.
     */
    protected String mURL = "";
    public static final String TAG = "_webapp";
    /**
     * Appended to the app's files directory and used as both the database path and the app cache
     * path.
     */
    private static final String APP_CACHE_DIRNAME = "/webcache";
    /**
     * Loaded by goLoginPage; its host is also one of the hosts that isAppPage accepts.
     */
    private static final String LOGIN_PAGE_URL = "https://www.school-app.example/app/user/index.htm";
    /**
     * Set when the visible view reports a load error; the next back press clears it and goes to
     * the home page instead of going back in history.
     */
    private boolean isLoadError = false;
    /**
     * URL the visible view last started to navigate to; a hidden-view load is only promoted when
     * its URL equals this value.
     */
    protected volatile String currentLoadUrl;

    /**
     * A reload request is honoured only when its extra matches currentLoadUrl. The other action
     * discards whatever the hidden view holds by rebuilding it.
     */
    private BroadcastReceiver reloadUrlReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_RELOAD_URL".equals(intent.getAction())) {
                String url = intent.getStringExtra("KEY_RELOAD_URL");
                // Requests for a page the user has already left are dropped, so a stale preload
                // can never be swapped in.
                if (currentLoadUrl != null && currentLoadUrl.equals(url)) {
                    // 如果是当前链接，重新加载
                    hiddenWebView.loadUrl(url);
                }
            } else if ("ACTION_NOT_RELOAD_URL".equals(intent.getAction())) {
                reInitHiddenWebview();
            }
        }
    };

    private BroadcastReceiver connectionReceiver;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_MSG_URL_ERROR:
                    showDefaultTitleBar();
                    webView.loadUrl("file:///android_asset/error/no-found.html");
                    break;
                case CODE_MSG_URL_RIGHT:
                    String url = (String) msg.obj;
                    webView.loadUrl(url);
                    mURL = url;
                    break;
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "NewApi"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);
        // Hardware acceleration is requested only above API 14.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        mWebViewContainer = (RelativeLayout) findViewById(R.id.panel_webview_container);
        hiddenWebView = (WebView) findViewById(R.id.hiddenWebView);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        bottomView = (BottomView) findViewById(R.id.bottomView);

        // 程序控制的标题
        defaultTitleBar = new TitleBar(this);
        // The left button goes back in the visible view's history, or reloads lastURL when that
        // history is empty.
        defaultTitleBar.setOnTitleClickListener(new OnTitleClickListener() {

            @Override
            public void onTitleRightClick(String text) {

            }

            @Override
            public void onTitleLeftClick(String text) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else if (!TextUtils.isEmpty(lastURL)) {
                    webView.loadUrl(lastURL);
                }
            }

            @Override
            public void onExitClick() {
                finish();
            }
        });

        panelTitleBar = (RelativeLayout) findViewById(R.id.panel_title_bar);
        // Uses the XML title bar's layout params so the program-built bar takes the same place; it
        // stays hidden until showDefaultTitleBar runs.
        panelTitleBar.addView(defaultTitleBar, titleBar.getLayoutParams());
        defaultTitleBar.setVisibility(View.GONE);

        webView = (WebView) findViewById(R.id.web_view);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // initWebView applies the same settings and chrome client to both views; the two
        // cache-mode methods then install a different WebViewClient on each.
        initWebView(webView);
        initWebView(hiddenWebView);
        initWebViewCacheMode();
        initHiddenWebViewCacheMode();
    }

    /**
     * 初始化可见WebView缓存模式
     */
    private void initWebViewCacheMode() {
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when they are expired and uses the
        // network only on a cache miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebViewClient(new CacheWebViewClient(true) {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // The parameter named webView shadows the field, hence the qualified read;
                // currentUrl becomes lastURL when the next navigation starts.
                currentUrl = WebBaseActivity.this.webView.getUrl();
                // Example: hideDefaultTitleBar ran on page A, so a later finish of A keeps the bar
                // hidden; after a navigation the value is null and the next page shows the bar.
                if (callHeaderFromJsUrl == null || !callHeaderFromJsUrl.equals(currentUrl)) {
                    // 未弹出Js的头部情况下，显示默认标题栏
                    showDefaultTitleBar();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // tel: links open the dialer instead, and returning true stops the WebView from
                // loading them.
                if (url.toLowerCase().startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                if (shouldInterceptUrlLoading(url)) {
                    return true;
                }
                // Navigation state is recorded before the load starts: lastURL takes the page now
                // on screen, which the title bar's back button uses later.
                currentLoadUrl = url;
                lastURL = currentUrl;
                mURL = url;
                callHeaderFromJsUrl = null;
                // Query parameters are parsed on a worker thread; when the parameter "zz" is
                // present, its first value is stored as user_id.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String[]> map = new HashMap<String, String[]>();
                        try {
                            UrlUtil.parseParameters(map, url, "utf-8");
                            String[] userId = map.get("zz");
                            if (userId != null && userId.length > 0) {
                                CommonSpUtil.setValue("user_id", userId[0]);
                            }
                        } catch (UnsupportedEncodingException e) {
                            LogUtil.i(TAG, "UnsupportedEncodingException");
                            e.printStackTrace();
                        }
                    }
                }).start();
                // The visible view now loads the page itself, so any preload running in the hidden
                // view is stopped; returning false lets the visible view load url.
                hiddenWebView.stopLoading();
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isLoadError = true;
                // The error page is loaded through mHandler rather than directly inside the
                // callback.
                mHandler.sendEmptyMessage(CODE_MSG_URL_ERROR);
            }

            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                System.out.println("=========================" + url);
            };
        });
    }

    /**
     * 初始化隐藏的Webview缓存模式
     */
    private void initHiddenWebViewCacheMode() {
        hiddenWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The hidden view's client changes no title bar state and no navigation fields; it only
        // signals when a preload is ready.
        hiddenWebView.setWebViewClient(new CacheWebViewClient(false) {

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, final String url) {
                super.onPageFinished(webView, url);
                // The swap is posted with a 200 ms delay on the visible view and happens only if
                // the finished URL still equals currentLoadUrl at that moment.
                WebBaseActivity.this.webView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Swap order: show the preloaded view, hide the old one, exchange the
                        // references, reinstall the visible client on the new visible view (it
                        // still carries the hidden client), then rebuild the hidden slot, which
                        // destroys the old visible view.
                        if (currentLoadUrl.equals(url)) {
                            hiddenWebView.setVisibility(View.VISIBLE);
                            WebBaseActivity.this.webView.setVisibility(View.GONE);
                            WebView temp = WebBaseActivity.this.webView;
                            WebBaseActivity.this.webView = hiddenWebView;
                            hiddenWebView = temp;
                            initWebViewCacheMode();
                            // 重新初始化隐藏的webview
                            reInitHiddenWebview();
                        }
                    }
                }, 200);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.toLowerCase().startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // Links other than tel: are left to CacheWebViewClient's own handling.
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册加载URL广播
        IntentFilter reloadFilter = new IntentFilter("ACTION_RELOAD_URL");
        reloadFilter.addAction("ACTION_NOT_RELOAD_URL");
        // Registered only between onResume and onPause, so broadcasts sent while the activity is
        // paused are lost.
        LocalBroadcastManager.getInstance(this).registerReceiver(reloadUrlReceiver, reloadFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 注销加载URL广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadUrlReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back press cases: on the login page with a query string it opens the home screen without
        // finishing; after a load error it loads the home page; otherwise it goes back in history
        // or falls through to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            LogUtil.i(TAG, mURL);
            if (mURL.contains("://www.school-app.example/app/user/index.htm?")) {
                LogUtil.i(TAG, "contains");
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            } else if (isLoadError) {
                LogUtil.i(TAG, "go home");
                isLoadError = false;
                load(UserUtil.getHomePageUrl());
            } else {
                LogUtil.i(TAG, "canGoBack = " + webView.canGoBack());
                if (webView != null && webView.canGoBack()) {
                    LogUtil.i(TAG, "go back");
                    webView.goBack();
                    // 防止goback回退时url没改变
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mURL = webView.getUrl();
                        }
                    }, 300);
                } else {
                    // With no history left, the default handling takes over and normally closes
                    // the activity.
                    return super.onKeyDown(keyCode, event);
                }
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Only the visible view is blanked; the hidden view is left as it is.
        webView.loadUrl("about:blank");
        super.onDestroy();
    }

    /**
     * 初始化WebView
     *
     * @param webView
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled", "JavascriptInterface"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void initWebView(WebView webView) {
        // Runs for both views at start-up and again for each rebuilt hidden view, so a change here
        // affects every page view.
        webView.setWebChromeClient(new MyWebChromeClient());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setBuiltInZoomControls(false);// 不显示放大缩小控件
        webView.setInitialScale(100);// 初始缩放比例100%
        settings.setUseWideViewPort(true);// 让你可以调整图片至适合webview的大小
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小,可以适应大小不同的屏幕

        // for js
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {// 4.1以上
            // Pages loaded from file: URLs may not read other files or other origins through
            // scripts.
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }
        // Each bridge instance is tied to the WebView it is added to, so callFun checks the URL of
        // the page that called it.
        webView.addJavascriptInterface(new JavaScriptInterface(webView), "app");

        // 开启DOM存储
        settings.setDomStorageEnabled(true);
        // 开启数据库存储
        settings.setDatabaseEnabled(true);
        // 设置数据缓存路径
        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
        settings.setDatabasePath(cacheDirPath);
        // 设置 Application Caches 缓存目录
        settings.setAppCachePath(cacheDirPath);

        // 允许访问本地文件
        settings.setAllowFileAccess(true);
        // 开启 Application Caches
        settings.setAppCacheEnabled(true);
        // 是否允许在web页面运行定位应用
        settings.setGeolocationEnabled(true);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
        settings.setEnableSmoothTransition(true);// 开启过渡动画
    }

    /**
     * Methods exposed to page scripts run on a WebView background thread, so any that touch views
     * or load URLs post to the UI thread first.
     */
    final class JavaScriptInterface {
        private final WebView page;

        public JavaScriptInterface(WebView page) {
            this.page = page;
        }

        @JavascriptInterface
        public void showSource(String html) {
        }

        @JavascriptInterface
        public void empty() {
            LogUtil.i(TAG, "empty()");
        }

        /**
         * 打开首页
         */
        @JavascriptInterface
        public void goHomePage() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    load(UserUtil.getHomePageUrl());
                }
            });

        }

        /**
         * 打开登录页
         */
        @JavascriptInterface
        public void goLoginPage() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    load(LOGIN_PAGE_URL);
                }
            });
        }


        /**
         * 只响应本应用的页面，其它站点的脚本不能调用原生功能
         */
        @JavascriptInterface
        public void callFun(final int funcId, final String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // page.getUrl() is read on the UI thread; only pages accepted by isAppPage
                    // reach callAppJS, and calls from other pages are silently dropped.
                    if (isAppPage(page.getUrl())) {
                        callAppJS(funcId, msg);
                    }
                }
            });
        }
    }

    /**
     * 本应用的页面：本地文件，或首页、登录页所在主机的页面
     */
    private static boolean isAppPage(String url) {
        // Accepts file: URLs, or any URL whose host equals the host of the home page or of the
        // login page; && binds tighter than ||. Example: the bundled error page's file: URL gives
        // true, while a page on another host gives false.
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return "file".equals(uri.getScheme()) || host != null
                && (host.equals(Uri.parse(UserUtil.getHomePageUrl()).getHost()) || host.equals(Uri.parse(LOGIN_PAGE_URL).getHost()));
    }

    @Override
    public void onClick(View v) {
        // Reloads mURL in whichever view is visible now.
        webView.loadUrl(mURL);
    }

    /**
     * 加载url
     *
     * @param url
     */
    protected void load(String url) {
        LogUtil.i(TAG, url);
        webView.loadUrl(url);
        mURL = url;
    }

    /**
     * 一般应用程序改写这个方法 在该方法中完成JS需要执行的方法等;
     */
    protected void onPageLoadFinished() {

    }

    /**
     * 默认为false,不拦截任何URL, 为true 拦截url,不跳到当前WebView
     *
     * @param url
     * @return
     */
    protected boolean shouldInterceptUrlLoading(String url) {
        return false;
    }


    /**
     * 打开文件选择
     */
    private void showOpenFile() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "File Browser"), REQUEST_CODE_CHOOSE_FILE);
    }

    /**
     * The openFileChooser overloads are not overrides of public methods; older WebView versions
     * call them by signature, and each one stores the single-Uri callback.
     */
    private class MyWebChromeClient extends WebChromeClient {

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            showOpenFile();
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            showOpenFile();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            showOpenFile();

        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            mUploadCallbackAboveL = filePathCallback;
            showOpenFile();
            // Returning true means the app takes charge of the callback and must deliver a value,
            // null included, to end the chooser.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // 加载完毕
            if (newProgress == 100) {
                onPageLoadFinished();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            // Doubles the space requested: a request for 5 MB raises the quota to 10 MB.
            quotaUpdater.updateQuota(spaceNeeded * 2);
        }
    }

    /**
     * 5.0以上回调
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {

        // Other request codes, or no pending Lollipop callback, are ignored.
        if (requestCode != REQUEST_CODE_CHOOSE_FILE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK with no intent delivers null and clears the callback.
            if (intent == null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
                return;
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple selections arrive in ClipData, one URI per item; a non-null data string
                // then replaces them with its single URI.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // For a cancelled pick, results stays null; the callback is always cleared so a later
        // result cannot reuse it.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE_FILE) {
            // Nothing to answer unless a chooser callback is pending.
            if (null == mUploadMessage && null == mUploadCallbackAboveL)
                return;
            // Null when the pick was cancelled or returned no intent; used only for the single-Uri
            // callback.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {// 5.0以下的方法
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * ========================Native与JS交互==============================
     */

    @Override
    public void callAppJS(final int functionCode, final String data) {

    }

    /**
     * 隐藏标题栏
     */
    protected void hideDefaultTitleBar() {
        // Records the current URL so that onPageFinished for the same page does not show the bar
        // again.
        callHeaderFromJsUrl = webView.getUrl();
        defaultTitleBar.setVisibility(View.GONE);
    }

    /**
     * 显示标题栏
     */
    protected void showDefaultTitleBar() {
        // Also records the URL, takes the bar's title from the page title and hides the XML title
        // bar so only one bar shows.
        callHeaderFromJsUrl = webView.getUrl();
        defaultTitleBar.setCenter(webView.getTitle());
        titleBar.setVisibility(View.GONE);
        defaultTitleBar.setVisibility(View.VISIBLE);
    }

    /**
     * 重新初始化隐藏的Webview
     */
    private void reInitHiddenWebview() {
        // The old view is removed from the container and destroyed, then a fresh one is inflated,
        // sized to fill the container, given the shared settings, hidden and given the hidden-view
        // client.
        mWebViewContainer.removeView(hiddenWebView);
        hiddenWebView.destroy();
        hiddenWebView = null;
        hiddenWebView = (WebView) LayoutInflater.from(this).inflate(R.layout.item_webview, null);
        mWebViewContainer.addView(hiddenWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        initWebView(hiddenWebView);
        hiddenWebView.setVisibility(View.GONE);
        initHiddenWebViewCacheMode();
    }
}
