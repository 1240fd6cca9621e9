// Stands in for the Alibaba IM SDK's list of pointcuts (com.alibaba.mobileim.aop.PointCutEnum): the
// places an app may bind its own advice class to.
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
    /** the chatting screen's handling of what the user does (an IMChattingPageOperation) */
    CHATTING_FRAGMENT_OPERATION_POINTCUT,
    /** the recent-conversations screen's looks (an IMConversationListUI) */
    CONVERSATION_FRAGMENT_UI_POINTCUT,
    /** the chatting screen's looks (an IMChattingPageUI) */
    CHATTING_FRAGMENT_UI_POINTCUT,
    /** the SDK's feature switches (a YWSDKGlobalConfig) */
    YWSDK_GLOBAL_CONFIG_POINTCUT
}
