/*
 * Builds user page URLs that carry the stored user_id as the zz query parameter when one is saved.
 */
package com.as.app.util;

import android.text.TextUtils;

import com.as.app.utils.UrlUtil;

public class UserUtil {


    public static String getHomePageUrl() {
        String homePageUrl = "http://www.app-host.example/app/user/index.htm";
        String userId = CommonSpUtil.getValue("user_id", "");
        if (!TextUtils.isEmpty(userId)) {

            homePageUrl = UrlUtil.addParams(homePageUrl, "zz", userId);
        }
        return homePageUrl;
    }

    public static String addUserIdForUrl(String url) {
        String userId = CommonSpUtil.getValue("user_id", "");

        // The contains check skips any URL already holding zz= anywhere, and an empty stored id
        // leaves the URL as given.
        if (!url.contains("zz=") && !TextUtils.isEmpty(userId)) {
            url = UrlUtil.addParams(url, "zz", userId);
        }
        return url;
    }
}
