package com.as.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.as.app.activity.OtherWebActivity;
import com.as.app.bean.IMInfo;
import com.as.app.bean.VersionInfo;
import com.as.app.storage.AsStorage;
import com.as.app.storage.AsUserStorage;
import com.as.app.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.as.app.AppServer.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** com.as.app.MainActivity as SplashActivity starts it: the ad link, the local page, the version check. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private AppServer server;
    private AsApp app;

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        app = AsApp.getInstance();
        AsStorage.getInstance().setObjectForKey("KEY_IM_SECRET_INFO", null);
    }

    @After
    public void tearDown() {
        server.stop();
        AsStorage.getInstance().setObjectForKey("KEY_IM_SECRET_INFO", null);
    }

    private MainActivity start(String adLink) {
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_ENTER_URL, adLink);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static WebView webView(MainActivity main) {
        return (WebView) main.mWebViewFragment.getView().findViewById(R.id.web_view);
    }

    @Test
    public void startOpensTheAdLinkShowsTheShippedPageAndTakesTheNewImKey() throws Exception {
        server.answer("/app/version", "{\"flag\":0,\"zyflag\":0,\"yxappkey\":\"key1\",\"yxappsecret\":\"sec1\"}");
        MainActivity main = start("http://ad.example/landing");

        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(OtherWebActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://ad.example/landing", ad.getStringExtra("url"));
        assertEquals("file:///android_asset/html/index.html", shadowOf(webView(main)).getLastLoadedUrl());
        assertFalse(main.getSupportActionBar().isShowing());

        await(() -> AsStorage.getInstance().getObjectForKey("KEY_IM_SECRET_INFO", IMInfo.class) != null);
        assertEquals("GET /app/version?channel=official&vsn=1.0&zyvsn=0&zytype=1", server.requests.get(0).split("\n")[0]);
        assertEquals("key1", app.getCurrentImInfo().getAppkey());
        assertEquals("sec1", AsStorage.getInstance().getObjectForKey("KEY_IM_SECRET_INFO", IMInfo.class).getAppsecret());
        assertTrue(app.isInitIMComponent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // a version info saying adopen 0 sends the ad link to the browser instead
        VersionInfo info = new VersionInfo();
        info.setAdopen(0);
        app.setVersionInfo(info);
        Intent browser = shadowOf(start("http://ad.example/2")).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://ad.example/2", browser.getDataString());
    }

    @Test
    public void versionCheckAsksForTheUpdateAndSwapsInTheDownloadedPages() throws Exception {
        server.answers.put("/res.zip", zip("index.html", "<html>new</html>"));
        server.answer("/app/version", "{\"flag\":2,\"url\":\"" + server.base + "/app.apk\",\"zyflag\":1,\"zyurl\":\""
                + server.base + "/res.zip\",\"zyvsn\":\"7\"}");
        MainActivity main = start(null);

        File page = new File(app.getFilesDir(), "html/index.html");
        await(() -> ("file://" + page.getAbsolutePath()).equals(shadowOf(webView(main)).getLastLoadedUrl()));
        assertEquals("<html>new</html>", new String(java.nio.file.Files.readAllBytes(page.toPath()), "UTF-8"));
        assertEquals("7", AppUtils.getDownloadResourceVsn());
        assertEquals("7", AsUserStorage.getInstance().getObjectForKey("KEY_DOWNLOADED_AD_INFO", VersionInfo.class).getZyvsn());
        assertEquals("7", app.getVersionInfo().getZyvsn());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("必须强制更新才能使用？", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void aResourceZipWithoutAHomePageLeavesThePagesAsTheyWere() throws Exception {
        File dir = new File(AppUtils.getDownloadCacheDir("8"));
        File good = new File(dir, "data.zip");
        java.nio.file.Files.write(good.toPath(), zip("index.html", "v8"));
        Boolean[] result = new Boolean[1];
        AppUtils.updateCacheFile(good).subscribe(ok -> result[0] = ok);
        await(() -> result[0] != null);
        assertTrue(result[0]);
        assertFalse(good.exists());

        File bad = new File(AppUtils.getDownloadCacheDir("9"), "data.zip");
        java.nio.file.Files.write(bad.toPath(), zip("other.html", "v9"));
        result[0] = null;
        AppUtils.updateCacheFile(bad).subscribe(ok -> result[0] = ok);
        await(() -> result[0] != null);
        assertFalse(result[0]);
        assertEquals("8", AppUtils.getDownloadResourceVsn());
        assertEquals(new File(app.getFilesDir(), "html/index.html").getAbsolutePath(), AppUtils.getCacheHtml());
    }

    static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }
}
