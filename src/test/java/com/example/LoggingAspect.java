/*
 * Prints a line for each advice kind on methods annotated with Traced; the around advice prints
 * the method name and its arguments, then calls proceed and returns what the invocation yields.
 */
package com.example;

import io.ralvara.aop.MethodInvocation;
import io.ralvara.aop.annotation.After;
import io.ralvara.aop.annotation.Around;
import io.ralvara.aop.annotation.Aspect;
import io.ralvara.aop.annotation.Before;

import java.util.Arrays;

/**
 * The example's aspect: one advice of each kind on {@code @Traced} methods.
 */
@Aspect
public class LoggingAspect {

    @Before("@annotation(Traced)")
    public void before() {
        System.out.println("before");
    }

    @Around("@annotation(Traced)")
    public Object around(MethodInvocation invocation) throws Throwable {
        System.out.println("around " + invocation.getMethod().getName()
            + Arrays.toString(invocation.getArguments()));
        // Returning proceed's value hands the target's result back to the caller.
        return invocation.proceed();
    }

    @After("@annotation(Traced)")
    public void after() {
        System.out.println("after");
    }
}
