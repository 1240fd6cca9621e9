package com.as.app;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/**
 * The WebView as on a device: a javascript: URL runs in the page and leaves getUrl() at the page's
 * URL (Robolectric's own shadow reports the script). Registered in robolectric.properties.
 */
@Implements(WebView.class)
public class PageUrlWebView extends ShadowWebView {
    private String pageUrl;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        if (url != null && !url.startsWith("javascript:")) {
            pageUrl = url;
        }
    }

    @Implementation
    @Override
    protected String getUrl() {
        return pageUrl;
    }
}
