package com.as.app;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.as.app.bean.FriendInfo;
import com.as.app.bean.IMInfo;
import com.as.app.bean.VersionInfo;
import com.as.app.storage.AsStorage;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.contact.ContactProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The application (the manifest's android:name). Holds the app-wide state: the version/ad info,
 * the IM account info, the page cache of CacheWebViewClient and the URLs refreshed from the
 * network in this run.
 */
public class AsApp extends Application {
    private static final String KEY_IM_SECRET_INFO = "KEY_IM_SECRET_INFO";
    private static final String KEY_DOWNLOADED_AD_INFO = "KEY_DOWNLOADED_AD_INFO";

    private static AsApp instance;

    private volatile VersionInfo versionInfo;
    /** IM account info: restored at start, replaced when the IM component is set up again. */
    private volatile IMInfo currentImInfo;
    /** Whether the IM service has been started (with an app key). */
    private volatile boolean imComponentInit;
    private PageCache cache;
    /** URLs whose page CacheWebViewClient fetched from the network in this run (any thread). */
    private final Set<String> alreadyCachedUrl = Collections.synchronizedSet(new HashSet<String>());

    public static AsApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        cache = new PageCache(new File(getCacheDir(), "page_cache"));

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        registerActivityLifecycleCallbacks(new AsLifecycleCallbacks());
        registerActivityLifecycleCallbacks(new AsActivityLifecycleCallbacks());

        currentImInfo = AsStorage.getInstance().getObjectForKey(KEY_IM_SECRET_INFO, IMInfo.class);
        versionInfo = restoreVersionInfo();

        if (currentImInfo != null) {
            initIMConfig(currentImInfo);
        }
    }

    /**
     * The version info saved last: util.CacheUtils saves it in AsStorage (through SettingsConfig),
     * utils.CacheUtils and the other main screen in AsUserStorage beside setVersionInfo, which copies
     * it to AsStorage too.
     */
    private VersionInfo restoreVersionInfo() {
        return AsStorage.getInstance().getObjectForKey(KEY_DOWNLOADED_AD_INFO, VersionInfo.class);
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
        AsStorage.getInstance().setObjectForKey(KEY_DOWNLOADED_AD_INFO, versionInfo);
    }

    public IMInfo getCurrentImInfo() {
        return currentImInfo;
    }

    public PageCache getCache() {
        return cache;
    }

    public Set<String> getAlreadyCachedUrl() {
        return alreadyCachedUrl;
    }

    // ---- IM (NetEase) component: initIMConfig(IMInfo), isInitIMComponent(), autoLogin() ----

    /**
     * Starts the IM service with the info's app key and logs in at once when the info carries an
     * account and token. Info without an app key takes the one of the current info (the account
     * info from a page or the server may come without it); with no key at all the info is only
     * kept, until a key comes. Messages of the account are told to the screens as local
     * broadcasts: ACTION_NEW_MESSAGE for an incoming one, ACTION_SEND_MESSAGE (EXTRA_SEND_FROM_ZZ,
     * EXTRA_SEND_TO_ZZ) for a sent one.
     */
    public void initIMConfig(IMInfo imInfo) {
        if (imInfo == null)
            return;
        IMInfo current = currentImInfo;
        if (TextUtils.isEmpty(imInfo.getAppkey()) && current != null) {
            imInfo.setAppkey(current.getAppkey());
            imInfo.setAppsecret(current.getAppsecret());
        }
        currentImInfo = imInfo;
        if (TextUtils.isEmpty(imInfo.getAppkey()))
            return;
        SDKOptions options = new SDKOptions();
        options.appKey = imInfo.getAppkey();
        NIMClient.init(this, loginInfo(imInfo), options);
        if (!imComponentInit) {
            NimUIKit.init(this, new FriendsProvider());
            MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
            observe.observeReceiveMessage(new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> messages) {
                    LocalBroadcastManager.getInstance(AsApp.this).sendBroadcast(new Intent("ACTION_NEW_MESSAGE"));
                }
            }, true);
            observe.observeMsgStatus(new Observer<IMMessage>() {
                @Override
                public void onEvent(IMMessage message) {
                    Intent intent = new Intent("ACTION_SEND_MESSAGE");
                    intent.putExtra("EXTRA_SEND_FROM_ZZ", message.getFromAccount());
                    intent.putExtra("EXTRA_SEND_TO_ZZ", message.getToAccount());
                    LocalBroadcastManager.getInstance(AsApp.this).sendBroadcast(intent);
                }
            }, true);
        }
        imComponentInit = true;
    }

    public boolean isInitIMComponent() {
        return imComponentInit;
    }

    /** Logs the current info's account in, when the IM service runs and the info has account and token. */
    public void autoLogin() {
        IMInfo info = currentImInfo;
        LoginInfo loginInfo = info == null ? null : loginInfo(info);
        if (imComponentInit && loginInfo != null) {
            NIMClient.getService(AuthService.class).login(loginInfo);
        }
    }

    private static LoginInfo loginInfo(IMInfo info) {
        if (TextUtils.isEmpty(info.getId()) || TextUtils.isEmpty(info.getToken()))
            return null;
        return new LoginInfo(info.getId(), info.getToken());
    }

    /** The IM kit's friends: the friend list of the current IM info. */
    private class FriendsProvider implements ContactProvider {
        private List<FriendInfo> friends() {
            IMInfo info = currentImInfo;
            return info == null || info.getFriends() == null ? new ArrayList<FriendInfo>() : info.getFriends();
        }

        @Override
        public List<String> getUserInfoOfMyFriends() {
            List<String> accounts = new ArrayList<>();
            for (FriendInfo friend : friends()) {
                accounts.add(friend.getId());
            }
            return accounts;
        }

        @Override
        public String getUserDisplayName(String account) {
            for (FriendInfo friend : friends()) {
                if (account.equals(friend.getId()) && !TextUtils.isEmpty(friend.getName()))
                    return friend.getName();
            }
            return account;
        }
    }
}
