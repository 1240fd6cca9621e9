/*
 * Follows a scan from the web shell's bridge code 112 to ScanActivity and back. MainScreen starts
 * the shell, the scan intent it starts is built into a real ScanActivity, and its preview surface
 * is created. Frames are then pushed through onPreviewFrame. A blank frame leaves the scanner
 * open. A frame carrying a QR code finishes it with RESULT_OK, and feeding that result back to the
 * shell loads a callQCode call with the text escaped for a single-quoted JavaScript string.
 */
package com.as.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.as.app.MainScreen;
import com.as.app.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Bridge code 112: a QR code in ScanActivity's preview frames reaches the page as callQCode. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /** A white NV21 frame with text's QR code (by zxing) in its luminance plane. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // Encodes at 200x200 modules with UTF-8 so the non-ASCII character survives decoding.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 holds a full luminance plane plus a half-size chroma plane, so it needs
        // width*height*3/2 bytes; for example, 640x480 gives 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        // Dark modules are written as 0 into the luminance plane, shifted 20 columns right and 10
        // rows down, so the frame must be at least 220 wide and 210 tall.
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                if (qr.get(x, y)) frame[(y + 10) * width + x + 20] = 0;
        return frame;
    }

    @Test
    public void aQrCodeInAPreviewFrameReachesThePageEscaped() throws Exception {
        MainScreen screen = new MainScreen().start(null);
        screen.call(112, "");
        Intent scan = shadowOf(screen.main).getNextStartedActivityForResult().intent;
        shadowOf(screen.main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.scan_preview)).getFakeSurfaceHolder();
        // surfaceCreated is triggered on each registered callback, and the frame size is then read
        // from the camera's preview parameters.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        Camera.Size size = Camera.open().getParameters().getPreviewSize();

        // An all-zero frame holds no code; the sleep and the idle give decoding time to finish
        // before the test checks that the scanner stays open.
        scanner.onPreviewFrame(new byte[size.width * size.height * 3 / 2], null);
        Thread.sleep(300);
        MainScreen.idle();
        assertFalse(scanner.isFinishing());
        // The text holds an apostrophe, a newline and a non-ASCII character, which are the cases
        // the escaping must handle.
        scanner.onPreviewFrame(qrFrame("it's\n名", size.width, size.height), null);
        MainScreen.await(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        shadowOf(screen.main).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // The apostrophe becomes \' and the newline \n, so the text stays inside the single-quoted
        // argument.
        assertEquals("javascript:callQCode('it\\'s\\n名')", screen.loaded());
        screen.stop();
    }
}
