/*
 * Fixed feature switches for the IM SDK, bound at the global-config pointcut by
 * OpenIMModuleDelegate. Tribe @ features, blacklist, contact-head compression, typing status and
 * drafts are on, read receipts are off, and profiles refresh once a day.
 */
package com.dorrobex.alibaba;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;

/**
 *
 * 阿里百川IM SDK的全局功能开关定制，各接口返回true或false以开启或关闭对应功能。
 *
 */

public class YWSDKGlobalConfigZhaofei extends YWSDKGlobalConfig {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    public static volatile YWSDKGlobalConfigZhaofei mInstance = null;

    public YWSDKGlobalConfigZhaofei(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * Lazily creates one instance with a null pointcut. The second null check under the lock stops
     * two racing threads from each building one.
     */
    public static YWSDKGlobalConfigZhaofei getInstance() {
        if (mInstance == null) {
            synchronized (YWSDKGlobalConfigZhaofei.class) {
                if (mInstance == null) {
                    mInstance = new YWSDKGlobalConfigZhaofei(null);
                }
            }
        }
        return mInstance;
    }

    /**
     * @return 返回为true，群组@相关特性打开；返回为false，该类特性不会开启。
     */
    @Override
    public boolean enableTheTribeAtRelatedCharacteristic() {
        return true;
    }

    /**
     * @return 返回为true，打开黑名单功能；返回为false，黑名单功能不开启。
     */
    @Override
    public boolean enableBlackList() {
        return true;
    }

    /**
     * @return 返回为true，压缩联系人头像；返回为false，不压缩。
     */
    @Override
    public boolean enableCompressContactHead() {
        return true;
    }

    /**
     * 会话附属状态-输入中
     *
     * @return 返回为true，表示双方输入状态交互功能开启
     */
    @Override
    public boolean enableInputStatus() {
        return true;
    }

    /**
     * 消息已读回执功能
     *
     * @return 返回为true，表示已读回执功能开启
     */
    @Override
    public boolean enableMsgReadStatus() {
        return false;
    }

    /**
     * 会话草稿箱
     *
     * @return 返回为true，表示会话草稿箱功能开启
     */
    @Override
    public boolean enableConversationDraft() {
        return true;
    }

    /**
     * @return Profile信息的更新间隔时间，单位是s（秒）。
     */
    @Override
    public long getReadyProfileReUpdateTimeGap() {
        // 86400 seconds is 24 × 60 × 60, or one day.
        return 86400;
    }
}
