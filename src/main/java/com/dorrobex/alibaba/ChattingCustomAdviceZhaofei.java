package com.dorrobex.alibaba;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperation;

/**
 * The chatting screen's operation advice, bound at CHATTING_FRAGMENT_OPERATION_POINTCUT; it keeps
 * the screen's own handling of what the user does.
 */
public class ChattingCustomAdviceZhaofei extends IMChattingPageOperation {
    public ChattingCustomAdviceZhaofei(Pointcut pointcut) {
        super(pointcut);
    }
}
