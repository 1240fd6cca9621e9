/*
 * Tests MainActivity through MainScreen: the ad link it opens at start, the page it loads, and how
 * the version check's answer drives the stored IM key, the update dialog, the resource zip and the
 * apk download. Each test gets a fresh server, and stop in tearDown clears what the screen stored.
 */
package com.as.app;

import android.app.AlertDialog;
import android.content.Intent;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.as.app.MainScreen.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** com.as.app.MainActivity as SplashActivity starts it: the ad link, the shipped page, the version check. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainScreen screen;
    private AsApp app;

    @Before
    public void setUp() throws Exception {
        screen = new MainScreen();
        app = AsApp.getInstance();
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    /**
     * Null until the version check has stored the IM info.
     */
    private static IMInfo storedIm() {
        return AsStorage.getInstance().getObjectForKey("KEY_IM_SECRET_INFO", IMInfo.class);
    }

    /**
     * Replaces the app's version info with one that sets only adopen, which decides how start
     * opens the ad link.
     */
    private void adopen(int adopen) {
        VersionInfo info = new VersionInfo();
        info.setAdopen(adopen);
        app.setVersionInfo(info);
    }

    @Test
    public void startOpensTheAdLinkShowsTheShippedPageAndTakesTheNewImKey() throws Exception {
        adopen(1);
        screen.answer("/app/version", "{\"flag\":0,\"yxappkey\":\"key1\",\"yxappsecret\":\"sec1\"}").start("http://ad/1");
        // With adopen 1 the link goes to OtherWebActivity as its url extra.
        Intent ad = shadowOf(screen.main).getNextStartedActivity();
        assertEquals(OtherWebActivity.class.getName() + " http://ad/1", ad.getComponent().getClassName() + " " + ad.getStringExtra("url"));
        assertEquals("file:///android_asset/html/index.html", screen.loaded());
        assertFalse(screen.main.getSupportActionBar().isShowing());

        // The version check is answered off the main thread, so the test waits for the stored key.
        await(() -> storedIm() != null);
        // The first recorded request, cut down to its request line.
        assertEquals("GET /app/version?channel=official&vsn=1.0&zyvsn=0&zytype=1", screen.requests.get(0).split("\n")[0]);
        assertEquals("sec1", storedIm().getAppsecret());
        // flag 0 shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        adopen(0);
        // start reassigns main on the same server; adopen 0 hands the link to an ACTION_VIEW
        // intent instead.
        Intent browser = shadowOf(screen.start("http://ad/2").main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://ad/2", browser.getAction() + " " + browser.getDataString());
    }

    @Test
    public void versionCheckAsksForTheUpdateAndSwapsInTheDownloadedPages() throws Exception {
        screen.answers.put("/res.zip", zip("index.html"));
        // Both urls point at this server, so the zip is served from answers; /a.apk has no answer
        // in this test.
        screen.answer("/app/version", "{\"flag\":2,\"url\":\"" + screen.base + "/a.apk\",\"zyflag\":1,\"zyurl\":\""
                + screen.base + "/res.zip\",\"zyvsn\":\"7\"}").start(null);
        File page = new File(app.getFilesDir(), "html/index.html");
        // Done once the WebView loads index.html from the unzipped copy in the files dir.
        await(() -> ("file://" + page).equals(screen.loaded()));
        assertEquals("7", AppUtils.getDownloadResourceVsn());
        assertEquals("7", AsUserStorage.getInstance().getObjectForKey("KEY_DOWNLOADED_AD_INFO", VersionInfo.class).getZyvsn());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // flag 2 gives a dialog that cannot be cancelled.
        assertEquals("必须强制更新才能使用？", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        // a zip without a home page leaves the pages as they were
        File bad = new File(AppUtils.getDownloadCacheDir("8"), "data.zip");
        Files.write(bad.toPath(), zip("other.html"));
        Boolean[] result = new Boolean[1];
        // The callback may run off the test thread, so its value comes back through an array and
        // await.
        AppUtils.updateCacheFile(bad).subscribe(ok -> result[0] = ok);
        await(() -> result[0] != null);
        assertFalse(result[0]);
        // Version and cached page are still those of version 7.
        assertEquals("7", AppUtils.getDownloadResourceVsn());
        assertEquals(page.getPath(), AppUtils.getCacheHtml());
    }

    @Test
    public void pagesNamedWithoutASchemeAreAskedOverHttpsAndAPackageNotSignedLikeTheAppIsNotInstalled() throws Exception {
        // Three bytes, which cannot form a valid package.
        screen.answers.put("/a.apk", new byte[]{1, 2, 3});
        int[] firstByte = {-1};
        // zyurl has no scheme and points at a one-shot socket that keeps the first byte sent to
        // it.
        screen.answer("/app/version", "{\"flag\":1,\"url\":\"" + screen.base + "/a.apk\",\"zyflag\":1,\"zyurl\":\"127.0.0.1:"
                + MainScreen.firstByteOf(firstByte) + "/res.zip\",\"zyvsn\":\"9\"}").start(null);
        await(() -> "下载更新失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0x16, firstByte[0]); // a TLS handshake
        // With flag 1 the positive button downloads the three-byte apk.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "更新包校验失败！".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was started from the app once the check failed.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static byte[] zip(String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream before toByteArray writes the zip's central directory; without it the
        // bytes are not a readable zip.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write("<html>new</html>".getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }
}
