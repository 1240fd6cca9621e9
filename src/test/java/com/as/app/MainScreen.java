package com.as.app;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.as.app.http.AsHttpClient;
import com.as.app.webview.JsNativeHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** com.as.app.MainActivity with the app server's part on 127.0.0.1 and the page's part (app.callFun). */
public final class MainScreen {
    /** Path to answer; a path without one answers 500. */
    public final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    /** Each request: "METHOD /path?query", a line break, the body. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final String base;
    private final HttpServer server;
    public MainActivity main;
    public WebView webView;

    public MainScreen() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            for (int b; (b = ex.getRequestBody().read()) != -1; ) in.write(b);
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + "\n" + in.toString("ISO-8859-1"));
            byte[] out = answers.get(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(out == null ? 500 : 200, out == null ? -1 : out.length);
            if (out != null) ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        AsHttpClient.serverUrl = base + "/";
        answer("/app/version", "{}");
    }

    public MainScreen answer(String path, String json) {
        answers.put(path, json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return this;
    }

    /** Starts the screen as SplashActivity does, with or without an ad link. */
    public MainScreen start(String adLink) {
        Intent intent = new Intent(AsApp.getInstance(), MainActivity.class).putExtra(MainActivity.EXTRA_ENTER_URL, adLink);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        webView = (WebView) main.mWebViewFragment.getView().findViewById(R.id.web_view);
        return this;
    }

    public void call(int code, String data) {
        ((JsNativeHandler) shadowOf(webView).getJavascriptInterface("app")).callFun(code, data);
        idle();
    }

    public String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    public String lastRequest() {
        return requests.get(requests.size() - 1);
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
