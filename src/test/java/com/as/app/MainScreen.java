/*
 * Runs MainActivity against a local HTTP server that plays the app server, and drives the page's
 * JavaScript bridge. The constructor binds the server to a free loopback port and sets the static
 * AsHttpClient.serverUrl to it, so each app request is recorded in requests and answered from
 * answers. Tests call answer before start, run the main looper with call, idle or await, and call
 * stop afterwards.
 */
package com.as.app;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.as.app.http.AsHttpClient;
import com.as.app.storage.AsStorage;
import com.as.app.storage.AsUserStorage;
import com.as.app.webview.JsNativeHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** com.as.app.MainActivity, the app server on 127.0.0.1 and the page's app.callFun. */
public final class MainScreen {
    /** Path to answer; other paths answer 500. */
    public final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    /** "METHOD /path?query", a line break, the body. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    public final String base;
    public MainActivity main;
    public WebView webView;

    public MainScreen() throws Exception {
        // Port 0 picks a free port, so each instance gets its own server; backlog 0 leaves the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            // The body is read up to end of stream so it can be recorded before the reply is sent.
            for (int b; (b = ex.getRequestBody().read()) != -1; ) in.write(b);
            // ISO-8859-1 maps each byte to exactly one char, so any body is kept as text.
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + "\n" + in.toString("ISO-8859-1"));
            // Only the path is looked up, so /app/version matches whatever query string the app
            // adds.
            byte[] out = answers.get(ex.getRequestURI().getPath());
            // Length -1 sends the 500 with no body; a 200 carries the exact byte count.
            ex.sendResponseHeaders(out == null ? 500 : 200, out == null ? -1 : out.length);
            if (out != null) ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Static, so it stays pointed here after stop until the next instance replaces it.
        AsHttpClient.serverUrl = base + "/";
        // A default answer keeps the version check at 200 with an empty object when a test sets
        // nothing.
        answer("/app/version", "{}");
    }

    public MainScreen answer(String path, String json) {
        // A later answer for the same path replaces the earlier one; returning this lets a call
        // chain into start.
        answers.put(path, json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return this;
    }

    /** As SplashActivity starts it. */
    public MainScreen start(String adLink) {
        Intent intent = new Intent(AsApp.getInstance(), MainActivity.class).putExtra(MainActivity.EXTRA_ENTER_URL, adLink);
        // setup() takes the activity through create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        webView = (WebView) main.mWebViewFragment.getView().findViewById(R.id.web_view);
        return this;
    }

    public void call(int code, String data) {
        ((JsNativeHandler) shadowOf(webView).getJavascriptInterface("app")).callFun(code, data);
        // Idles so work the handler posted to the main looper has run before the caller checks.
        idle();
    }

    public String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    public String lastRequest() {
        // Throws IndexOutOfBoundsException when nothing has been requested yet.
        return requests.get(requests.size() - 1);
    }

    /** Also drops what the screen stored: later tests would find it in the storage singletons. */
    public void stop() {
        // Delay 0 stops at once without waiting for exchanges in progress.
        server.stop(0);
        AsStorage.getInstance().setObjectForKey("KEY_IM_SECRET_INFO", null);
        AsUserStorage.getInstance().setObjectForKey("KEY_DOWNLOADED_AD_INFO", null);
    }

    /** A port on 127.0.0.1 that takes one connection, keeps its first byte (0x16 opens a TLS handshake) and closes it. */
    public static int firstByteOf(int[] firstByte) throws IOException {
        // The socket is bound before the port is returned, so a client may connect before accept
        // runs; backlog 1 queues that connection.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Try-with-resources closes the connection and the listening socket, so only one
            // connection is ever taken.
            try (ServerSocket server = socket; Socket connection = server.accept()) {
                firstByte[0] = connection.getInputStream().read();
            } catch (IOException ignored) {
                // the test sees firstByte unset
            }
        }).start();
        return socket.getLocalPort();
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of a 20 ms real sleep plus 20 ms of looper time, about 6 s of each;
        // the sleep lets server and download threads progress.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void idle() {
        // Runs every main-looper task that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
