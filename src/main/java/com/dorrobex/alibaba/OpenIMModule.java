/*
 * Exposes the IM SDK to the app's JavaScript as module methods, each answering through the
 * UZModuleContext it receives. initYWIMKit must run first: it reads the AppKey from the app
 * config, applies optional title colors to OpenIMContants, and creates the IM kit for a user id,
 * keeping key, user and kit in static fields. login then signs that user in, and the four open
 * methods check the kit and the login state before starting an SDK screen. Every failure replies
 * with status false and an err object holding either code -1 or the SDK's own code and message.
 */
package com.dorrobex.alibaba;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.login.YWLoginState;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are static, so they outlive any one module instance: a kit created through one web
 * view's module is seen by calls made through any other.
 */
public class OpenIMModule extends UZModule {
    private static final String FEATURE_NAME = "openIM";
    /**
     * Kept after initYWIMKit so that openChattingActivity can pass the same key along with the
     * target user id.
     */
    private static String appKey;
    /**
     * The user that login signs in; it comes from initYWIMKit, not from the login call.
     */
    private static String mUserId;
    /**
     * Null until an initYWIMKit call gets a non-empty userid; every other method checks it first.
     */
    private static YWIMKit mIMKit;

    public OpenIMModule(UZWebView webView) {
        super(webView);
    }

    /**
     * Checks run in the order AppKey, title, userid, and each earlier step's effect stays even
     * when a later one fails. For example, a call with a valid key and an empty userid still
     * updates appKey, the colors and mUserId, but leaves any earlier kit in mIMKit.
     */
    public void jsmethod_initYWIMKit(UZModuleContext moduleContext) {
        // Read from the openIM feature in the app config; an empty or missing value stops the call
        // before any other state changes.
        appKey = getFeatureValue(FEATURE_NAME, "AppKey_Android");
        if (TextUtils.isEmpty(appKey)) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("code", -1);
                err.put("msg", "AppKey in config.xml is not null");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Replies pass true here, as in every reply except the open methods' success replies,
            // which pass false and keep their context in OpenIMContants for later reports.
            moduleContext.error(ret, err, true);
        } else {
            // Without a title object, both colors keep their current values: either the
            // OpenIMContants defaults or those set by an earlier call.
            JSONObject title = moduleContext.optJSONObject("title");
            if (null != title) {
                // Absent keys get default strings. A present but unparsable string is caught below
                // and replaced with a fixed color.
                String background = title.optString("background", "#48C997");
                String color = title.optString("color", "#000000");
                try {
                    OpenIMContants.titleBackground = UZCoreUtil.parseColor(background);
                } catch (Exception e) {
                    OpenIMContants.titleBackground = UZCoreUtil.parseColor("#48C997");
                }

                try {
                    OpenIMContants.titleColor = UZCoreUtil.parseColor(color);
                } catch (Exception e) {
                    OpenIMContants.titleColor = UZCoreUtil.parseColor("#FFFFFF");
                }
            }
            // optString yields an empty string when userid is missing, so that case fails the
            // isEmpty check below.
            mUserId = moduleContext.optString("userid");
            if (TextUtils.isEmpty(mUserId)) {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                try {
                    ret.put("status", false);
                    err.put("code", -1);
                    err.put("msg", "userid is not null");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(ret, err, true);
            } else {
                // A kit is obtained for this user and key and is also published in OpenIMContants
                // for code outside this class; a later successful init replaces both references.
                mIMKit = YWAPI.getIMKitInstance(mUserId, appKey);
                mIMKit.setEnableNotification(true);
                OpenIMContants.mIMKit = mIMKit;
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.success(ret, true);
            }
        }
    }

    /**
     * Signs in the user chosen by initYWIMKit with the password from this call. The reply is sent
     * when the SDK callback fires, not when this method returns.
     */
    public void jsmethod_login(final UZModuleContext moduleContext) {
        if (mIMKit == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("code", -1);
                err.put("msg", "not run initYWIMKit");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(ret, err, true);
        } else {
            String password = moduleContext.optString("password");
            // mUserId is rechecked because a later initYWIMKit call with an empty userid blanks it
            // while leaving the earlier kit in mIMKit.
            if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(password)) {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                try {
                    ret.put("status", false);
                    err.put("code", -1);
                    err.put("msg", "password is not null");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(ret, err, true);
            } else {
                IYWLoginService loginService = mIMKit.getLoginService();
                YWLoginParam loginParam = YWLoginParam.createLoginParam(mUserId, password);
                // The SDK reports the outcome asynchronously. onError forwards the SDK's code and
                // message instead of -1, and progress updates are ignored.
                loginService.login(loginParam, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("status", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, true);
                    }

                    @Override
                    public void onError(int code, String info) {
                        JSONObject ret = new JSONObject();
                        JSONObject err = new JSONObject();
                        try {
                            ret.put("status", false);
                            err.put("code", code);
                            err.put("msg", info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.error(ret, err, true);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
            }
        }
    }

    /**
     * Opens the SDK's recent-conversations screen. Both a kit and a login are required, and only
     * YWLoginState.success passes the state check.
     */
    public void jsmethod_openConversationActivity(final UZModuleContext moduleContext) {
        if (mIMKit == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("code", -1);
                err.put("msg", "not run initYWIMKit");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(ret, err, true);
        } else {
            YWLoginState loginState = mIMKit.getIMCore().getLoginState();//返回当前的登录状态信息，详见@link{com.alibaba.mobileim.login.YWLoginState}
            // Any state other than success is rejected here with code -1.
            if (loginState != YWLoginState.success) {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                try {
                    ret.put("status", false);
                    err.put("code", -1);
                    err.put("msg", "not run login");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(ret, err, true);
            } else {
                // Stored before the activity starts so that
                // ConversationListUICustomZhaoFei.onDestroy can report the close through this same
                // context and then clear it.
                OpenIMContants.ConversationContext = moduleContext;
                // The SDK builds the intent. Because startActivity only launches it, the reply
                // below is sent right after launching, not after the screen appears.
                Intent intent = mIMKit.getConversationActivityIntent();
                startActivity(intent);
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                    ret.put("evenType", "show");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Replies with false while the context is held in OpenIMContants for the later
                // close report; evenType "show" marks this reply as the screen-opened event.
                moduleContext.success(ret, false);
            }
        }
    }

    /**
     * Opens a one-to-one chat with the target user id, under the AppKey that initYWIMKit stored.
     */
    public void jsmethod_openChattingActivity(final UZModuleContext moduleContext) {
        if (mIMKit == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("code", -1);
                err.put("msg", "not run initYWIMKit");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(ret, err, true);
        } else {
            YWLoginState loginState = mIMKit.getIMCore().getLoginState();//返回当前的登录状态信息，详见@link{com.alibaba.mobileim.login.YWLoginState}
            if (loginState != YWLoginState.success) {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                try {
                    ret.put("status", false);
                    err.put("code", -1);
                    err.put("msg", "not run login");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(ret, err, true);
            } else {
                // A missing target reads as an empty string and is rejected.
                String target = moduleContext.optString("target");
                if (TextUtils.isEmpty(target)) {
                    JSONObject ret = new JSONObject();
                    JSONObject err = new JSONObject();
                    try {
                        ret.put("status", false);
                        err.put("code", -1);
                        err.put("msg", "target is not null");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(ret, err, true);
                } else {
                    // Like the other chat methods, this stores the context in the single
                    // ChattingContext slot, so opening another chat replaces the previous context.
                    OpenIMContants.ChattingContext = moduleContext;
                    Intent intent = mIMKit.getChattingActivityIntent(target, appKey);
                    startActivity(intent);
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("evenType", "show");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(ret, false);
                }
            }
        }
    }

    /**
     * Opens a customer-service chat described by an EServiceContact built from the call's userid
     * and groupid.
     */
    public void jsmethod_openServiceChattingActivity(final UZModuleContext moduleContext) {
        if (mIMKit == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("code", -1);
                err.put("msg", "not run initYWIMKit");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(ret, err, true);
        } else {
            YWLoginState loginState = mIMKit.getIMCore().getLoginState();//返回当前的登录状态信息，详见@link{com.alibaba.mobileim.login.YWLoginState}
            if (loginState != YWLoginState.success) {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                try {
                    ret.put("status", false);
                    err.put("code", -1);
                    err.put("msg", "not run login");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(ret, err, true);
            } else {
                String serviceUserId = moduleContext.optString("userid");
                // groupid defaults to 0 and needByPass to false when the caller omits them; only
                // userid is required.
                int groupid = moduleContext.optInt("groupid", 0);
                boolean needByPass = moduleContext.optBoolean("needByPass", false);
                if (TextUtils.isEmpty(serviceUserId)) {
                    JSONObject ret = new JSONObject();
                    JSONObject err = new JSONObject();
                    try {
                        ret.put("status", false);
                        err.put("code", -1);
                        err.put("msg", "userid is not null");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(ret, err, true);
                } else {
                    OpenIMContants.ChattingContext = moduleContext;
                    // The contact carries both ids from the call, and needByPass is set on it
                    // before the intent is built.
                    EServiceContact contact = new EServiceContact(serviceUserId, groupid);
                    contact.setNeedByPass(needByPass);//是否需要查看绕过分流，默认为false
                    Intent intent = mIMKit.getChattingActivityIntent(contact);
                    startActivity(intent);
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("evenType", "show");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(ret, false);
                }
            }
        }
    }

    /**
     * Opens a tribe chat. tribeId arrives as a string and must parse as a decimal long: "12345"
     * gives 12345L, while "abc", "1.5" or a value past Long.MAX_VALUE fails and gets the reply
     * "tribeId is error".
     */
    public void jsmethod_openTribeChattingActivity(final UZModuleContext moduleContext) {
        if (mIMKit == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("code", -1);
                err.put("msg", "not run initYWIMKit");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(ret, err, true);
        } else {
            YWLoginState loginState = mIMKit.getIMCore().getLoginState();//返回当前的登录状态信息，详见@link{com.alibaba.mobileim.login.YWLoginState}
            if (loginState != YWLoginState.success) {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                try {
                    ret.put("status", false);
                    err.put("code", -1);
                    err.put("msg", "not run login");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(ret, err, true);
            } else {
                // A missing tribeId reads as an empty string and is rejected like an explicit one.
                String tribeIdText = moduleContext.optString("tribeId");
                if (TextUtils.isEmpty(tribeIdText)) {
                    JSONObject ret = new JSONObject();
                    JSONObject err = new JSONObject();
                    try {
                        ret.put("status", false);
                        err.put("code", -1);
                        err.put("msg", "tribeId is not null");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(ret, err, true);
                } else {
                    long tribeId;
                    try {
                        tribeId = Long.parseLong(tribeIdText);
                    } catch (Exception e) {
                        JSONObject ret = new JSONObject();
                        JSONObject err = new JSONObject();
                        try {
                            ret.put("status", false);
                            err.put("code", -1);
                            err.put("msg", "tribeId is error");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        moduleContext.error(ret, err, true);
                        // Required, because tribeId is unassigned on this path.
                        return;
                    }
                    OpenIMContants.ChattingContext = moduleContext;
                    Intent intent = mIMKit.getTribeChattingActivityIntent(tribeId);
                    startActivity(intent);
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("evenType", "show");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(ret, false);
                }
            }
        }
    }

    /**
     * Only the kit is checked, not the login state, so the logout request reaches the SDK even
     * when nobody is signed in.
     */
    public void jsmethod_logout(final UZModuleContext moduleContext) {
        if (mIMKit == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("code", -1);
                err.put("msg", "not run initYWIMKit");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(ret, err, true);
        } else {
            IYWLoginService loginService = mIMKit.getLoginService();
            // As with login, the reply waits for the SDK callback; onError forwards the SDK's code
            // and message.
            loginService.logout(new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(ret, true);
                }

                @Override
                public void onError(int code, String info) {
                    JSONObject ret = new JSONObject();
                    JSONObject err = new JSONObject();
                    try {
                        ret.put("status", false);
                        err.put("code", code);
                        err.put("msg", info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(ret, err, true);
                }

                @Override
                public void onProgress(int progress) {

                }
            });
        }
    }
}
