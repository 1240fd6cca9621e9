/*
 * Opens RecentContactsListActivity with the IM SDK logged in and checks its tab strip of unread
 * counts, the sync menu item and what contact-picker results do. Every test logs in with a fixed
 * account first. Afterwards it logs out and resets the system-message unread count, so counts from
 * one test do not carry into the next. Each open() builds a new activity, so a screen reflects
 * only the state set before it is opened, such as a version info carrying an IM URL.
 */
package com.as.app.activity;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.as.app.AsApp;
import com.as.app.R;
import com.as.app.bean.IMInfo;
import com.as.app.bean.VersionInfo;
import com.netease.nim.uikit.SystemMessageUnreadManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.as.app.activity.WebPages.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The contacts screen the web shell opens (code 202 or the unread badge), logged in to the IM service. */
@RunWith(RobolectricTestRunner.class)
public class RecentContactsListActivityTest {
    private final AsApp app = AsApp.getInstance();

    @Before
    public void logIn() {
        // The credentials are parsed from JSON into IMInfo, then autoLogin signs in as rc1.
        app.initIMConfig(JSON.parseObject("{\"id\":\"rc1\",\"token\":\"t\",\"appkey\":\"key\"}", IMInfo.class));
        app.autoLogin();
    }

    @After
    public void logOut() {
        NIMClient.getService(AuthService.class).logout();
        // The count lives in a singleton shared by every test, so it is reset to 0 here.
        SystemMessageUnreadManager.getInstance().setSysMsgUnreadCount(0);
    }

    private RecentContactsListActivity open() {
        return Robolectric.buildActivity(RecentContactsListActivity.class).setup().get();
    }

    @Test
    public void threeTabsWithUnreadCounts() {
        // One incoming message makes the recent tab show 1.
        NIMClient.getService(MsgService.class).sendMessage(new IMMessage("rc2", "rc1", "hi"));
        // Three unread system messages appear on the group tab as 3.
        SystemMessageUnreadManager.getInstance().setSysMsgUnreadCount(3);
        ViewGroup tabs = (ViewGroup) open().findViewById(R.id.tabStrip);
        // Each entry is the tab title followed by its badge text, or the title alone when the
        // badge is hidden; the friends tab has no badge.
        String[] expected = {"最近1", "好友", "群组3"};
        for (int i = 0; i < 3; i++) {
            TextView unread = (TextView) tabs.getChildAt(i).findViewById(R.id.tv_tab_unread);
            assertEquals(expected[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.tv_tab_title)).getText()
                    + (unread.isShown() ? unread.getText().toString() : ""));
        }
    }

    @Test
    public void syncMenuOnlyWithAnImUrlReloadsFriendsOrTellsTheFailure() throws Exception {
        // Without version info carrying an IM URL, the sync action is not in the menu.
        assertNull(shadowOf(open()).getOptionsMenu().findItem(R.id.action_sync));
        WebPages server = new WebPages();
        VersionInfo version = new VersionInfo();
        // The IM URL points at a local page answering {"status":1}; after a sync the friends list
        // gets a new adapter.
        version.setImurl(server.page("/im/friends", "{\"status\":1}"));
        app.setVersionInfo(version);
        RecentContactsListActivity screen = open();
        assertNotNull(shadowOf(screen).getOptionsMenu().findItem(R.id.action_sync));
        // The adapter is kept so the reload can be detected by identity, as a different adapter
        // instance.
        ListFragment friends = (ListFragment) screen.contactsFragment;
        ListAdapter before = friends.getListAdapter();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        await(() -> friends.getListAdapter() != before);

        // With the server stopped the same request fails, and the screen reports the failure in a
        // toast.
        server.stop();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        await(() -> "同步失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void groupCreationResults() {
        RecentContactsListActivity screen = open();
        // Request code 1 with an empty selection is refused with a toast asking for at least one
        // contact.
        screen.onActivityResult(1, RecentContactsListActivity.RESULT_OK, new Intent().putStringArrayListExtra("RESULT_DATA", new ArrayList<>()));
        assertEquals("请选择至少一个联系人", ShadowToast.getTextOfLatestToast());
        // Request code 2 with two accounts creates a team, whose name is then read from the team
        // list.
        screen.onActivityResult(2, RecentContactsListActivity.RESULT_OK,
                new Intent().putStringArrayListExtra("RESULT_DATA", new ArrayList<>(Arrays.asList("rc2", "rc3"))));
        assertEquals("高级群", NIMClient.getService(TeamService.class).queryTeamListBlock().get(0).getName());
    }
}
