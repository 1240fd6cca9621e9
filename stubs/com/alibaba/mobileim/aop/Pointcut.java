// Stands in for the Alibaba IM SDK's pointcut (com.alibaba.mobileim.aop.Pointcut): the SDK part
// (here the screens' fragments) that builds an app's advice and calls it.
package com.alibaba.mobileim.aop;

public interface Pointcut {
}
