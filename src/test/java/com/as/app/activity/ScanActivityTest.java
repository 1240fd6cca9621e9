package com.as.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.as.app.AppServer;
import com.as.app.MainActivity;
import com.as.app.R;
import com.as.app.webview.JsNativeHandler;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;
import java.util.Collections;

import static com.as.app.AppServer.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Bridge code 112: ScanActivity reads a QR code from the camera's preview frames and the page gets it as callQCode. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /** An NV21 preview frame (white, luminance plane then chroma) with text's QR code drawn at (20, 10). */
    static byte[] qrFrame(String text, int width, int height) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < qr.getHeight(); y++)
            for (int x = 0; x < qr.getWidth(); x++)
                if (qr.get(x, y)) frame[(y + 10) * width + x + 20] = 0;
        return frame;
    }

    @Test
    public void framesAreDecodedOnlyWhenTheyHoldAQrCode() throws Exception {
        assertEquals("http://h.example/s?id=7&名=张", ScanActivity.decodeFrame(qrFrame("http://h.example/s?id=7&名=张", 320, 240), 320, 240));
        byte[] blank = new byte[320 * 240 * 3 / 2];
        Arrays.fill(blank, (byte) 0x80);
        assertNull(ScanActivity.decodeFrame(blank, 320, 240));
    }

    @Test
    public void theScannedTextReachesThePageEscaped() throws Exception {
        AppServer server = new AppServer();
        server.answer("/app/version", "{}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = (WebView) main.mWebViewFragment.getView().findViewById(R.id.web_view);
        ((JsNativeHandler) shadowOf(webView).getJavascriptInterface("app")).callFun(112, "");
        AppServer.idle();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, scan).setup();
        ScanActivity scanner = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.scan_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        Camera.Size size = Camera.open().getParameters().getPreviewSize();

        byte[] blank = new byte[size.width * size.height * 3 / 2];
        scanner.onPreviewFrame(blank, null);
        AppServer.idle();
        Thread.sleep(300);
        AppServer.idle();
        assertFalse(scanner.isFinishing());
        scanner.onPreviewFrame(qrFrame("it's\nok", size.width, size.height), null);
        await(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("javascript:callQCode('it\\'s\\nok')", shadowOf(webView).getLastLoadedUrl());
        server.stop();
    }
}
