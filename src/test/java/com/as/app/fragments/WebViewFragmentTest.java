/*
 * Checks the web fragment inside the main screen, started through MainScreen, which also supplies
 * the bridge call and the last loaded URL. Setup takes the fragment's root view and the web view
 * client, so each test can trigger page codes, link clicks, back keys and chrome callbacks and
 * then read visibility and text from that view. Teardown stops the screen. The codes here differ
 * from MainActivity's: 100 sets the title bar, 101 hides it, 102 fills the bottom tabs by mode,
 * 103 hides them and 104 marks red dots.
 */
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
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.as.app.MainScreen;
import com.as.app.R;
import com.as.app.activity.OtherWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The page's frame: title and bottom JSON, links, back key, script dialogs, file chooser. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    private static final String H = "file:///android_asset/html/";
    private MainScreen screen;
    private View page;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        screen = new MainScreen().start(null);
        page = screen.main.mWebViewFragment.getView();
        client = shadowOf(screen.webView).getWebViewClient();
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return page.findViewById(id).getVisibility();
    }

    @Test
    public void pageSetsTheTitleBarAndTheBottomMenusWhoseClicksGoBackToIt() {
        // left 1 shows the left image button, and the right text calls callRight(0) when tapped.
        screen.call(100, "{\"center\":\"通知\",\"left\":1,\"right\":\"编辑\",\"rmsg\":\"edit\"}");
        assertEquals(View.VISIBLE, shown(R.id.titlebar));
        assertEquals("通知", text(page, R.id.titlebar_center_txt));
        page.findViewById(R.id.titlebar_right_txt).performClick();
        assertEquals("javascript:callRight(0);", screen.loaded());
        // The left click is checked after moving to list.html, where it calls the page's
        // callLeft().
        client.shouldOverrideUrlLoading(screen.webView, H + "list.html");
        page.findViewById(R.id.titlebar_left_img).performClick();
        assertEquals("javascript:callLeft()", screen.loaded());
        screen.call(100, "{\"center\":\"首页\",\"left\":0}");
        assertEquals(View.GONE, shown(R.id.titlebar_left_img));
        screen.call(101, "");
        assertEquals(View.GONE, shown(R.id.titlebar));

        ViewGroup tabs = (ViewGroup) page.findViewById(R.id.bottom_ll);
        // mode 2 gives a tab set whose third title is 管理; mode 1 gives five tabs, and each click
        // calls callButtom with that tab's index.
        screen.call(102, "{\"mode\":2,\"index\":1}");
        assertEquals("管理", text(tabs.getChildAt(2), R.id.tv_bottom_title));
        screen.call(102, "{\"mode\":1,\"index\":0}");
        assertEquals(5, tabs.getChildCount());
        tabs.getChildAt(3).performClick();
        assertEquals("javascript:callButtom(3);", screen.loaded());
        // 104 with "1,3" marks tabs 1 and 3; the test checks tab 3.
        screen.call(104, "1,3");
        assertEquals(View.VISIBLE, tabs.getChildAt(3).findViewById(R.id.tv_red_dot).getVisibility());
        screen.call(103, "");
        assertEquals(View.GONE, shown(R.id.bottomView));
    }

    @Test
    public void linksWithAnotherTargetOpenAnotherScreenAndBackOnTheHomePageCloses() {
        // A named target opens OtherWebActivity with that target; an outside site also opens a new
        // screen, with the URL as an extra.
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, H + "n.html?target=news"));
        Intent other = shadowOf(screen.main).getNextStartedActivity();
        assertEquals(OtherWebActivity.class.getName() + " news", other.getComponent().getClassName() + " " + other.getStringExtra("target"));
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, "http://other.example/x.htm")); // an outside site: not in this view
        assertEquals("http://other.example/x.htm", shadowOf(screen.main).getNextStartedActivity().getStringExtra("url"));

        // The web view's OnKeyListener is read by reflection from its listener info so back can be
        // sent to it directly.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(screen.webView, "getListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // After an ordinary link, back steps back in history; on index.html, back finishes the
        // activity.
        assertFalse(client.shouldOverrideUrlLoading(screen.webView, H + "a.html"));
        shadowOf(screen.webView).setCanGoBack(true);
        keys.onKey(screen.webView, KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(screen.webView).getGoBackInvocations());
        assertFalse(client.shouldOverrideUrlLoading(screen.webView, H + "index.html?x=1"));
        keys.onKey(screen.webView, KeyEvent.KEYCODE_BACK, back);
        assertTrue(screen.main.isFinishing());
    }

    @Test
    public void scriptDialogsAnswerThePageAndTheFileChooserHandsBackThePick() {
        WebChromeClient chrome = shadowOf(screen.webView).getWebChromeClient();
        boolean[] answers = new boolean[2];
        // Cancel on a confirm answers false and OK on an alert answers true; cancelling the third
        // dialog cancels its JsResult once idle runs the listener.
        chrome.onJsConfirm(screen.webView, "", "删除吗？", new JsResult(r -> answers[0] = r.getResult()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        chrome.onJsAlert(screen.webView, "", "已保存", new JsResult(r -> answers[1] = r.getResult()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JsResult leave = new JsResult(r -> { });
        chrome.onJsConfirm(screen.webView, "", "离开吗？", leave);
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // back key or a tap outside
        MainScreen.idle();
        assertTrue(shadowOf(leave).wasCancelled());
        assertFalse(answers[0]);
        assertTrue(answers[1]);

        // onShowFileChooser starts a chooser for a result, and the picked Uri comes back to the
        // callback as a one-element array.
        Uri[][] picked = new Uri[1][];
        chrome.onShowFileChooser(screen.webView, uris -> picked[0] = uris, null);
        Intent chooser = shadowOf(screen.main).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://m/5");
        shadowOf(screen.main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }
}
