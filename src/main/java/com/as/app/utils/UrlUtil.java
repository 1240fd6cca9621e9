package com.as.app.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * URL helpers. The parameters of a URL are those of its query, between "?" and "#".
 */
public class UrlUtil {

    /**
     * Adds the parameters of url to map, decoded with encoding; a name that occurs more than once
     * keeps all its values in order, e.g. "?a=1&a=2&b" gives a={"1","2"}, b={""}.
     */
    public static void parseParameters(Map<String, String[]> map, String url, String encoding)
            throws UnsupportedEncodingException {
        String query = getQuery(url);
        if (TextUtils.isEmpty(query)) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), encoding);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), encoding);
            String[] old = map.get(name);
            if (old == null) {
                map.put(name, new String[]{value});
            } else {
                String[] values = new String[old.length + 1];
                System.arraycopy(old, 0, values, 0, old.length);
                values[old.length] = value;
                map.put(name, values);
            }
        }
    }

    /**
     * The parameters of url, decoded as UTF-8, the first value of each name. Never null: a url
     * without parameters gives an empty map.
     */
    public static Map<String, String> getQueryMap(String url) {
        Map<String, String> result = new HashMap<String, String>();
        if (url == null) {
            return result;
        }
        Map<String, String[]> map = new HashMap<String, String[]>();
        try {
            parseParameters(map, url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // UTF-8 is always there; a malformed %-escape leaves what was read so far
        }
        for (Map.Entry<String, String[]> entry : map.entrySet()) {
            result.put(entry.getKey(), entry.getValue()[0]);
        }
        return result;
    }

    /**
     * url with name=value added to its query (value URL-encoded as UTF-8), before any "#part",
     * e.g. addParams("http://h/p?a=1#x", "zz", "5") gives "http://h/p?a=1&zz=5#x".
     */
    public static String addParams(String url, String name, String value) {
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        String encoded;
        try {
            encoded = URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encoded = value;
        }
        String separator;
        if (url.indexOf('?') < 0) {
            separator = "?";
        } else if (url.endsWith("?") || url.endsWith("&")) {
            separator = "";
        } else {
            separator = "&";
        }
        return url + separator + name + "=" + encoded + fragment;
    }

    /** The host of url, e.g. "www.a.com" for "http://www.a.com:8080/p"; "" when it has none. */
    public static String getHost(String url) {
        if (url == null) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /** url without its query and what follows it, e.g. "http://h/p" for "http://h/p?a=1". */
    public static String getNoParamUrl(String url) {
        if (url == null) {
            return "";
        }
        int question = url.indexOf('?');
        return question < 0 ? url : url.substring(0, question);
    }

    private static String getQuery(String url) {
        if (url == null) {
            return null;
        }
        int question = url.indexOf('?');
        if (question < 0) {
            return null;
        }
        String query = url.substring(question + 1);
        int hash = query.indexOf('#');
        return hash < 0 ? query : query.substring(0, hash);
    }
}
