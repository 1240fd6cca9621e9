/*
 * Shows three swipeable tabs of recent chats, friends and groups, and the tab strip asks MyAdapter
 * for an unread count for each tab. The options menu offers friend sync only when the app's
 * version info has a non-empty IM URL. Sync runs on the io scheduler, reports on the main thread
 * and reloads the friends tab on success. Results for request codes 1 and 2 carry the selected
 * contacts under RESULT_DATA and are handed to TeamCreateHelper.
 */
package com.as.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.as.app.rxandroid.CommonSubscriber;
import com.as.app.AsApp;
import com.as.app.R;
import com.as.app.fragment.GroupListFragment;
import com.as.app.http.AsHttpClient;
import com.as.app.utils.ToastUtil;
import com.as.app.view.PagerSlidingTabStrip;
import com.netease.nim.uikit.SystemMessageUnreadManager;
import com.netease.nim.uikit.contact.ContactsFragment;
import com.netease.nim.uikit.extension.team.TeamCreateHelper;
import com.netease.nim.uikit.recent.RecentContactsFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 通讯录列表
 */

public class RecentContactsListActivity extends BaseActivity {

    PagerSlidingTabStrip pagerSlidingTabStrip;
    ViewPager viewPager;
    /**
     * Set when the adapter builds the friends tab; it is null until then, and in that case a
     * finished sync skips the reload.
     */
    ContactsFragment contactsFragment;
    /**
     * Held so onDestroy can unsubscribe a sync that is still running when the screen closes.
     */
    private Subscription syncSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_contacts_list);

        pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        pagerSlidingTabStrip.setViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without version info, or with an empty IM URL, no menu is inflated, so the sync item
        // never appears.
        if (AsApp.getInstance().getVersionInfo() != null &&
                !TextUtils.isEmpty(AsApp.getInstance().getVersionInfo().getImurl())) {
            getMenuInflater().inflate(R.menu.menu_recent_contacts, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_sync) {
            showProgressDialog("同步中...");
            // The progress dialog is dismissed on both success and error.
            syncSubscription = AsHttpClient.getInstance().syncFriends()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CommonSubscriber<Boolean>() {
                        @Override
                        public void onNext(Boolean synced) {
                            super.onNext(synced);
                            dismissProgressDialog();
                            // Reloads only when the server reports success and the friends tab has
                            // been created.
                            if (synced && contactsFragment != null) {
                                contactsFragment.reload(true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            dismissProgressDialog();
                            showToast("同步失败！");
                        }
                    });
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the tab strip so the counts from getUnreadCount are current when the user
        // returns.
        pagerSlidingTabStrip.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled: code 1 needs at least one contact before creating a normal
        // team, and code 2 passes the selection straight to createAdvancedTeam.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) { // 发起群聊
                ArrayList<String> selected = data.getStringArrayListExtra("RESULT_DATA");
                if (selected == null || selected.isEmpty()) {
                    ToastUtil.showShortToast(this, "请选择至少一个联系人");
                } else {
                    TeamCreateHelper.createNormalTeam(this, selected, false, null);
                }
            } else if (requestCode == 2) { // 高级群
                ArrayList<String> selected = data.getStringArrayListExtra("RESULT_DATA");
                TeamCreateHelper.createAdvancedTeam(this, selected);
            }
        }
    }

    /**
     * Supplies the tabs in TITLE_ARRAY order and the per-position red counts the strip asks for.
     */
    private class MyAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.RedIconCountProvider {

        private final String[] TITLE_ARRAY = {"最近", "好友", "群组"};

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLE_ARRAY[position];
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new RecentContactsFragment();
            } else if (position == 1) {
                // The field is reassigned whenever the state adapter rebuilds this page, so it
                // refers to the newest friends fragment.
                contactsFragment = new ContactsFragment();
                return contactsFragment;
            }
            return new GroupListFragment();
        }

        @Override
        public int getCount() {
            return TITLE_ARRAY.length;
        }

        @Override
        public int getUnreadCount(int position) {
            // Before the IM component is initialised every tab shows 0; afterwards tab 0 shows
            // total unread messages, tab 2 unread system messages, and tab 1 stays at 0.
            if (AsApp.getInstance().isInitIMComponent()) {
                if (position == 0) {
                    return NIMClient.getService(MsgService.class).getTotalUnreadCount();
                } else if (position == 2) {
                    return SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount();
                }
            }
            return 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops the sync callbacks from touching the dialog or fragment after the
        // activity is gone.
        if (syncSubscription != null) {
            syncSubscription.unsubscribe();
        }
    }

}
