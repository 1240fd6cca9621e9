// Stands in for the Alibaba IM SDK's chatting-screen operation advice (bound at
// CHATTING_FRAGMENT_OPERATION_POINTCUT): the base an app's advice extends; the chatting screen
// builds it and keeps its own handling.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

public class IMChattingPageOperation {
    public IMChattingPageOperation(Pointcut pointcut) {
    }
}
