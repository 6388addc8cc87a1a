package io.ralvara.aop.annotation;

import io.ralvara.context.annotation.Component;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as an AOP aspect.
 *
 * <p>An aspect bean is registered like any other bean but its
 * methods (annotated with {@link Before}, {@link After}, or {@link Around})
 * are applied to other beans via JDK dynamic proxy wrapping.
 *
 * <p>Example:
 * <pre>{@code
 * @Aspect
 * public class LoggingAspect {
 *
 *     @Around("@annotation(io.ralvara.aop.Traced)")
 *     public Object logAround(MethodInvocation invocation) throws Throwable {
 *         System.out.println("before: " + invocation.getMethod().getName());
 *         Object result = invocation.proceed();
 *         System.out.println("after");
 *         return result;
 *     }
 * }
 * }</pre>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface Aspect {
}
