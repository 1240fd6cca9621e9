/*
 * Runs the app's HTTP calls through one shared OkHttp client. Plain GET requests and page
 * downloads are exposed as RxJava Observables, files are downloaded resumably over
 * HttpURLConnection, and the app server is called for version info, the chat account and multipart
 * uploads. Page and app-server requests copy the WebView CookieManager cookie for the target URL
 * into a "cookie" header, so they share the web pages' session. The request itself is deferred
 * until subscription and blocks the subscribing thread. App-server calls build their URL with
 * appServerUrl, run it through execute (which rejects non-2xx answers and closes the response),
 * then parse the text.
 */
package com.as.app.http;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.alibaba.fastjson.JSON;
import com.as.app.AsApp;
import com.as.app.R;
import com.as.app.bean.FileField;
import com.as.app.bean.IMInfo;
import com.as.app.bean.VersionInfo;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class AsHttpClient {

    /**
     * The app server's address, e.g. "http://localhost:8080/"; read from the string setting
     * app_server_url on first use unless set before.
     */
    public static String serverUrl;

    /**
     * Has 15-second read and connect timeouts. Every request in this class goes through it, except
     * downloadFile, which uses HttpURLConnection.
     */
    private OkHttpClient defaultOkHttpClient;

    private HttpLoggingInterceptor debugLoggingInterceptor;


    /**
     * Only called by the holder class below, so the process gets one instance.
     */
    private AsHttpClient() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
        ;

        // Created but not attached to the client
        debugLoggingInterceptor = new HttpLoggingInterceptor();
        debugLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        defaultOkHttpClient = okHttpClientBuilder.build();
    }

    public static AsHttpClient getInstance() {
        return EPocketHttpClientHandler.INSTANCE;
    }

    public OkHttpClient getDefaultOkHttpClient() {
        return defaultOkHttpClient;
    }

    /**
     * Each subscription sends a new request, synchronously, on the thread that subscribes. The
     * subscriber that receives the Response owns it and must close it; reading it with
     * body().string() also closes it. An IOException goes to onError instead of onNext.
     */
    public Observable<Response> sendGetRequest(final String url, final Headers headers) {

        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {

                Request.Builder builder = new Request.Builder().url(url);
                if (headers != null) {
                    builder = builder.headers(headers);
                }

                Request request = builder.get().build();
                Call call = defaultOkHttpClient.newCall(request);
                try {
                    Response response = call.execute();
                    if(subscriber != null && !subscriber.isUnsubscribed()) {
                        subscriber.onNext(response);
                    } else {
                        // Nobody takes the response any more: release its body and connection.
                        response.close();
                    }
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Blocking counterpart of downloadHtml. It returns the raw Response whatever its status, and
     * the caller must close it.
     */
    public Response syncDownloadHtml(String url) throws IOException {
        Headers headers = null;
        String cookie = CookieManager.getInstance().getCookie(url);
        if (!TextUtils.isEmpty(cookie)) {
            headers = Headers.of("cookie", CookieManager.getInstance().getCookie(url));
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            builder = builder.headers(headers);
        }

        Request request = builder.get().build();
        Call call = defaultOkHttpClient.newCall(request);

       return call.execute();
    }

    public Observable<Boolean> syncFriends() {
        Headers headers = null;

        // Built when syncFriends is called, not when it is subscribed to. The query string
        // funcId=1 is appended to AsApp's stored IM URL.
        String url = AsApp.getInstance().getVersionInfo().getImurl() + "?funcId=1";

        String cookie = CookieManager.getInstance().getCookie(url);
        if (!TextUtils.isEmpty(cookie)) {
            headers = Headers.of("cookie", CookieManager.getInstance().getCookie(url));
        }

        // Emits true only for a JSON body whose status is 1; a missing status reads as 0. A body
        // that can't be read or parsed gives false rather than an error.
        return sendGetRequest(url, headers).map(new Func1<Response, Boolean>() {
            @Override
            public Boolean call(Response response) {
                try {
                    String responseStr = response.body().string();
                    return  new JSONObject(responseStr).optInt("status") == 1;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * The cookie is looked up now, and the request is sent on each subscription.
     */
    public Observable<Response> downloadHtml(String url) {
        Headers headers = null;
        String cookie = CookieManager.getInstance().getCookie(url);
        if (!TextUtils.isEmpty(cookie)) {
            headers = Headers.of("cookie", CookieManager.getInstance().getCookie(url));
        }
        return sendGetRequest(url, headers);
    }

    public Observable<HttpURLConnection> downloadFile(final String urlstring, final String filePath) {
        // Resumes into filePath: with 1000 bytes already there, the request carries "Range:
        // bytes=1000-". The connection is returned with its status already read, and reading the
        // stream and disconnecting are left to the subscriber. Each IOException or bad status is
        // thrown as a RuntimeException, so it reaches onError.
        return Observable.just(urlstring).map(new Func1<String, HttpURLConnection>() {
            @Override
            public HttpURLConnection call(String urlString) {

                try {
                    File file = new File(filePath);
                    long startLength = 0;
                    if (file.exists()) {
                        startLength = file.length();
                    }

                    URL url = new URL(urlString);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    if (startLength > 0) {
                        conn.addRequestProperty("Range", "bytes=" + startLength + "-");
                    }
                    conn.setRequestMethod("GET");
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(10000);

                    // Server ignored the range: drop the partial file and start over
                    if (startLength > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        file.delete();
                        conn.disconnect();
                        // The new connection carries no Range header, so the server is asked for
                        // the whole file.
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setReadTimeout(15000);
                        conn.setConnectTimeout(10000);
                    }
                    // HTTP_OK means the full body follows and the file starts from zero.
                    // HTTP_PARTIAL means the bytes are appended after the existing ones.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK || conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                        return conn;
                    }
                    // Any other status, e.g. 404, becomes the error text, and the connection is
                    // closed before throwing.
                    String error = conn.getResponseCode() + ", response message is " + conn.getResponseMessage();
                    conn.disconnect();
                    throw new RuntimeException(error);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }

            }
        });
    }

    /**
     * GET app/version?channel=&vsn=&zyvsn=&zytype= on the app server; the JSON body is the
     * VersionInfo. A status other than 2xx, a failed request or a body that is no object reach
     * onError.
     */
    public Observable<VersionInfo> getVersionInfo(final String channel, final String vsn,
                                                  final String zyvsn, final String zytype) {
        // fromCallable waits for subscription to send the request, and turns any exception thrown
        // below into onError.
        return Observable.fromCallable(new Callable<VersionInfo>() {
            @Override
            public VersionInfo call() throws Exception {
                HttpUrl url = appServerUrl("app/version")
                        .addQueryParameter("channel", channel)
                        .addQueryParameter("vsn", vsn)
                        .addQueryParameter("zyvsn", zyvsn)
                        .addQueryParameter("zytype", zytype)
                        .build();
                return parseObject(execute(appServerRequest(url).get().build()), VersionInfo.class);
            }
        });
    }

    /**
     * GET app/chatAccount?account= on the app server; the JSON body is the IM account (IMInfo).
     * Failures reach onError as for getVersionInfo.
     */
    public Observable<IMInfo> getChatAccountInfo(final String account) {
        return Observable.fromCallable(new Callable<IMInfo>() {
            @Override
            public IMInfo call() throws Exception {
                HttpUrl url = appServerUrl("app/chatAccount")
                        .addQueryParameter("account", account)
                        .build();
                return parseObject(execute(appServerRequest(url).get().build()), IMInfo.class);
            }
        });
    }

    /**
     * POST app/upload on the app server as multipart/form-data with the fields "type" and "file"
     * (the bytes under the field's file name and content type). Emits the JSON reply, e.g.
     * {"status":1,"type":2,"name":"a.jpg","url":"http://..."} or {"status":0,"err":"..."}; a
     * status other than 2xx or a failed request reaches onError.
     */
    public Observable<JSONObject> uploadFile(final int type, final FileField fileField) {
        return Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // A null or unparseable content type falls back to application/octet-stream.
                MediaType mediaType = fileField.contentType == null ? null : MediaType.parse(fileField.contentType);
                if (mediaType == null) {
                    mediaType = MediaType.parse("application/octet-stream");
                }
                RequestBody body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("type", String.valueOf(type))
                        .addFormDataPart("file", fileField.fileName,
                                RequestBody.create(mediaType, fileField.bytes))
                        .build();
                HttpUrl url = appServerUrl("app/upload").build();
                // The reply is parsed with org.json: a body that is not a JSON object throws
                // JSONException into onError, while a reply with status 0 is still emitted.
                return new JSONObject(execute(appServerRequest(url).post(body).build()));
            }
        });
    }

    private static HttpUrl.Builder appServerUrl(String path) throws IOException {
        if (serverUrl == null) {
            serverUrl = AsApp.getInstance().getString(R.string.app_server_url);
        }
        HttpUrl base = HttpUrl.parse(serverUrl);
        if (base == null) {
            throw new IOException("app_server_url is not an http(s) address: " + serverUrl);
        }
        return base.newBuilder().addPathSegments(path);
    }

    /** A request carrying the WebView's cookies for url, so it shares the pages' session. */
    private static Request.Builder appServerRequest(HttpUrl url) {
        Request.Builder builder = new Request.Builder().url(url);
        String cookie = CookieManager.getInstance().getCookie(url.toString());
        if (!TextUtils.isEmpty(cookie)) {
            builder.header("cookie", cookie);
        }
        return builder;
    }

    /** The body of a 2xx answer as text; any other status is an IOException. */
    private String execute(Request request) throws IOException {
        // The finally block closes the response on both paths, including when a non-2xx status
        // throws, so its connection is released.
        Response response = defaultOkHttpClient.newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + request.url());
            }
            // A response with no body is returned as the empty string.
            return response.body() == null ? "" : response.body().string();
        } finally {
            response.close();
        }
    }

    /**
     * fastjson maps the text onto clazz. A null result, as for a JSON null, is turned into an
     * IOException, so subscribers see onError instead of a null item.
     */
    private static <T> T parseObject(String body, Class<T> clazz) throws IOException {
        T result = JSON.parseObject(body, clazz);
        if (result == null) {
            throw new IOException("empty answer for " + clazz.getSimpleName());
        }
        return result;
    }

    /**
     * Holder idiom: the JVM initialises this class, and so builds INSTANCE, once and thread-safely
     * when getInstance first reads it.
     */
    private static class EPocketHttpClientHandler {
        public static final AsHttpClient INSTANCE = new AsHttpClient();
    }
}
