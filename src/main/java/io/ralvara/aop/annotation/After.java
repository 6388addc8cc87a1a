package io.ralvara.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a method as an <b>after</b> advice.
 * Executed after the target method returns.
 *
 * <p>Pointcut is expressed as: {@code @annotation(my.domain.Traced)}
 * meaning this advice applies to any method annotated with {@code @Traced}.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface After {
    String value();
}
