/*
 * Hosts one web page in a WebView and links it to a native title bar and bottom navigation bar
 * that the page can drive. newInstance stores the start URL, an optional target name and a header
 * flag as arguments. onCreateView reads them in initView, connects bar clicks to the page
 * functions callLeft, callRight and callButtom, installs the WebView and Chrome clients, then
 * loads the URL. Each navigation goes through shouldInterceptUrlLoading, which keeps file and
 * same-host links in this view and tracks mCurrentUrl for back handling; other links open
 * OtherWebActivity. Page file pickers store a callback, start a system chooser and get their
 * answer in onActivityResult.
 */
package com.as.app.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.as.app.R;
import com.as.app.activity.BaseActivity;
import com.as.app.activity.OtherWebActivity;
import com.as.app.bean.MenuItemBean;
import com.as.app.bean.TitleBean;
import com.as.app.utils.UrlUtil;
import com.as.app.view.BottomView;
import com.as.app.view.OnBottomClickListener;
import com.as.app.view.OnTitleClickListener;
import com.as.app.view.TitleBar;
import com.as.app.webview.JsNativeHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a BaseActivity, because onPageFinished and updateTitleBar cast
 * getActivity() to it.
 */
public class WebViewFragment extends Fragment {

    private static final String TAG = "WebViewFragment";
    public static final int CODE_MSG_URL_RIGHT = 257;
    public static final int CODE_MSG_URL_ERROR = 256;

    private WebView mWebView;
    /**
     * Stays -1 until updateBottomView first builds a menu; a later call with the same mode only
     * moves the selection.
     */
    private int mCurrentBottomMode = -1;
    private static final String EXTRA_URL = "EXTRA_URL";
    private static final String EXTRA_TARGET = "EXTRA_TARGET";
    private static final String EXTRA_SHOW_HEAD = "EXTRA_SHOW_HEAD";

    protected TitleBar titleBar;
    protected BottomView bottomView;

    /**
     * When true, the title bar's left button asks the page to handle back through callLeft instead
     * of using WebView history.
     */
    private boolean isShowHead;
    /**
     * The start URL: onBackClick compares against it to decide when to close, and
     * shouldInterceptUrlLoading checks link hosts against it.
     */
    private String mOriginUrl;
    private String mLastUrl;
    private String mCurrentUrl;
    /**
     * Compared with a link's target query parameter; a different value opens the link in another
     * activity.
     */
    private String mCurrentTarget;
    private View topDividerLine;

    /**
     * Values go into the fragment arguments, so the framework keeps them if it recreates the
     * fragment; target may be null.
     */
    public static WebViewFragment newInstance(String url,String target,boolean isShowCustomHeader) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, url);
        bundle.putString(EXTRA_TARGET,target);
        bundle.putBoolean(EXTRA_SHOW_HEAD,isShowCustomHeader);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static WebViewFragment newInstance(String url,boolean isShowCustomHeader) {
        return newInstance(url,null,isShowCustomHeader);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_webview,null);
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView){
        // getArguments() is only set when the fragment is built through newInstance.
        mOriginUrl = getArguments().getString(EXTRA_URL);
        mCurrentTarget = getArguments().getString(EXTRA_TARGET);
        mCurrentUrl = mOriginUrl;
        isShowHead = getArguments().getBoolean(EXTRA_SHOW_HEAD);
        topDividerLine = contentView.findViewById(R.id.top_divider_line);
        mWebView = (WebView) contentView.findViewById(R.id.web_view);

        titleBar = (TitleBar) contentView.findViewById(R.id.titlebar);
        // For example, tapping right button 2 runs javascript:callRight(2); in the page, while the
        // exit button runs the page's callLeft().
        titleBar.setOnTitleClickListener(new OnTitleClickListener() {
            @Override
            public void onTitleLeftClick(String action) {
                onBackClick(true);
            }

            @Override
            public void onTitleRightClick(int index) {
                mWebView.loadUrl("javascript:callRight(" + index + ");");
            }

            @Override
            public void onExitClick() {
                mWebView.loadUrl("javascript:callLeft()");
            }
        });
        titleBar.setVisibility(isShowHead ? View.VISIBLE :View.GONE);
        bottomView = (BottomView) contentView.findViewById(R.id.bottomView);

        // The clients are installed before the first loadUrl, so the first page already updates
        // the activity title when it finishes.
        initViews();
        mWebView.loadUrl(mCurrentUrl);

        bottomView.setBottomClickListener(new OnBottomClickListener() {
            @Override
            public void onBottomClick(int index) {
                // Bottom tab index n becomes javascript:callButtom(n); so the page decides what
                // the tab does.
                mWebView.loadUrl("javascript:callButtom(" + index + ");");
            }
        });
    }

    /**
     * Back handling in three cases, tried in order: at the start page the activity closes; a
     * left-button tap with the header shown goes to the page's callLeft; otherwise WebView history
     * goes back, or the activity closes when there is none.
     */
    private void onBackClick(boolean isLeftClick) {
        String noParamCurrentUrl = UrlUtil.getNoParamUrl(mCurrentUrl);
        if (mOriginUrl.contains(noParamCurrentUrl)) {
            getActivity().finish();
        } else if(isShowHead && isLeftClick){
            mWebView.loadUrl("javascript:callLeft()");
        }else{
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * The null check makes this safe to call before onCreateView has created the WebView.
     */
    public void loadUrl(String url){
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }


    /**
     * Mode 1 gives five items, and modes 2 and 3 give four each. Any other mode, such as the 0
     * that a missing JSON field yields, gives an empty list. Each item carries a normal icon, a
     * pressed icon and a label.
     */
    public List<MenuItemBean> getMenuList(int mode) {
        List<MenuItemBean> list = new ArrayList<>();
        if (mode == 1) {
            MenuItemBean mi1 = new MenuItemBean(R.drawable.first_nor, R.drawable.first_pre, "信息");
            list.add(mi1);
            MenuItemBean mi2 = new MenuItemBean(R.drawable.second_nor, R.drawable.second_pre, "学校");
            list.add(mi2);
            MenuItemBean mi3 = new MenuItemBean(R.drawable.third_nor, R.drawable.third_pre, "发现");
            list.add(mi3);
            MenuItemBean mi4 = new MenuItemBean(R.drawable.forth_nor, R.drawable.forth_pre, "好友");
            list.add(mi4);
            MenuItemBean mi5 = new MenuItemBean(R.drawable.fifth_nor, R.drawable.fifth_pre, "我");
            list.add(mi5);
        } else if (mode == 2) {
            MenuItemBean mi1 = new MenuItemBean(R.drawable.first2_nor, R.drawable.first2_pre, "数据");
            list.add(mi1);
            MenuItemBean mi2 = new MenuItemBean(R.drawable.second2_nor, R.drawable.second2_pre, "通知");
            list.add(mi2);
            MenuItemBean mi3 = new MenuItemBean(R.drawable.third2_nor, R.drawable.third2_pre, "管理");
            list.add(mi3);
            MenuItemBean mi4 = new MenuItemBean(R.drawable.forth2_nor, R.drawable.forth2_pre, "我的");
            list.add(mi4);
        } else if (mode == 3) {
            MenuItemBean mi1 = new MenuItemBean(R.drawable.first3_nor, R.drawable.first3_pre, "通知公告");
            list.add(mi1);
            MenuItemBean mi2 = new MenuItemBean(R.drawable.second3_nor, R.drawable.second3_pre, "学习中心");
            list.add(mi2);
            MenuItemBean mi3 = new MenuItemBean(R.drawable.third3_nor, R.drawable.third3_pre, "课程直播");
            list.add(mi3);
            MenuItemBean mi4 = new MenuItemBean(R.drawable.forth3_nor, R.drawable.forth3_pre, "个人中心");
            list.add(mi4);
        }
        return list;
    }

    private void initViews() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean shouldOverrideUrl = true;
                // The check is lowercased, so TEL: links also open the dialer, and the page itself
                // never tries to load them.
                if (url.toLowerCase().startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else {
					if(! shouldInterceptUrlLoading(url)){
						// Only navigations that stay in this view update mCurrentUrl, so
						// onBackClick always sees the page really on screen.
						mLastUrl = mCurrentUrl;
						mCurrentUrl = url;
						shouldOverrideUrl = false;
					}else {
						shouldOverrideUrl = true;
					}
                }
                return shouldOverrideUrl;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                BaseActivity activity = (BaseActivity) getActivity();
                // The null check skips the title update if the page finishes after the fragment
                // has left its activity.
                if(activity != null){
                    activity.setMyTitle(view.getTitle());
                }
            }
        });
		
        initWebView();
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled", "JavascriptInterface"})
    protected void initWebView() {

        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean onKey = true;
                // A back press on key-down runs onBackClick(false), so it goes to history or
                // closes and never calls the page's callLeft.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
						onBackClick(false);
                    } else {
                    	onKey = false;
                    }
                } else {// 按下以外的事件只消费返回键的，其它交给WebView
                    // The back key's up event is also consumed, so the WebView sees no half of a
                    // back press, while other keys pass through.
                    onKey = keyCode == KeyEvent.KEYCODE_BACK;
                }
                return onKey;
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before KitKat, the Web SQL database path is set explicitly under the app's private
            // data directory.
            mWebView.getSettings().setDatabasePath("/data/data/" + mWebView.getContext().getPackageName() + "/databases/");
        }
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        //支持https

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources, such as images,
            // instead of blocking all of them.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setBuiltInZoomControls(false);
        // A 100% initial scale, together with a wide viewport and overview mode, sizes pages to
        // the view width.
        mWebView.setInitialScale(100);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 绑定Js接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        // The page sees this handler as window.app, and it receives this fragment so page calls
        // can reach the bar methods below.
        mWebView.addJavascriptInterface(new JsNativeHandler(WebViewFragment.this), "app");

        // 开启localStorage
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setEnableSmoothTransition(true);
        // The app-cache files live in the app's cache directory.
        String appCachePath = getContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setTitle("Alert");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }

                });
                b.setCancelable(false);
                b.create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setTitle("Confirm");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                b.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                // 返回键或点击外部关闭对话框时按取消回复页面
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                b.create().show();
                return true;
            }

            @Deprecated
            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                // Each time the limit is reached, the quota becomes twice the needed size; for
                // example, a request for 5 MB sets the quota to 10 MB.
                quotaUpdater.updateQuota(requiredStorage * 2);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Returning false leaves prompt() to the WebView's default handling.
                return false;
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Log.d(TAG, message + " -- From line " + lineNumber + " of " + sourceID);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to logcat with its line and source, and returning true
                // marks the message as handled.
                Log.d(TAG, consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                return true;
            }


            // These overloads have no @Override. Each stores the single-URI callback that
            // onActivityResult answers, then opens the chooser.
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


            // Returning true promises the array callback an answer from onActivityResultAboveL.
            // fileChooserParams is ignored, so the chooser always offers every type.
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                showOpenFile();
                return true;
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

            //回调方法提供view用户创建一个新的窗口。注意，为了使用这个窗口，
            // WebView必须通过WebView.WebViewTransport将它发送给目标WebView的object
            //，并通过sendToTarget()发送该消息到目标WebView
            // isDialog:如果为true，窗口应该被显示在对话框式的WebView，否则，它应该被显示在一个完整的浏览器窗口。
            // isUserGesture:如果窗口是由用户操作创建的，则为true(例如指向一个链接)
            // resultMsg:包含新的WebView的消息，类型为WebView.WebViewTransport
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The default returns false, so window.open creates no new WebView here.
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
        });
    }


    /**
     * Any openable content of any MIME type may be picked, and the result comes back to
     * onActivityResult under REQUEST_CODE_CHOOSE_FILE.
     */
    private void showOpenFile() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(
                Intent.createChooser(i, "File Browser"),
                REQUEST_CODE_CHOOSE_FILE);
    }
    // android 5.0及以上
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Runs only for the chooser request with a pending array callback, so other results are
        // ignored.
        if (requestCode != REQUEST_CODE_CHOOSE_FILE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        // Any result other than RESULT_OK delivers null, which the page sees as a cancelled pick.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
                return;
            }
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            // With several files picked, each ClipData item becomes one array entry; for example,
            // three picked files give an array of 3 URIs.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // When a single data URI is also present, it replaces the ClipData array, giving an
            // array of exactly one.
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        // The callback is cleared after its one delivery, so a later result cannot answer it
        // again.
        mUploadCallbackAboveL = null;
    }
    protected ValueCallback<Uri> mUploadMessage;
    protected ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * The chooser's request code; results with any other code are ignored.
     */
    protected static final int REQUEST_CODE_CHOOSE_FILE = 1;
    /**
     * 处理文件选择结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the chooser's request code with a waiting callback is handled.
        if (requestCode == REQUEST_CODE_CHOOSE_FILE
                && (mUploadMessage != null || mUploadCallbackAboveL != null)) {
            Uri result = null;
            if(data != null && resultCode == Activity.RESULT_OK){
                result = data.getData();
            }
            // The array callback wins if both are set; the single-URI callback only gets
            // data.getData() after RESULT_OK, and null otherwise.
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data) ;
            }else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }



	/**路径拦截，处理各种url，视情况进行拦截*/
	protected boolean shouldInterceptUrlLoading(String url){
        // Returns true to keep the URL out of this WebView. null and about:blank are always
        // blocked.
        boolean shouldIntercept = true;
        if (url == null || url.equals("about:blank")) {
            return shouldIntercept;
        }
        Map<String,String> map = UrlUtil.getQueryMap(url);
        // A target parameter other than mCurrentTarget opens the link in OtherWebActivity under
        // that target. For example, with mCurrentTarget null, ...?target=x opens elsewhere, while
        // an equal target falls through to the host check.
        if(map != null && map.get("target") != null){
            String targetValue = map.get("target");
            if(!targetValue.equals(mCurrentTarget)){
                startActivity(OtherWebActivity.getStartIntent(getActivity(),url,targetValue));
                return shouldIntercept;
            }
        }
        // Any URL starting with file stays in this view without a host check.
        if (url.startsWith("file")) {
            shouldIntercept = false;
        } else {
            // 链接的主机不在原始链接中时，用新的页面打开链接
            if (mOriginUrl.contains(UrlUtil.getHost(url))) {
                shouldIntercept = false;
            } else {
                startActivity(OtherWebActivity.getStartIntent(getActivity(),url,null));
            }
        }
        return shouldIntercept;
	}

    public void showRedDotMsg(String pos){
        // The position string goes to BottomView unchanged.
        bottomView.showRedPoint(pos);
    }


    private void clearAllCache() {

    }




    /**更新titleBar*/
    public void updateTitleBar(String data){
        if(!TextUtils.isEmpty(data)){
            try {
                // isShowHead becomes true before parsing, so left-button taps go to the page's
                // callLeft even if the JSON later fails.
                isShowHead = true;
                BaseActivity activity = (BaseActivity) getActivity();
                activity.hideToolbar();
                TitleBean titleBean = JSON.parseObject(data,TitleBean.class);
                titleBar.setVisibility(View.VISIBLE);
                titleBar.setCenter(titleBean.getCenter());
                topDividerLine.setVisibility(View.VISIBLE);
                // A left value of 0 hides the back button; any other value shows it.
                titleBar.setBackVisible(titleBean.getLeft() == 0 ? false : true);
                titleBar.setRight(titleBean.getRight(),titleBean.getRmsg());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**隐藏TitleBar*/
    public void hiddenTitleBar(){
        titleBar.setVisibility(View.GONE);
    }

    /***底部导航栏*/
    public void updateBottomView(String data){
        if(!TextUtils.isEmpty(data)){
            try {
                JSONObject json = new JSONObject(data);
                bottomView.setVisibility(View.VISIBLE);
                // Expects JSON such as {"mode":2,"index":1}; optInt returns 0 for a missing field,
                // which selects index 0 or builds an empty menu.
                int mode = json.optInt("mode");
                // For example, mode 2 with index 0 first builds four tabs and selects the first; a
                // later mode 2 with index 3 only moves the selection.
                if(mode == mCurrentBottomMode){
                    //只改变焦点
                    bottomView.checkPosition(json.optInt("index"));
                }else{
                    //重新设置
                    bottomView.initMenus(getMenuList(mode));
                    bottomView.checkPosition(json.optInt("index"));
                    mCurrentBottomMode = mode;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**隐藏底部导航栏*/
    public void hiddenBottomView(){
        bottomView.setVisibility(View.GONE);
    }

    /**加载链接*/
    private void load(String url) {
        mWebView.loadUrl(url);
    }

    public void callJsScript(String jsScript){
        // The string is handed to loadUrl unchanged, so it must already carry the javascript:
        // prefix.
        mWebView.loadUrl(jsScript);
    }

}
