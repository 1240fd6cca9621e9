package com.as.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.as.app.AppServer;
import com.as.app.MainActivity;
import com.as.app.R;
import com.as.app.activity.OtherWebActivity;
import com.as.app.webview.JsNativeHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.as.app.AppServer.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web page's frame in com.as.app.MainActivity: title bar, bottom menus, links, back key, dialogs, file chooser. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    private AppServer server;
    private MainActivity main;
    private View page;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        server.answer("/app/version", "{}");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = main.mWebViewFragment.getView();
        webView = (WebView) page.findViewById(R.id.web_view);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void call(int code, String data) {
        ((JsNativeHandler) shadowOf(webView).getJavascriptInterface("app")).callFun(code, data);
        idle();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The back key as the web view hands it to its key listener. */
    private void backKey() {
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(webView, "getListenerInfo"), "mOnKeyListener");
        keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void pageSetsTheTitleBarAndTheBottomMenusWhoseClicksGoBackToIt() {
        call(100, "{\"center\":\"通知\",\"left\":1,\"right\":\"编辑\",\"rmsg\":\"edit\"}");
        assertEquals(View.VISIBLE, page.findViewById(R.id.titlebar).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.top_divider_line).getVisibility());
        assertEquals("通知", text(R.id.titlebar_center_txt));
        assertEquals("编辑", text(R.id.titlebar_right_txt));
        assertEquals(View.VISIBLE, page.findViewById(R.id.titlebar_left_img).getVisibility());
        page.findViewById(R.id.titlebar_right_txt).performClick();
        assertEquals("javascript:callRight(0);", loaded());
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/html/list.html");
        page.findViewById(R.id.titlebar_left_img).performClick();
        assertEquals("javascript:callLeft()", loaded());
        call(100, "{\"center\":\"首页\",\"left\":0}");
        assertEquals(View.GONE, page.findViewById(R.id.titlebar_left_img).getVisibility());
        call(101, "");
        assertEquals(View.GONE, page.findViewById(R.id.titlebar).getVisibility());

        ViewGroup tabs = (ViewGroup) page.findViewById(R.id.bottom_ll);
        call(102, "{\"mode\":2,\"index\":1}");
        assertEquals(View.VISIBLE, page.findViewById(R.id.bottomView).getVisibility());
        assertEquals(4, tabs.getChildCount());
        assertEquals("管理", ((TextView) tabs.getChildAt(2).findViewById(R.id.tv_bottom_title)).getText().toString());
        call(102, "{\"mode\":1,\"index\":0}");
        assertEquals(5, tabs.getChildCount());
        assertEquals("我", ((TextView) tabs.getChildAt(4).findViewById(R.id.tv_bottom_title)).getText().toString());
        tabs.getChildAt(3).performClick();
        assertEquals("javascript:callButtom(3);", loaded());
        call(104, "1,3");
        assertEquals(View.VISIBLE, tabs.getChildAt(3).findViewById(R.id.tv_red_dot).getVisibility());
        assertEquals(View.GONE, tabs.getChildAt(2).findViewById(R.id.tv_red_dot).getVisibility());
        call(103, "");
        assertEquals(View.GONE, page.findViewById(R.id.bottomView).getVisibility());
        call(102, "{\"mode\":1,\"index\":2}");
        call(1000, "");
        assertEquals(View.GONE, page.findViewById(R.id.bottomView).getVisibility());
    }

    @Test
    public void linksWithAnotherTargetOpenAnotherScreenAndBackOnTheHomePageCloses() {
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/html/news.html?target=news"));
        Intent other = shadowOf(main).getNextStartedActivity();
        assertEquals(OtherWebActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("news", other.getStringExtra("target"));
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/html/a.html"));

        shadowOf(webView).setCanGoBack(true);
        backKey();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(main.isFinishing());
        assertFalse(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/html/index.html?x=1"));
        backKey();
        assertTrue(main.isFinishing());
    }

    @Test
    public void scriptDialogsAnswerThePageAndTheFileChooserHandsBackThePick() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        boolean[] answers = new boolean[2];
        chrome.onJsConfirm(webView, "", "删除吗？", new JsResult(r -> answers[0] = r.getResult()));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        chrome.onJsAlert(webView, "", "已保存", new JsResult(r -> answers[1] = r.getResult()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(answers[0]);
        assertTrue(answers[1]);

        Uri[][] picked = new Uri[1][];
        chrome.onShowFileChooser(webView, uris -> picked[0] = uris, null);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://media/external/file/5");
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }
}
