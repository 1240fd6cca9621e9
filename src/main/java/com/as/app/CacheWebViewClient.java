/*
 * A WebViewClient that serves page requests whose URL contains ".htm" from the app cache, keyed by
 * URL, and answers "js/ajax" requests with an empty script response when offline. On a cache hit
 * it returns the cached bytes at once. If isNeedLoadFromNet is set, it also refreshes the page
 * from the network in the background; when the fresh bytes differ, it stores them and sends a
 * local ACTION_RELOAD_URL broadcast carrying the URL. On a miss with network, it returns a
 * CacheInputStream that downloads synchronously on first read and stores the result. Each
 * intercepted page URL is also saved, with the user id added, under the "url" setting.
 */
package com.as.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.as.app.config.SettingsConfig;
import com.as.app.http.AsHttpClient;
import com.as.app.utils.NetworkUtils;
import com.as.app.util.UserUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CacheWebViewClient extends WebViewClient {
    private static final String TAG = "CacheWebViewClient";
    private String mCurrentUrl;
    /**
     * When true, a cache hit also starts a background download to refresh the stored page.
     */
    private boolean isNeedLoadFromNet = true;

    /**
     * Stream whose content is fetched lazily from {@link #getDataSource()} on first access.
     */
    protected abstract class CacheInputStream extends InputStream {
        /**
         * buf, count, pos and mark work as in ByteArrayInputStream: the bytes from pos to count-1
         * are still unread.
         */
        protected byte[] buf;
        protected int count;
        protected int mark;
        protected int pos;
        /**
         * Set after the first fetch even when it returned null, so a failed download is never
         * retried and the stream reads as empty.
         */
        private boolean isAlreadyGetDataSource = false;

        protected abstract byte[] getDataSource();

        @Override
        public synchronized int read() {
            int result;
            // The bulk read methods inherited from InputStream call read() once per byte, so they
            // too trigger the lazy fetch.
            checkDataSource();
            if (this.pos < this.count) {
                // Masking with 0xff maps the signed byte to 0..255, so -1 stays reserved for end
                // of stream.
                result = this.buf[this.pos++] & 0xff;
            } else {
                result = -1;
            }
            return result;
        }

        private void checkDataSource() {
            // Runs the fetch at most once; mark is reset to 0 because the buffer is new.
            if (this.buf == null && !this.isAlreadyGetDataSource) {
                this.mark = 0;
                this.buf = getDataSource();
                this.isAlreadyGetDataSource = true;
                this.count = this.buf == null ? 0 : this.buf.length;
            }
        }

        @Override
        public synchronized long skip(long byteCount) {
            long skipped = 0;
            checkDataSource();
            if (byteCount > 0) {
                int start = this.pos;
                // Clamped at the end: with count 10 and pos 8, skip(5) moves pos to 10 and returns
                // 2.
                if (this.count - this.pos < byteCount) {
                    this.pos = this.count;
                } else {
                    this.pos = (int) (this.pos + byteCount);
                }
                skipped = this.pos - start;
            }
            return skipped;
        }

        @Override
        public synchronized int available() {
            checkDataSource();
            return this.count - this.pos;
        }

        @Override
        public boolean markSupported() {
            return true;
        }

        @Override
        public synchronized void mark(int readlimit) {
            this.mark = this.pos;
        }

        @Override
        public synchronized void reset() {
            this.pos = this.mark;
        }

        @Override // java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
        public void close() throws IOException {
        }
    }

    public CacheWebViewClient(boolean isNeedLoadFromNet) {
        this.isNeedLoadFromNet = isNeedLoadFromNet;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        System.out.println("shouldOverrideUrlLoading  ===============" + url);
        return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        this.mCurrentUrl = url;
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        WebResourceResponse webResourceResponse = null;
        String url = webResourceRequest.getUrl().toString();
        // The test matches both .htm and .html anywhere in the URL, including its query string.
        if (url.contains(".htm")) {
            // Each intercepted page URL, with the user id added by UserUtil, is saved under the
            // "url" setting before the cache lookup.
            SettingsConfig.putString(webView.getContext(), "url", UserUtil.addUserIdForUrl(url));
            InputStream cacheData = getCacheData(url);
            if (cacheData != null) {
                webResourceResponse = new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension("html"), "UTF-8", cacheData);
            }
        } else if (url.contains("js/ajax") && !NetworkUtils.isConnected(webView.getContext())) {
            webResourceResponse = new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension("js"), "UTF-8", null);
        }
        return webResourceResponse;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        WebResourceResponse webResourceResponse = null;
        if (url.contains(".htm")) {
            SettingsConfig.putString(webView.getContext(), "url", UserUtil.addUserIdForUrl(url));
            InputStream cacheData = getCacheData(url);
            if (cacheData != null) {
                webResourceResponse = new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension("html"), "UTF-8", cacheData);
            }
        } else if (url.contains("js/ajax") && !NetworkUtils.isConnected(webView.getContext())) {
            webResourceResponse = new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension("js"), "UTF-8", null);
        }
        return webResourceResponse;
    }

    /**
     * On a cache hit, returns the cached bytes at once. On a miss, returns a stream that downloads
     * synchronously on first read, or null when there is no network.
     */
    private InputStream getCacheData(final String url) {
        // Looks up by the requested URL. Both download paths store under the URL of the request
        // OkHttp finally sent, which can differ from this one after a redirect.
        final byte[] cacheBytes = AsApp.getInstance().getCache().getBytes(url);
        if (cacheBytes == null && !NetworkUtils.isConnected(AsApp.getInstance())) {
            // Not cached and no network: the WebView loads it itself and shows its load error.
            return null;
        }
        if (cacheBytes == null) {
            // Nothing cached yet: download synchronously when the WebView first reads the stream
            return new CacheInputStream() {
                @Override
                protected byte[] getDataSource() {
                    byte[] downloaded;
                    try {
                        Response response = AsHttpClient.getInstance().syncDownloadHtml(url);
                        // An exception from the download or the body read leaves downloaded null,
                        // so the WebView gets an empty page for this load.
                        downloaded = response.body().bytes();
                        AsApp.getInstance().getCache().putBytes(response.request().url().toString(), downloaded);
                    } catch (Exception e) {
                        e.printStackTrace();
                        downloaded = null;
                    }
                    return downloaded;
                }
            };
        }
        // Cache hit: the cached page is returned at once and the network copy is fetched in the
        // background; if it differs, a reload broadcast follows.
        if (this.isNeedLoadFromNet) {
            new Thread() {
                @Override // java.lang.Thread, java.lang.Runnable
                public void run() {
                    super.run();
                    CacheWebViewClient.this.loadNetData(url, cacheBytes);
                }
            }.start();
        }
        if (cacheBytes != null) {
            return new ByteArrayInputStream(cacheBytes);
        }
        return null;
    }

    /**
     * Downloads url again and, on an IO thread, compares it with cacheBytes. The cache is written
     * when no cache existed or the bytes differ. An ACTION_RELOAD_URL intent is built only on a
     * difference, and it is sent on the main thread.
     */
    private void loadNetData(String url, final byte[] cacheBytes) {
        AsHttpClient.getInstance().downloadHtml(url).subscribeOn(Schedulers.io()).map(new Func1<Response, Intent>() {
            @Override
            public Intent call(Response response) {
                boolean isNeedReload;
                try {
                    byte[] bytes = response.body().bytes();
                    String urlString = response.request().url().toString();
                    // Records each fetched URL in the app's already-cached set, whether or not its
                    // content changed.
                    AsApp.getInstance().getAlreadyCachedUrl().add(urlString);
                    if (cacheBytes == null) {
                        isNeedReload = false;
                        AsApp.getInstance().getCache().putBytes(urlString, bytes);
                    } else if (cacheBytes.length == bytes.length) {
                        isNeedReload = false;
                        int i = 0;
                        while (true) {
                            if (i >= cacheBytes.length) {
                                break;
                            } else if (cacheBytes[i] != bytes[i]) {
                                isNeedReload = true;
                                break;
                            } else {
                                i++;
                            }
                        }
                        if (isNeedReload) {
                            AsApp.getInstance().getCache().putBytes(urlString, bytes);
                        }
                    } else {
                        // A different length alone counts as changed.
                        isNeedReload = true;
                        AsApp.getInstance().getCache().putBytes(urlString, bytes);
                    }
                    System.out.println("reload =======" + isNeedReload);
                    if (!isNeedReload) {
                        // A null result from map is passed on and skipped by the subscriber below.
                        return null;
                    }
                    Intent intent = new Intent("ACTION_RELOAD_URL");
                    intent.putExtra("KEY_RELOAD_URL", urlString);
                    return intent;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Wrapping in RuntimeException routes the failure to the error action, which
                    // only prints it.
                    throw new RuntimeException(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Intent>() {
            @Override
            public void call(Intent intent) {
                if (intent != null) {
                    // Sent through LocalBroadcastManager, so only receivers registered in this
                    // process for ACTION_RELOAD_URL get the URL under KEY_RELOAD_URL.
                    LocalBroadcastManager.getInstance(AsApp.getInstance()).sendBroadcast(intent);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }
}
