// Stands in for the Alibaba IM SDK's feature switches (com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig),
// an advice the app binds at YWSDK_GLOBAL_CONFIG_POINTCUT to answer each switch. The plain screens
// have none of these features, so nothing here builds or asks it.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

public abstract class YWSDKGlobalConfig {
    public YWSDKGlobalConfig(Pointcut pointcut) {
    }

    /** @-mentions in tribes */
    public abstract boolean enableTheTribeAtRelatedCharacteristic();

    public abstract boolean enableBlackList();

    public abstract boolean enableCompressContactHead();

    /** "typing" shown to the other side */
    public abstract boolean enableInputStatus();

    /** read receipts */
    public abstract boolean enableMsgReadStatus();

    /** unsent text kept per conversation */
    public abstract boolean enableConversationDraft();

    /** seconds after which contacts' profiles are fetched again */
    public abstract long getReadyProfileReUpdateTimeGap();
}
