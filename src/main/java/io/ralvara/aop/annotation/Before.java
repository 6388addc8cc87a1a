package io.ralvara.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a method as a <b>before</b> advice.
 * Executed before the target method is invoked.
 *
 * <p>Pointcut is expressed as: {@code @annotation(my.domain.Traced)}
 * meaning this advice applies to any method annotated with {@code @Traced}.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Before {
    String value();
}
