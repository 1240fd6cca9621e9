/*
 * Ties the camera to both the preview surface and the camera permission. startCamera is reached
 * from onResume, surfaceCreated or the permission result, and runs only when the surface exists
 * and access is granted; onPause and surfaceDestroyed stop it. Frames come one at a time through a
 * one-shot preview callback. Each frame is decoded on the computation scheduler and handled on the
 * main thread, which either finishes with the text or re-arms the callback. The camera and the
 * decoding subscription are shared state that stopCamera tears down together.
 */
package com.as.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.as.app.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Scans a QR code: shows the back camera's preview on a SurfaceView, takes one preview frame at a
 * time, decodes it with zxing off the UI thread and asks for the next frame until one decodes.
 * The text is returned as EXTRA_OUT_SCAN_RESULT with RESULT_OK; back or a missing camera /
 * permission returns RESULT_CANCELED.
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String EXTRA_OUT_SCAN_RESULT = "EXTRA_OUT_SCAN_RESULT";
    private static final int REQUEST_CAMERA_PERMISSION = 0x51;

    private SurfaceHolder surfaceHolder;
    /**
     * Whether the SurfaceView's surface exists, which setPreviewDisplay needs; set in
     * surfaceCreated and cleared in surfaceDestroyed.
     */
    private boolean hasSurface;
    private Camera camera;
    /**
     * The decode in flight for the last frame, or null when none is running, so stopCamera can
     * cancel a result that would arrive after the camera is gone.
     */
    private Subscription decoding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        setMyTitle(getString(R.string.scan_title));
        surfaceHolder = ((SurfaceView) findViewById(R.id.scan_preview)).getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks again on every resume while access is not granted; the camera then starts from the
        // permission result or from surfaceCreated.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else if (hasSurface) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        stopCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) return;
        // A denial or an empty result array closes the screen with a toast; finishing without
        // setResult yields RESULT_CANCELED.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (hasSurface) startCamera();
        } else {
            showToast(getString(R.string.scan_no_camera));
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        stopCamera();
    }

    private void startCamera() {
        // Several entry paths (onResume and surfaceCreated) can both reach here, so this guard
        // opens the camera only once.
        if (camera != null) return;
        try {
            camera = Camera.open();
            // Camera.open() returns null when there is no back-facing camera; the IOException
            // sends that case through the same cleanup.
            if (camera == null) throw new IOException("no back camera");
            camera.setPreviewDisplay(surfaceHolder);
            // Rotates only the shown preview for portrait; the byte frames given to onPreviewFrame
            // keep the sensor orientation.
            camera.setDisplayOrientation(90);
            camera.startPreview();
            // A one-shot callback delivers a single frame and stops, so frames never pile up while
            // a decode runs; the subscriber re-arms it.
            camera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Releases whatever was opened before the failure.
            stopCamera();
            showToast(getString(R.string.scan_no_camera));
            finish();
        }
    }

    private void stopCamera() {
        // The pending decode is cancelled first, so its result cannot re-arm a callback on a
        // camera being released.
        if (decoding != null) {
            decoding.unsubscribe();
            decoding = null;
        }
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // A frame arriving after stopCamera has cleared the field is dropped.
        if (camera == null || data == null) return;
        // The preview size is read here, while the camera is open, and captured for the background
        // decode.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decoding = Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                return decodeFrame(data, size.width, size.height);
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String text) {
                        // Marks that no decode is in flight any more.
                        decoding = null;
                        if (text != null) {
                            setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUT_SCAN_RESULT, text));
                            finish();
                        } else if (camera != null) {
                            camera.setOneShotPreviewCallback(ScanActivity.this);
                        }
                    }
                });
    }

    /**
     * Decodes a QR code from a preview frame in the camera's default NV21 format (the first
     * width * height bytes are the luminance plane). Returns null when the frame holds no
     * readable QR code.
     */
    private static String decodeFrame(byte[] data, int width, int height) {
        // Uses the whole frame as the crop, unmirrored; a 640x480 preview reads its luminance from
        // the first 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time per frame to find codes the fast pass misses.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            // Not-found, checksum and format errors all derive from ReaderException; null makes
            // the caller ask for another frame.
            return null;
        }
    }
}
