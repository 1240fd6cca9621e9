package com.dorrobex.alibaba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.mobileim.ui.ConversationActivity;
import com.as.app.R;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The module's start: plays the script-app host's part and prints each JSON the module sends back
 * to the script. Not run by `mvn test`; run it with
 * mvn -q -B test -Dtest=OpenIMExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UZApplication.class)
public class OpenIMExample {
    private OpenIMModule module;

    @Test
    public void run() throws Exception {
        // App start: config.xml's <feature name="openIM"><param name="AppKey_Android" .../></feature>
        AppInfo appInfo = new AppInfo();
        appInfo.putFeatureValue("openIM", "AppKey_Android", "23015524");
        new OpenIMModuleDelegate().onApplicationCreate(UZApplication.instance(), appInfo);
        // A script page loads the module.
        module = new OpenIMModule(new UZWebView(UZApplication.instance(), appInfo));

        script("initYWIMKit", "{\"userid\":\"alice\",\"title\":{\"background\":\"#3F51B5\",\"color\":\"#FFFFFF\"}}");
        script("login", "{\"password\":\"secret\"}");
        script("openConversationActivity", "{}");
        // The system shows the screen; the user taps the title's back button.
        ActivityController<ConversationActivity> screen = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(UZApplication.instance()).getNextStartedActivity()).setup();
        Activity activity = screen.get();
        activity.findViewById(R.id.title_back).performClick();
        screen.pause().stop().destroy();
        script("openChattingActivity", "{\"target\":\"bob\"}");
        script("openServiceChattingActivity", "{\"userid\":\"shop\",\"groupid\":0}");
        script("openTribeChattingActivity", "{\"tribeId\":\"1001\"}");
        script("logout", "{}");
    }

    /** openIM.method(args, function(ret, err) {...}) */
    private void script(final String method, String args) throws Exception {
        System.out.println("openIM." + method + "(" + args + ")");
        UZModuleContext context = new UZModuleContext(args, (ret, err, delete) ->
                System.out.println("  " + method + " callback: ret=" + ret + (err == null ? "" : " err=" + err)));
        OpenIMModule.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
