// Stands in for the Alibaba IM SDK's advice registry (com.alibaba.mobileim.aop.AdviceBinder): the app
// binds an advice class to a pointcut; the SDK part at that pointcut builds it through its
// (Pointcut) constructor.
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {
    private static final Map<PointCutEnum, Class<?>> sAdvices = new EnumMap<>(PointCutEnum.class);

    public static synchronized void bindAdvice(PointCutEnum pointCut, Class<?> advice) {
        sAdvices.put(pointCut, advice);
    }

    /** A new instance of the advice bound to pointCut, built for owner; null when none is bound. */
    public static synchronized <T> T newAdvice(PointCutEnum pointCut, Pointcut owner, Class<T> type) {
        Class<?> advice = sAdvices.get(pointCut);
        if (advice == null) {
            return null;
        }
        try {
            return type.cast(advice.getConstructor(Pointcut.class).newInstance(owner));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build advice " + advice.getName(), e);
        }
    }
}
