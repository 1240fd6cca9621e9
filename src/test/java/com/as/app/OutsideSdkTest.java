/*
 * Drives the SDK-backed features: IM initialization and login through AsApp.initIMConfig, a
 * simulated location sent to the page, the two pay bridge calls, and a team created from picked
 * contacts on the groups tab. Results on the page are read from the WebView's last loaded
 * javascript: URL, which waitForUrl polls while idling the main looper. The Geocoder shadow fixes
 * the address part of the location result.
 */
package com.as.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.as.app.activity.RecentContactsListActivity;
import com.as.app.bean.IMInfo;
import com.as.app.fragment.GroupListFragment;
import com.as.app.webview.JsNativeHandler;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The outside SDKs as the app's screens use them: IM set-up, location with its address, WeChat and
 * Alipay pay, the groups tab. (The web shell's IM login, unread badge and readFun('110') are in
 * activity.WebShellTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk", shadows = OutsideSdkTest.ShadowAddressGeocoder.class)
public class OutsideSdkTest {
    private AsApp app;

    /** Geocoder answering with one fixed address. */
    @Implements(Geocoder.class)
    public static class ShadowAddressGeocoder {
        /**
         * Ignores the coordinates and max and always returns this single address.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "北京市海淀区中关村");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() {
        app = AsApp.getInstance();
    }

    /**
     * Polls for up to 15 s of real time, idling the main looper each round so posted work runs;
     * only the latest URL is checked, so a load that a later one replaced is missed.
     */
    private static String waitForUrl(WebView webView, String prefix) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && url.startsWith(prefix)) return url;
            Thread.sleep(50);
        }
        // The failure names the last URL loaded, which may be null.
        throw new AssertionError("no " + prefix + " but " + shadowOf(webView).getLastLoadedUrl());
    }

    private void locateAt(double longitude, double latitude) {
        // Both location permissions are granted before the location is simulated.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * Any field may be null; tests pass nulls to model partial account info.
     */
    private static IMInfo imInfo(String id, String token, String appkey) {
        IMInfo info = new IMInfo();
        info.setId(id);
        info.setToken(token);
        info.setAppkey(appkey);
        return info;
    }

    @Test
    public void accountInfoWithoutKeyTakesTheKeyGivenBeforeAndLogsIn() {
        // An appkey alone initializes the IM component.
        app.initIMConfig(imInfo(null, null, "key2"));
        assertTrue(app.isInitIMComponent());
        // An empty token does not log in.
        app.initIMConfig(imInfo("carol", "", null));
        assertNotEquals(StatusCode.LOGINED, NIMClient.getStatus());

        IMInfo account = imInfo("carol", "t-carol", null);
        // With no appkey, initIMConfig writes the earlier key2 into this same object and then logs
        // in.
        app.initIMConfig(account);
        assertEquals("key2", account.getAppkey());
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
    }

    private WebView webView(MainActivity main) {
        return (WebView) main.mWebViewFragment.getView().findViewById(R.id.web_view);
    }

    private JsNativeHandler bridge(MainActivity main) {
        return (JsNativeHandler) shadowOf(webView(main)).getJavascriptInterface("app");
    }

    @Test
    public void aLocationReachesThePageAsCallMap() throws Exception {
        // Longitude comes first: the page receives callMap('121.47','31.23', address) in that
        // order, with the shadow's address third.
        locateAt(121.47, 31.23);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Code 1107 with empty data asks for the location.
        bridge(main).callFun(1107, "");
        assertEquals("javascript:callMap('121.47','31.23','北京市海淀区中关村')",
                waitForUrl(webView(main), "javascript:callMap"));
    }

    @Test
    public void wechatAndAlipayPaysComeBackUnpaidToThePage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Code 501; its no field returns as the first callWxNotice argument, with status '2'.
        bridge(main).callFun(501, "{\"no\":\"wx-1\",\"appid\":\"wx0\",\"partnerid\":\"p\",\"prepayid\":\"pp\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"packagevalue\":\"Sign=WXPay\",\"paysign\":\"s\"}");
        assertEquals("javascript:callWxNotice('wx-1', '2')", waitForUrl(webView(main), "javascript:callWxNotice"));

        // Code 500; the status may come back as '0' or '2', so both are accepted.
        bridge(main).callFun(500, "{\"no\":\"ali-1\",\"info\":\"app_id=1&biz_content=x&sign=y\"}");
        String url = waitForUrl(webView(main), "javascript:callZfbNotice");
        assertTrue(url, Arrays.asList("javascript:callZfbNotice('ali-1', '0')",
                "javascript:callZfbNotice('ali-1', '2')").contains(url));
    }

    @Test
    public void theGroupsTabListsATeamCreatedFromThePickedContacts() {
        // Logs dave in with key1 before the contacts screen is built.
        app.initIMConfig(imInfo("dave", "t-dave", "key1"));
        ActivityController<RecentContactsListActivity> controller =
                Robolectric.buildActivity(RecentContactsListActivity.class).setup();
        RecentContactsListActivity screen = controller.get();
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Lets the switch to the third tab finish.
        shadowOf(Looper.getMainLooper()).idle();

        // Paused before the result and resumed after, as when returning from a picker.
        controller.pause();
        ArrayList<String> picked = new ArrayList<>(Arrays.asList("erin", "frank"));
        // Request code 1 with the picked ids under RESULT_DATA.
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent().putStringArrayListExtra("RESULT_DATA", picked));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        GroupListFragment groups = null;
        // Keeps the last GroupListFragment found; if none, the assert below throws a
        // NullPointerException.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupListFragment) groups = (GroupListFragment) f;
        }
        assertEquals(1, groups.getListAdapter().getCount());
        // The label joins the two picked ids and shows a count of 3.
        assertEquals("erin、frank (3人)", groups.getListAdapter().getItem(0));
    }
}
