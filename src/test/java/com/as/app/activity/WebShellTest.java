package com.as.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.as.app.AsApp;
import com.as.app.R;
import com.as.app.config.SettingsConfig;
import com.as.app.service.MessageService;
import com.as.app.util.UserUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupWindow;

import java.io.FileOutputStream;

import static com.as.app.activity.WebPages.await;
import static com.as.app.activity.WebPages.call;
import static com.as.app.activity.WebPages.loaded;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** activity.MainActivity, the web shell LauncherActivity opens, and the codes its pages send. */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest {
    private AsApp app;
    private MainActivity shell;

    @Before
    public void start() {
        app = AsApp.getInstance();
        shell = open(new Intent(app, MainActivity.class));
    }

    static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private WebViewClient client() {
        return shadowOf(shell.webView).getWebViewClient();
    }

    private View tab(int i) {
        return ((ViewGroup) shell.bottomView.findViewById(R.id.bottom_ll)).getChildAt(i);
    }

    @Test
    public void linkWithZzKeepsTheUserIdForTheHomePage() throws Exception {
        assertFalse(client().shouldOverrideUrlLoading(shell.webView, "http://www.app-host.example/app/a.htm?zz=42"));
        await(() -> UserUtil.getHomePageUrl().endsWith("index.htm?zz=42"));
        shell.webView.loadUrl("about:blank");
        ((WebBaseActivity.JavaScriptInterface) shadowOf(shell.webView).getJavascriptInterface("app")).goHomePage();
        WebPages.idle();
        assertEquals(UserUtil.getHomePageUrl(), loaded(shell.webView));
    }

    @Test
    public void titleBarFromJsonWithMenuAndActions() {
        call(shell, 100, "{\"center\":\"首页\",\"bgcolor\":\"336699\",\"fontcolor\":\"ffffff\",\"linecolor\":\"cccccc\","
                + "\"height\":48,\"fontsize\":16,\"left\":\"返回\",\"leftclick\":\"goBack()\",\"right\":\"更多\","
                + "\"rightclick\":\"\",\"listflag\":1,\"list\":[{\"title\":\"分享\",\"click\":\"share()\"}]}");
        assertEquals(View.VISIBLE, shell.titleBar.getVisibility());
        assertEquals(View.GONE, shell.defaultTitleBar.getVisibility());
        assertEquals(View.VISIBLE, shell.findViewById(R.id.top_divider_line).getVisibility());
        assertEquals("首页", ((TextView) shell.titleBar.findViewById(R.id.titlebar_center_txt)).getText().toString());

        shell.titleBar.findViewById(R.id.titlebar_left_txt).performClick();
        assertEquals("javascript:goBack()", loaded(shell.webView));
        shell.titleBar.findViewById(R.id.titlebar_right_txt).performClick();
        PopupWindow menu = ShadowPopupWindow.getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ((ViewGroup) menu.getContentView().findViewById(R.id.pop_layout)).getChildAt(0).performClick();
        assertEquals("javascript:share()", loaded(shell.webView));

        call(shell, 107, null);
        assertEquals(View.GONE, shell.titleBar.getVisibility());
    }

    @Test
    public void bottomTabsFromJsonAndRedPointLists() {
        String item = "{\"pic\":\"drawable://" + R.drawable.first_nor + "\",\"spic\":\"drawable://" + R.drawable.first_pre + "\",\"url\":\"http://www.app-host.example/app/";
        call(shell, 101, "{\"bgcolor\":\"ffffff\",\"index\":0,\"list\":[" + item + "0.htm\"}," + item + "1.htm\"}," + item + "2.htm\"}]}");
        assertEquals(View.VISIBLE, shell.bottomView.getVisibility());
        tab(1).performClick();
        assertEquals("http://www.app-host.example/app/1.htm", loaded(shell.webView));

        call(shell, 104, "0,x,2,7");
        int[] expected = {View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], tab(i).findViewById(R.id.tv_red_dot).getVisibility());
        }
        call(shell, 104, "");
        assertEquals(View.GONE, tab(0).findViewById(R.id.tv_red_dot).getVisibility());
        call(shell, 102, null);
        assertEquals(View.GONE, shell.bottomView.getVisibility());
    }

    @Test
    public void photoFromTheAlbumIsCroppedAndSentToThePageAsBase64() throws Exception {
        call(shell, 103, null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.sheet_items)).getChildAt(1).performClick();
        Intent pick = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        shadowOf(shell).receiveResult(pick, MainActivity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(shell).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(shell).receiveResult(crop, MainActivity.RESULT_OK, null);
        assertTrue(loaded(shell.webView).startsWith("javascript:readFun('103','"));
    }

    @Test
    public void pushDataStartsTheServiceOnPauseAndLogoutClearsIt() {
        CookieManager.getInstance().setCookie("http://www.app-host.example", "sid=1");
        call(shell, 105, "{\"time\":30,\"url\":\"http://push.example/\",\"uid\":\"u7\"}");
        assertEquals(30, SettingsConfig.getInt(app, "pull_time"));
        assertEquals("u7", SettingsConfig.getString(app, "KEY_IM_CURRENT_ACCOUNT"));
        shadowOf(shell).callOnPause();
        assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        call(shell, 106, null);
        assertFalse(SettingsConfig.getBoolean(app, "push_switch"));
        assertTrue(SettingsConfig.getString(app, "KEY_IM_CURRENT_ACCOUNT") == null
                || SettingsConfig.getString(app, "KEY_IM_CURRENT_ACCOUNT").isEmpty());
        assertNull(CookieManager.getInstance().getCookie("http://www.app-host.example"));
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void previewAndClearCaches() {
        call(shell, 108, "http://img.example/a.jpg");
        Intent preview = shadowOf(shell).getNextStartedActivity();
        assertEquals("http://img.example/a.jpg", preview.getStringExtra("url"));
        Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup();

        app.getCache().putBytes("http://www.app-host.example/app/a.htm", new byte[]{1});
        call(shell, 109, null);
        assertNull(app.getCache().getBytes("http://www.app-host.example/app/a.htm"));
        assertTrue(shadowOf(shell.webView).wasClearCacheCalled());
    }

    @Test
    public void locationIsSentToThePage() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.4);
        here.setLatitude(39.9);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        call(shell, 110, null);
        await(() -> loaded(shell.webView).startsWith("javascript:readFun('110','{\"x\":116.4,\"y\":39.9"));
    }

    @Test
    public void imLoginContactsChatBadgeAndSentMessages() throws Exception {
        call(shell, 200, "{\"id\":\"web1\",\"token\":\"t\",\"appkey\":\"key\"}");
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        call(shell, 202, null);
        assertEquals(RecentContactsListActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
        call(shell, 203, "web2");
        assertEquals("web2", shadowOf(shell).getNextStartedActivity().getExtras().get("account"));

        NIMClient.getService(MsgService.class).sendMessage(new IMMessage("web2", "web1", "hi"));
        WebPages.idle();
        assertEquals(View.VISIBLE, shell.findViewById(R.id.iv_unread_msg).getVisibility());
        NIMClient.getService(MsgService.class).sendMessage(new IMMessage("web1", "web2", "yo"));
        await(() -> "javascript:readFun('201','{\"zz\":\"web1\",\"tozz\":\"web2\"}')".equals(loaded(shell.webView)));
        call(shell, 106, null);
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
    }

    @Test
    public void linkInterception() {
        assertTrue(client().shouldOverrideUrlLoading(shell.webView, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(shell).getNextStartedActivity().getAction());
        assertFalse(client().shouldOverrideUrlLoading(shell.webView, "http://www.app-host.example/app/a.htm"));
        assertNull(shadowOf(shell).getNextStartedActivity());

        String blank = "http://www.app-host.example/app/b.htm?target=_blank";
        assertTrue(client().shouldOverrideUrlLoading(shell.webView, blank));
        MainActivity window = open(shadowOf(shell).getNextStartedActivity());
        assertEquals(blank, loaded(window.webView));
        assertEquals(View.VISIBLE, window.titleBar.getTvExit().getVisibility());

        assertTrue(client().shouldOverrideUrlLoading(shell.webView, "http://other.example/c.htm"));
        assertEquals("http://other.example/c.htm", loaded(open(shadowOf(shell).getNextStartedActivity()).webView));
    }

    @Test
    public void backKeyGoesBackOrHomeAfterAnError() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(shell.webView).setCanGoBack(true);
        assertTrue(shell.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(shell.webView).getGoBackInvocations());

        client().onReceivedError(shell.webView, WebViewClient.ERROR_HOST_LOOKUP, "down", "http://www.app-host.example/app/x.htm");
        WebPages.idle();
        assertEquals("file:///android_asset/error/no-found.html", loaded(shell.webView));
        assertTrue(shell.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(UserUtil.getHomePageUrl(), loaded(shell.webView));

        MainActivity other = open(new Intent(app, MainActivity.class));
        shadowOf(other.webView).getWebViewClient().shouldOverrideUrlLoading(other.webView, "http://www.school-app.example/app/user/index.htm?zz=1");
        assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(shadowOf(other).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
