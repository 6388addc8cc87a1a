package io.ralvara.aop;

import java.lang.reflect.Method;

/**
 * Represents an intercepted method invocation passed to around advice.
 */
public interface MethodInvocation {

    /**
     * Invoke the target method.
     */
    Object proceed() throws Throwable;

    /**
     * The method being invoked.
     */
    Method getMethod();

    /**
     * The arguments to the method.
     */
    Object[] getArguments();

    /**
     * The target object on which the method is being invoked.
     */
    Object getTarget();
}
