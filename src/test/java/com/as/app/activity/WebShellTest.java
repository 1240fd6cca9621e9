/*
 * Exercises activity.MainActivity, the web shell, from the page's side. It sends bridge codes with
 * WebPages.call, clicks links through the web view client, and fires key events and web view
 * callbacks. Afterwards it checks views, started activities and services, toasts, settings,
 * cookies and the app cache. A fresh shell is built before each test, and open builds more shells
 * when a test needs a separate window or a shell that has not yet taken a code. Network tests
 * start a local WebPages server and stop it at the end; the update and cache tests rely on its
 * Range handling and on the cache shared through AsApp.
 */
package com.as.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.as.app.AsApp;
import com.as.app.MainScreen;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.Scanner;

import static com.as.app.activity.WebPages.await;
import static com.as.app.activity.WebPages.call;
import static com.as.app.activity.WebPages.loaded;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** activity.MainActivity, the web shell LauncherActivity opens: the codes its pages send, its links and its page cache. */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest {
    /**
     * URLs under this prefix are loaded in place as the app's own pages, unlike the outside site
     * in linkInterception.
     */
    private static final String HOST = "http://www.app-host.example/app/";
    private final AsApp app = AsApp.getInstance();
    /**
     * The controller is kept so a test can drive lifecycle steps such as pause.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity shell;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        shell = controller.get();
    }

    private MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent == null ? new Intent(app, MainActivity.class) : intent).setup().get();
    }

    /**
     * Returns whether the shell took the link over; false means the web view loads it itself.
     */
    private boolean click(MainActivity screen, String url) {
        return shadowOf(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, url);
    }

    private View tab(int i) {
        return ((ViewGroup) shell.bottomView.findViewById(R.id.bottom_ll)).getChildAt(i);
    }

    @Test
    public void linkWithZzKeepsTheUserIdForTheHomePage() throws Exception {
        // A zz query parameter on an in-site link becomes the user id in the home page URL; the
        // URL is updated asynchronously, hence the await.
        assertFalse(click(shell, HOST + "a.htm?zz=42"));
        await(() -> UserUtil.getHomePageUrl().endsWith("index.htm?zz=42"));
        WebPages.bridge(shell).goHomePage();
        WebPages.idle();
        assertEquals(UserUtil.getHomePageUrl(), loaded(shell.webView));
        WebPages.bridge(shell).goLoginPage();
        WebPages.idle();
        // The login page is a fixed URL and carries no zz.
        assertEquals("https://www.school-app.example/app/user/index.htm", loaded(shell.webView));
    }

    @Test
    public void titleAndBottomBarsFromJsonAndRedPointLists() {
        call(shell, 100, "{'center':'首页','bgcolor':'336699','fontcolor':'ffffff','linecolor':'cccccc','height':48,'fontsize':16,"
                + "'left':'返回','leftclick':'goBack()','right':'更多','listflag':1,'list':[{'title':'分享','click':'share()'}]}");
        // A custom title bar from code 100 hides the default one, and linecolor shows the divider.
        assertEquals(View.GONE, shell.defaultTitleBar.getVisibility());
        assertEquals(View.VISIBLE, shell.findViewById(R.id.top_divider_line).getVisibility());
        assertEquals("首页", ((TextView) shell.titleBar.findViewById(R.id.titlebar_center_txt)).getText().toString());
        shell.titleBar.findViewById(R.id.titlebar_left_txt).performClick();
        assertEquals("javascript:goBack()", loaded(shell.webView));
        shell.titleBar.findViewById(R.id.titlebar_right_txt).performClick();
        // listflag 1 makes the right button open a popup built from list, whose first entry runs
        // share().
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.pop_layout)).getChildAt(0).performClick();
        assertEquals("javascript:share()", loaded(shell.webView));

        call(shell, 107, null);
        assertEquals(View.GONE, shell.titleBar.getVisibility());

        // Code 101 without a list still shows the bottom bar.
        call(shell, 101, "{'bgcolor':'ffffff','index':0}");
        assertEquals(View.VISIBLE, shell.bottomView.getVisibility());
        String item = "{'pic':'drawable://" + R.drawable.first_nor + "','spic':'drawable://" + R.drawable.first_pre + "','url':'" + HOST;
        call(shell, 101, "{'bgcolor':'ffffff','index':0,'list':[" + item + "0.htm'}," + item + "1.htm'}," + item + "2.htm'}]}");
        tab(1).performClick();
        assertEquals(HOST + "1.htm", loaded(shell.webView));

        // Code 104 takes comma-separated tab indexes: 0 and 2 get a dot, while x is not a number
        // and 7 is past the three tabs, so tab 1 stays without a dot and nothing fails.
        call(shell, 104, "0,x,2,7");
        int[] expected = {View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < 3; i++) assertEquals(expected[i], tab(i).findViewById(R.id.tv_red_dot).getVisibility());
        // An empty list clears the dots.
        call(shell, 104, "");
        assertEquals(View.GONE, tab(0).findViewById(R.id.tv_red_dot).getVisibility());
        // Code 102 hides the bottom bar again.
        call(shell, 102, null);
        assertEquals(View.GONE, shell.bottomView.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodeFile needs java.io opened (surefire argLine)
    public void albumPhotoIsCroppedAndSentToThePage() throws Exception {
        // Code 103 opens a picture-source sheet, and its entry at index 1 picks from the album.
        call(shell, 103, null);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sheet_items)).getChildAt(1).performClick();
        shadowOf(shell).receiveResult(shadowOf(shell).getNextStartedActivity(), MainActivity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The picked image goes to a crop activity; the test writes a 4x4 JPEG into that
        // activity's EXTRA_OUTPUT file as the crop result.
        Intent crop = shadowOf(shell).getNextStartedActivity();
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // The result intent is null, so the page gets the image through the output file, reported
        // as readFun with code 103.
        shadowOf(shell).receiveResult(crop, MainActivity.RESULT_OK, null);
        assertTrue(loaded(shell.webView).startsWith("javascript:readFun('103','"));

        call(shell, 103, null);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sheet_items)).getChildAt(1).performClick();
        Intent pick = shadowOf(shell).getNextStartedActivity();
        // checkActivities(true) makes starting an activity that no installed app resolves throw,
        // so the crop cannot start and the image failure toast shows instead.
        shadowOf(app).checkActivities(true); // no app crops
        shadowOf(shell).receiveResult(pick, MainActivity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertEquals(app.getString(R.string.image_process_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewAndClearCaches() {
        // Code 108 opens the preview with the URL as an extra, and building ImagePreviewActivity
        // from that intent checks that it starts.
        call(shell, 108, "http://img.example/a.jpg");
        Intent preview = shadowOf(shell).getNextStartedActivity();
        assertEquals("http://img.example/a.jpg", preview.getStringExtra("url"));
        Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup();

        // Code 109 empties both the app cache and the web view's cache.
        app.getCache().putBytes(HOST + "a.htm", new byte[]{1});
        call(shell, 109, null);
        assertNull(app.getCache().getBytes(HOST + "a.htm"));
        assertTrue(shadowOf(shell.webView).wasClearCacheCalled());
    }

    @Test
    public void locationIsSentToThePageOnceLocationIsOn() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        String gps = LocationManager.GPS_PROVIDER;
        Location here = new Location(gps);
        here.setLongitude(116.4);
        here.setLatitude(39.9);
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        // With both providers off, the first code 110 yields no location; after GPS is enabled,
        // the second call sends longitude as x and latitude as y to readFun 110.
        locations.setProviderEnabled(gps, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        call(shell, 110, null);
        locations.setProviderEnabled(gps, true);
        locations.setLastKnownLocation(gps, here);
        call(shell, 110, null);
        await(() -> loaded(shell.webView).startsWith("javascript:readFun('110','{\"x\":116.4,\"y\":39.9"));
    }

    @Test
    public void pushImLoginContactsChatBadgeSentMessagesAndLogout() throws Exception {
        // Code 105 stores the pull interval in settings, and pausing the shell then starts
        // MessageService.
        call(shell, 105, "{'time':30,'url':'http://push.example/','uid':'u7'}");
        assertEquals(30, SettingsConfig.getInt(app, "pull_time"));
        controller.pause();
        assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Code 200 logs in to the IM service with the page's credentials.
        call(shell, 200, "{'id':'web1','token':'t','appkey':'key'}");
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        // Code 202 opens the contacts list, and code 203 opens a chat with the given account.
        call(shell, 202, null);
        assertEquals(RecentContactsListActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
        call(shell, 203, "web2");
        assertEquals("web2", shadowOf(shell).getNextStartedActivity().getStringExtra("account"));
        // An incoming message shows the unread badge; an outgoing one is reported to the page as
        // readFun 201 with sender zz and receiver tozz.
        NIMClient.getService(MsgService.class).sendMessage(new IMMessage("web2", "web1", "hi"));
        WebPages.idle();
        assertEquals(View.VISIBLE, shell.findViewById(R.id.iv_unread_msg).getVisibility());
        NIMClient.getService(MsgService.class).sendMessage(new IMMessage("web1", "web2", "yo"));
        await(() -> "javascript:readFun('201','{\"zz\":\"web1\",\"tozz\":\"web2\"}')".equals(loaded(shell.webView)));

        CookieManager.getInstance().setCookie(HOST, "sid=1");
        // Code 106 logs out: the IM status, push switch, saved account and cookies are cleared,
        // and the message service is stopped.
        call(shell, 106, null);
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
        assertFalse(SettingsConfig.getBoolean(app, "push_switch"));
        assertNull(SettingsConfig.getString(app, "KEY_IM_CURRENT_ACCOUNT"));
        assertTrue(TextUtils.isEmpty(CookieManager.getInstance().getCookie(HOST))); // "" is Robolectric's empty cookie
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void linkInterception() {
        // tel: links go to the dialer and are not loaded.
        assertTrue(click(shell, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(shell).getNextStartedActivity().getAction());
        assertFalse(click(shell, HOST + "a.htm"));

        // target=_blank opens a new MainActivity that loads the URL and shows an exit control; an
        // outside site also opens in a new window.
        assertTrue(click(shell, HOST + "b.htm?target=_blank"));
        MainActivity window = open(shadowOf(shell).getNextStartedActivity());
        assertEquals(HOST + "b.htm?target=_blank", loaded(window.webView));
        assertEquals(View.VISIBLE, window.titleBar.getTvExit().getVisibility());
        assertTrue(click(shell, "http://other.example/c.htm"));
        MainActivity outside = open(shadowOf(shell).getNextStartedActivity());
        assertEquals("http://other.example/c.htm", loaded(outside.webView));
        call(outside, 108, "a.jpg"); // the outside site's script gets no native call
        assertNull(shadowOf(outside).getNextStartedActivity());
        // The same code from an in-site window does start the preview.
        call(window, 108, "a.jpg");
        assertNotNull(shadowOf(window).getNextStartedActivity());
    }

    @Test
    public void backKeyGoesBackOrHomeAfterAnError() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While the web view has history, back steps back in it.
        shadowOf(shell.webView).setCanGoBack(true);
        assertTrue(shell.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(shell.webView).getGoBackInvocations());

        // A load error shows the asset error page, and back from there loads the home page instead
        // of walking history.
        shadowOf(shell.webView).getWebViewClient().onReceivedError(shell.webView, WebViewClient.ERROR_HOST_LOOKUP, "down", HOST + "x.htm");
        WebPages.idle();
        assertEquals("file:///android_asset/error/no-found.html", loaded(shell.webView));
        assertTrue(shell.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(UserUtil.getHomePageUrl(), loaded(shell.webView));

        MainActivity other = open(null);
        // From the user index page, back starts a home-category intent, leaving the app in the
        // background.
        click(other, "http://www.school-app.example/app/user/index.htm?zz=1");
        assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(shadowOf(other).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void updateIsOfferedOnceForANewerVersionWithUpgradeSet() {
        // The second call reuses the shell that already took a 111 call, and the third sets
        // upgrade 0; none of the three brings a dialog.
        call(shell, 111, "{'vsn':'1.0','upgrade':1}");
        call(shell, 111, "{'vsn':'2.0','upgrade':1}");
        call(open(null), 111, "{'vsn':'2.0','upgrade':0}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // flag 0 gives a cancel button, while with flag 1 the negative button finishes the shell.
        call(open(null), 111, "{'vsn':'2.0','upgrade':1,'flag':0}");
        assertEquals("取消", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        MainActivity forced = open(null);
        call(forced, 111, "{'vsn':'2.0','upgrade':1,'flag':1}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        WebPages.idle();
        assertTrue(forced.isFinishing());
    }

    @Test
    public void updateResumesOrRestartsTheDownloadAndInstallsOnlyAPackageSignedLikeTheApp() throws Exception {
        WebPages server = new WebPages();
        // A 50,000-byte random package is served at /app.apk; seed 1 keeps it the same on every
        // run.
        byte[] apk = new byte[50000];
        new Random(1).nextBytes(apk);
        server.pages.put("/app.apk", apk);
        File file = new File(Environment.getExternalStorageDirectory(), "zhishan/zhishan.apk");
        file.getParentFile().mkdirs();
        Signature key = new Signature(new byte[]{1, 2, 3});
        // The installed app gets signature key so the downloaded archive can be compared with it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{key};
        archive(file, key);
        // In the first run Range is honoured, so the 20,000-byte partial file is resumed and the
        // server answers 206 with the remaining 30,000 bytes. In the second run Range is ignored,
        // so the download restarts from byte 0 over three junk bytes. Either way the file must end
        // equal to the package, and an install intent with the package MIME type must start.
        for (boolean ranges : new boolean[]{true, false}) {
            server.ranges = ranges;
            Files.write(file.toPath(), ranges ? Arrays.copyOf(apk, 20000) : new byte[]{9, 9, 9});
            MainActivity screen = open(null);
            call(screen, 111, "{'vsn':'2.0','upgrade':1,'flag':1,'url':'" + server.base + "/app.apk'}");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            WebPages.idle();
            // A different dialog is the latest once the download begins.
            assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        }
        archive(file, new Signature(new byte[]{9})); // signed with another key
        // A package signed with another key is refused with a toast, and no install starts.
        refusedUpdate(server.base + "/app.apk", "更新包校验失败！");
        int[] firstByte = {-1};
        // firstByte[0] receives the first byte sent to the port that MainScreen.firstByteOf
        // returns.
        refusedUpdate("127.0.0.1:" + MainScreen.firstByteOf(firstByte) + "/app.apk", "下载更新失败！");
        assertEquals(0x16, firstByte[0]); // named without a scheme: asked over https (a TLS handshake)
        server.stop();
    }

    /**
     * Accepts the update offer for url, waits for the expected toast, then checks that no activity
     * was started.
     */
    private void refusedUpdate(String url, String toast) throws Exception {
        call(open(null), 111, "{'vsn':'2.0','upgrade':1,'flag':0,'url':'" + url + "'}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** What the package manager reads from the downloaded file: this app, signed with key. */
    private void archive(File file, Signature key) {
        // setPackageArchiveInfo makes the package manager report this package name and signature
        // for the file path.
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.signatures = new Signature[]{key};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(), info);
    }
    /** What the shown web view gets for url (null: it loads the url itself). */
    private String serve(String url) {
        // The "\\A" delimiter makes the Scanner read the whole response stream as one token.
        WebResourceResponse response = shadowOf(shell.webView).getWebViewClient().shouldInterceptRequest(shell.webView, url);
        return response == null ? null : new Scanner(response.getData()).useDelimiter("\\A").next();
    }

    @Test
    public void cacheMissIsFetchedAndKeptThenAHitIsServedWithoutReload() throws Exception {
        WebPages server = new WebPages();
        String url = server.page("/a.htm", "<p>A</p>");
        click(shell, url);
        // A miss is fetched from the server, returned and stored in the app cache.
        assertEquals("<p>A</p>", serve(url));
        assertEquals("<p>A</p>", new String(app.getCache().getBytes(url)));

        // A hit on an unchanged page is served and its URL noted as cached; the hidden view still
        // loads nothing after 500 ms.
        assertEquals("<p>A</p>", serve(url));
        await(() -> app.getAlreadyCachedUrl().contains(url));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(loaded(shell.hiddenWebView));
        server.stop();
    }

    @Test
    public void changedPageIsReloadedInTheHiddenViewAndShown() throws Exception {
        WebPages server = new WebPages();
        String url = server.page("/c.htm", "new");
        // The stale copy is served first; then the server's newer body replaces it in the cache
        // and loads in the hidden view.
        app.getCache().putBytes(url, "old".getBytes());
        click(shell, url);
        assertEquals("old", serve(url));
        await(() -> url.equals(loaded(shell.hiddenWebView)));
        assertEquals("new", new String(app.getCache().getBytes(url)));

        WebView hidden = shell.hiddenWebView;
        // Finishing the hidden view's load makes it the shown view, and a new hidden view is
        // attached.
        shadowOf(hidden).getWebViewClient().onPageFinished(hidden, url);
        await(() -> shell.webView == hidden && shell.hiddenWebView.getParent() != null);

        WebView spare = shell.hiddenWebView;
        // ACTION_NOT_RELOAD_URL makes the shell replace its hidden view.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_NOT_RELOAD_URL"));
        WebPages.idle();
        assertNotSame(spare, shell.hiddenWebView);
        server.stop();
    }
}
