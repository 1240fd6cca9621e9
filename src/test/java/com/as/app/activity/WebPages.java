package com.as.app.activity;

import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's side (the "app" bridge) and the server's (a local HTTP server) for the web shell tests. */
final class WebPages {
    /** Path to body; a Range request gets 206 and the rest of the body unless ranges is false. */
    final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    volatile boolean ranges = true;
    private final HttpServer server;
    final String base;

    WebPages() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = pages.get(ex.getRequestURI().getPath());
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = body != null && range != null && ranges ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            byte[] out = body == null ? new byte[0] : Arrays.copyOfRange(body, from, body.length);
            ex.sendResponseHeaders(body == null ? 404 : from > 0 ? 206 : 200, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    String page(String path, String body) {
        pages.put(path, body.getBytes());
        return base + path;
    }

    void stop() {
        server.stop(0);
    }

    /** What a page does with app.callFun(code, data); ' in data stands for " (JSON written short). */
    static void call(WebBaseActivity activity, int code, String data) {
        bridge(activity).callFun(code, data == null ? null : data.replace('\'', '"'));
        idle();
    }

    static WebBaseActivity.JavaScriptInterface bridge(WebBaseActivity activity) {
        return (WebBaseActivity.JavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("app");
    }

    static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }
}
