/*
 * Tests the jsmethod_ handlers of OpenIMModule as the script host calls them. call() builds a
 * UZModuleContext whose callback appends ret, err and an end marker to events, invokes the handler
 * by reflection and idles the main looper. It then returns only what that call added. setUp resets
 * the module's static appKey, mUserId and mIMKit and the OpenIMContants statics, so state from one
 * test does not reach the next. The tests pin the order initYWIMKit, login, then the open
 * handlers, and the failure JSON for each missing step or bad argument. launch() starts the screen
 * a handler asked for, and closing that screen must report close.
 */
package com.dorrobex.alibaba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.ui.ChattingActivity;
import com.alibaba.mobileim.ui.ConversationActivity;
import com.as.app.R;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = UZApplication.class)
public class OpenIMModuleTest {
    /**
     * Written into the host config by host() and passed to YWAPI.getIMKitInstance to compare kits.
     */
    private static final String KEY = "23015524";
    private static final String SHOW = "{\"status\":true,\"evenType\":\"show\"}";
    /**
     * SHOW has no end marker, so the same callback stays open and later gets CLOSE, whose " end"
     * means the host may drop it.
     */
    private static final String CLOSE = "{\"status\":true,\"evenType\":\"close\"} end";
    /**
     * Holds every callback result of the test in order; call() and last() read from it.
     */
    private final List<String> events = new ArrayList<>();
    private OpenIMModule module;

    @Before
    public void setUp() throws Exception {
        for (String name : new String[]{"appKey", "mUserId", "mIMKit"}) {
            Field field = OpenIMModule.class.getDeclaredField(name);
            field.setAccessible(true);
            // field.set(null, null) works only because these three fields are static.
            field.set(null, null);
        }
        OpenIMContants.ConversationContext = null;
        OpenIMContants.ChattingContext = null;
        // These defaults are the values the fallback test expects when a colour cannot be parsed
        // or is absent.
        OpenIMContants.titleBackground = Color.parseColor("#48C997");
        OpenIMContants.titleColor = Color.BLACK;
        module = host(KEY);
    }

    private OpenIMModule host(String appKey) {
        AppInfo appInfo = new AppInfo();
        appInfo.putFeatureValue("openIM", "AppKey_Android", appKey);
        // The delegate takes the openIM feature's AppKey_Android from this AppInfo before the
        // module is made.
        new OpenIMModuleDelegate().onApplicationCreate(UZApplication.instance(), appInfo);
        return new OpenIMModule(new UZWebView(UZApplication.instance(), appInfo));
    }

    /** Calls module.method(json, callback) as the host does; returns what reached the callback. */
    private String call(String method, String json) throws Exception {
        // Remembers where this call's events begin, so a later call's result holds nothing from
        // earlier calls.
        int from = events.size();
        UZModuleContext context = new UZModuleContext(json, (ret, err, delete) ->
                events.add(ret + (err == null ? "" : " " + err) + (delete ? " end" : "")));
        OpenIMModule.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        // Idling runs work the handler posted to the main thread, so its callbacks arrive before
        // call() returns.
        shadowOf(Looper.getMainLooper()).idle();
        return String.join(" | ", events.subList(from, events.size()));
    }

    private String last() {
        // Close events arrive when a screen is destroyed, outside call(), so tests read them here.
        return events.get(events.size() - 1);
    }

    private static String fail(String msg) {
        // Every failure has this shape: status false, an error with code -1 and the message, then
        // end.
        return "{\"status\":false} {\"code\":-1,\"msg\":\"" + msg + "\"} end";
    }

    private void loggedIn() throws Exception {
        call("initYWIMKit", "{'userid':'alice'}");
        call("login", "{'password':'pw'}");
    }

    /** Starts the screen the module asked for, as the system would. */
    private ActivityController<? extends Activity> launch(Class<? extends Activity> screen) {
        // The intent the module started is checked for the expected screen class, then the screen
        // is built and set up with it.
        Intent intent = shadowOf(UZApplication.instance()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void initYWIMKitMakesTheUsersKit() throws Exception {
        assertEquals("{\"status\":true} end", call("initYWIMKit", "{'userid':'alice'}"));
        // Compared with ==: the kit the module keeps is the very instance YWAPI hands out for
        // alice and the key.
        assertTrue(OpenIMContants.mIMKit == YWAPI.getIMKitInstance("alice", KEY));
    }

    @Test
    public void loginAndLogout() throws Exception {
        call("initYWIMKit", "{'userid':'alice'}");
        assertEquals("{\"status\":true} end", call("login", "{'password':'pw'}"));
        assertEquals(YWLoginState.success, OpenIMContants.mIMKit.getIMCore().getLoginState());
        assertEquals("{\"status\":true} end", call("logout", "{}"));
        // After logout the kit is still there but no longer logged in, so an open handler fails
        // with the login message, not the init one.
        assertEquals(fail("not run login"), call("openConversationActivity", "{}"));
    }

    @Test
    public void openConversationActivityShowsTheListThenReportsClose() throws Exception {
        // The three-digit colour #fff is accepted, as the white title text checked below shows.
        call("initYWIMKit", "{'userid':'alice','title':{'background':'#123456','color':'#fff'}}");
        call("login", "{'password':'pw'}");
        assertEquals(SHOW, call("openConversationActivity", "{}"));
        ActivityController<? extends Activity> screen = launch(ConversationActivity.class);
        Activity activity = screen.get();
        assertEquals("最近联系人", title(activity));
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.title_text)).getCurrentTextColor());
        View bar = (View) activity.findViewById(R.id.title_text).getParent();
        // The title background gets full alpha, 0x123456 becoming 0xFF123456, and is used for the
        // status bar as well.
        assertEquals(0xFF123456, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(0xFF123456, activity.getWindow().getStatusBarColor());
        activity.findViewById(R.id.title_back).performClick();
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
        assertEquals(CLOSE, last());
        // Destroying the screen sends CLOSE and clears the stored conversation context.
        assertEquals(null, OpenIMContants.ConversationContext);
    }

    @Test
    public void openChattingActivityShowsTheChatThenReportsClose() throws Exception {
        loggedIn();
        assertEquals(SHOW, call("openChattingActivity", "{'target':'bob'}"));
        ActivityController<? extends Activity> screen = launch(ChattingActivity.class);
        // The chat screen's title is the target user.
        assertEquals("bob", title(screen.get()));
        screen.get().findViewById(R.id.title_back).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals(CLOSE, last());
    }

    @Test
    public void openServiceChattingActivityOpensTheContactsChat() throws Exception {
        loggedIn();
        // The title is the userid; groupid 7 does not change it.
        assertEquals(SHOW, call("openServiceChattingActivity", "{'userid':'shop','groupid':7}"));
        assertEquals("shop", title(launch(ChattingActivity.class).get()));
    }

    @Test
    public void openTribeChattingActivityOpensTheTribesChat() throws Exception {
        loggedIn();
        // A numeric tribeId is accepted and shown as the text 42.
        assertEquals(SHOW, call("openTribeChattingActivity", "{'tribeId':42}"));
        assertEquals("42", title(launch(ChattingActivity.class).get()));
    }

    @Test
    public void everyHandlerNeedsTheKit() throws Exception {
        for (String method : new String[]{"login", "openConversationActivity", "openChattingActivity",
                "openServiceChattingActivity", "openTribeChattingActivity", "logout"}) {
            // The arguments are present, so each handler, logout included, fails on the missing
            // kit before anything else.
            assertEquals(method, fail("not run initYWIMKit"), call(method, "{'password':'pw','target':'bob'}"));
        }
    }

    @Test
    public void openHandlersNeedLogin() throws Exception {
        call("initYWIMKit", "{'userid':'alice'}");
        for (String method : new String[]{"openConversationActivity", "openChattingActivity",
                "openServiceChattingActivity", "openTribeChattingActivity"}) {
            assertEquals(method, fail("not run login"), call(method, "{'target':'bob','userid':'shop','tribeId':'1'}"));
        }
        // A refused handler starts no screen.
        assertEquals(null, shadowOf(UZApplication.instance()).getNextStartedActivity());
    }

    @Test
    public void missingOrBadArgumentsAreRefused() throws Exception {
        assertEquals(fail("userid is not null"), call("initYWIMKit", "{}"));
        call("initYWIMKit", "{'userid':'alice'}");
        assertEquals(fail("password is not null"), call("login", "{}"));
        call("login", "{'password':'pw'}");
        assertEquals(fail("target is not null"), call("openChattingActivity", "{}"));
        assertEquals(fail("userid is not null"), call("openServiceChattingActivity", "{}"));
        // An empty tribeId counts as missing.
        assertEquals(fail("tribeId is not null"), call("openTribeChattingActivity", "{'tribeId':''}"));
        // A tribeId that is not all digits, such as 12a, is refused as an error, and no screen
        // starts for any refusal here.
        assertEquals(fail("tribeId is error"), call("openTribeChattingActivity", "{'tribeId':'12a'}"));
        assertEquals(null, shadowOf(UZApplication.instance()).getNextStartedActivity());
    }

    @Test
    public void initYWIMKitNeedsTheAppKey() throws Exception {
        module = host("");
        // With an empty app key in the host config, init fails before any kit is made.
        assertEquals(fail("AppKey in config.xml is not null"), call("initYWIMKit", "{'userid':'alice'}"));
    }

    @Test
    public void titleColoursFallBack() throws Exception {
        call("initYWIMKit", "{'userid':'alice','title':{'background':'#fff','color':'#123456'}}");
        // The background #fff becomes Color.WHITE.
        assertEquals(Color.WHITE, OpenIMContants.titleBackground);
        assertEquals(0xFF123456, OpenIMContants.titleColor);
        call("initYWIMKit", "{'userid':'alice'}");
        // An init with no title object leaves the earlier text colour in place.
        assertEquals(0xFF123456, OpenIMContants.titleColor);
        call("initYWIMKit", "{'userid':'alice','title':{'background':'green-ish','color':'nope'}}");
        assertEquals(Color.parseColor("#48C997"), OpenIMContants.titleBackground);
        // Unparsable values fall back to fixed colours, not to the previous ones: the background
        // goes from white to #48C997 and the text colour to white.
        assertEquals(Color.WHITE, OpenIMContants.titleColor);
        call("initYWIMKit", "{'userid':'alice','title':{}}");
        // An empty title object sets the text colour to black, unlike the white used for an
        // unparsable one.
        assertEquals(Color.BLACK, OpenIMContants.titleColor);
    }
}
