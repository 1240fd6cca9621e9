package com.as.app.utils;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a download stream into the file at filePath and reports progress and the finished file.
 * A file that already holds bytes is appended to: AsHttpClient.downloadFile only leaves such a file
 * in place when the server answered the resume request with 206. onProgress and onSuccess(File)
 * are called on the main thread; a write failure goes to onFailed on the calling thread.
 */
public abstract class FileCallback extends Callback {

    private final String filePath;

    public FileCallback(String filePath) {
        this.filePath = filePath;
    }

    /** The whole file has been written. */
    protected abstract void onSuccess(File file);

    /**
     * @param maxLength total length of the file in bytes, or -1 when the server did not send it
     * @param progress  percent written, 0..100 (0 while the total is unknown)
     */
    protected abstract void onProgress(long maxLength, int progress);

    @Override
    public void onSuccess(InputStream inputStream, long contentLength) {
        final File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long written = file.exists() ? file.length() : 0;
        final long maxLength = contentLength < 0 ? -1 : written + contentLength;
        int lastProgress = -1;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, written > 0);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                final int progress = maxLength > 0 ? (int) (written * 100 / maxLength) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onProgress(maxLength, progress);
                        }
                    });
                }
            }
            out.flush();
        } catch (IOException e) {
            onFailed(e);
            return;
        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(inputStream);
        }
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSuccess(file);
            }
        });
    }
}
