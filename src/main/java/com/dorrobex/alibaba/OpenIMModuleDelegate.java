/*
 * Runs at application start. When the config has an AppKey for the openIM feature, it registers
 * this package's UI and config customizations at the SDK pointcuts and then initializes the SDK,
 * but only in the main process. Without a key, nothing is registered or initialized.
 */
package com.dorrobex.alibaba;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.wxlib.util.SysUtil;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

public class OpenIMModuleDelegate extends ApplicationDelegate {
    private static final String FEATURE_NAME="openIM";

    @Override
    public void onApplicationCreate(Context context, AppInfo appInfo) {
        // This is the same config value that initYWIMKit checks, so an empty key disables both
        // startup and the module calls.
        String appKey = appInfo.getFeatureValue(FEATURE_NAME, "AppKey_Android");
        if (!TextUtils.isEmpty(appKey)){
            // Bindings are made in every process that has a key, before any initialization.
            AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, ChattingCustomAdviceZhaofei.class);
            AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT,ConversationListUICustomZhaoFei.class);
            AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, ChattingUICustomZhaofei.class);
            AdviceBinder.bindAdvice(PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT, YWSDKGlobalConfigZhaofei.class);
            // SysUtil receives the context before its process checks below run.
            SysUtil.setApplication(context);
            // 仅在主进程（非TCMS服务进程）中初始化SDK
            if (!SysUtil.isTCMSServiceProcess(context)) {
                if (SysUtil.isMainProcess()) {
                    YWAPI.init(UZApplication.instance(), appKey);
                }
            }
        }
    }

    @Override
    public void onActivityResume(Activity activity, AppInfo appInfo) {

    }

    @Override
    public void onActivityPause(Activity activity, AppInfo appInfo) {

    }

    @Override
    public void onActivityFinish(Activity activity, AppInfo appInfo) {

    }

    @Override
    public boolean supportMulti() {
        return true;
    }
}
