package com.as.app.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking requests on AsHttpClient's OkHttpClient; call them off the main thread.
 */
public class HttpClientUtil {

    private static final HttpClientUtil INSTANCE = new HttpClientUtil();

    private HttpClientUtil() {
    }

    public static HttpClientUtil getInstence() {
        return INSTANCE;
    }

    /**
     * GET url with params added to its query (URL-encoded; a null value is sent empty). Any status
     * code is an answer; only a request that cannot be sent or read throws.
     */
    public ResponseCallback get(String url, Map<String, String> params) throws ConnectException {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new ConnectException("not an http(s) url: " + url, null);
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        Request request = new Request.Builder().url(urlBuilder.build()).get().build();
        Response response = null;
        try {
            response = AsHttpClient.getInstance().getDefaultOkHttpClient().newCall(request).execute();
            return new ResponseCallback(response.code(), response.body() == null ? null : response.body().string());
        } catch (IOException e) {
            throw new ConnectException("request failed: " + url, e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
