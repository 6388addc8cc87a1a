package io.ralvara.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a method as an <b>around</b> advice.
 * The advice method receives a {@link io.ralvara.aop.MethodInvocation} parameter
 * and must call {@code invocation.proceed()} to invoke the target method.
 *
 * <p>Pointcut is expressed as: {@code @annotation(my.domain.Traced)}
 * meaning this advice applies to any method annotated with {@code @Traced}.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Around {
    /**
     * The pointcut is as for Before. The method takes one MethodInvocation, and only the first
     * matching around advice for a method runs.
     */
    String value();
}
