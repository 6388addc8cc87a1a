/*
 * Wraps beans in JDK dynamic proxies so that methods matching an aspect's pointcut run its before,
 * around and after advice. At post-processing, the advice methods of the supplied aspects are
 * collected, matched against the bean class's declared methods, and the matches are stored in a
 * map keyed by target Method. The proxy's handler looks each call up in that map and runs all
 * before advice, then the first around advice or the target itself, then all after advice. Only
 * interfaces the bean class itself implements are proxied, so callers must reach the bean through
 * one of them.
 */
package io.ralvara.aop;

import io.ralvara.aop.annotation.After;
import io.ralvara.aop.annotation.Around;
import io.ralvara.aop.annotation.Aspect;
import io.ralvara.aop.annotation.Before;
import io.ralvara.core.beans.BeanPostProcessor;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link BeanPostProcessor} that wraps beans matching aspect pointcuts
 * in JDK dynamic proxies with around/before/after advice.
 *
 * <p>This is the declarative programming model: beans don't know they're
 * being proxied. The post-processor inspects annotations, matches pointcuts,
 * and wraps the bean transparently.
 */
public class AopBeanPostProcessor implements BeanPostProcessor {

    /**
     * Aspect instances that supply advice; their list order sets the order of advice of the same
     * type.
     */
    private final List<Object> aspects;

    public AopBeanPostProcessor(List<Object> aspects) {
        this.aspects = aspects;
    }

    /**
     * Returns the bean unchanged when it is an aspect, implements no interface directly, or has no
     * advised method; otherwise returns a proxy that delegates to it.
     */
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        // Never proxy the aspects themselves — they are infrastructure
        if (bean.getClass().isAnnotationPresent(Aspect.class)) {
            return bean;
        }

        // getInterfaces lists only interfaces declared on this exact class, not those inherited
        // from superclasses.
        Class<?>[] interfaces = bean.getClass().getInterfaces();
        // Cannot proxy without a JDK interface
        if (interfaces.length == 0) {
            return bean;
        }

        Map<Method, List<AdviceEntry>> methodAdviceMap = precompute(bean.getClass());
        if (methodAdviceMap.isEmpty()) {
            return bean;
        }

        // The proxy implements only these interfaces, so it cannot be cast to the bean's concrete
        // class.
        return Proxy.newProxyInstance(
            bean.getClass().getClassLoader(),
            interfaces,
            new AspectInvocationHandler(bean, methodAdviceMap));
    }

    /**
     * Precomputes the advice list for every declared method on the target class.
     * Called once at proxy creation time — not on every invocation.
     */
    private Map<Method, List<AdviceEntry>> precompute(Class<?> targetClass) {
        // Rebuilt for every bean, since the aspects are scanned again on each call.
        List<AdviceEntry> allAdvices = collectAllAdvices();
        Map<Method, List<AdviceEntry>> result = new LinkedHashMap<>();
        // Only methods declared on the class itself are considered, so inherited methods get no
        // advice.
        for (Method method : targetClass.getDeclaredMethods()) {
            List<AdviceEntry> applicable = allAdvices.stream()
                .filter(a -> matchesPointcut(method, a.pointcut()))
                .toList();
            if (!applicable.isEmpty()) {
                result.put(method, applicable);
            }
        }
        return result;
    }

    // ------------------------------------------------------------------
    // Advice collectors
    // ------------------------------------------------------------------

    private List<AdviceEntry> collectAllAdvices() {
        List<AdviceEntry> result = new ArrayList<>();
        for (Object aspect : aspects) {
            // An advice method carrying more than one of the three annotations yields one entry
            // per annotation.
            for (Method m : aspect.getClass().getDeclaredMethods()) {
                Before before = m.getAnnotation(Before.class);
                if (before != null) {
                    result.add(new AdviceEntry(aspect, m, AdviceType.BEFORE, before.value()));
                }
                After after = m.getAnnotation(After.class);
                if (after != null) {
                    result.add(new AdviceEntry(aspect, m, AdviceType.AFTER, after.value()));
                }
                Around around = m.getAnnotation(Around.class);
                if (around != null) {
                    result.add(new AdviceEntry(aspect, m, AdviceType.AROUND, around.value()));
                }
            }
        }
        return result;
    }

    private static boolean matchesPointcut(Method method, String pointcut) {
        if ("*".equals(pointcut)) {
            return true;
        }
        // @annotation(<simpleName or fqn>)
        if (pointcut.startsWith("@annotation(")) {
            // Drops the prefix and the final character, so "@annotation(Traced)" gives "Traced";
            // this assumes the value ends with a closing parenthesis.
            String name = pointcut.substring("@annotation(".length(), pointcut.length() - 1).trim();
            // Matches either the simple name or the fully qualified name of any runtime-visible
            // annotation on the method.
            return Arrays.stream(method.getAnnotations())
                .map(Annotation::annotationType)
                .anyMatch(t -> t.getSimpleName().equals(name) || t.getName().equals(name));
        }
        return false;
    }

    // Rethrows what the invoked method threw, so callers and around advice see the original
    // exception rather than a reflective wrapper.
    private static Object invokeUnwrapped(Method method, Object target, Object... args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    // ------------------------------------------------------------------
    // Inner types
    // ------------------------------------------------------------------

    enum AdviceType { BEFORE, AFTER, AROUND }

    /**
     * One advice method bound to its aspect instance, with its kind and its pointcut string as
     * written.
     */
    record AdviceEntry(Object aspect, Method adviceMethod, AdviceType type, String pointcut) {}

    private static class AspectInvocationHandler implements InvocationHandler {
        private final Object target;
        private final Map<Method, List<AdviceEntry>> methodAdviceMap;

        AspectInvocationHandler(Object target, Map<Method, List<AdviceEntry>> methodAdviceMap) {
            this.target = target;
            this.methodAdviceMap = methodAdviceMap;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Look up precomputed advice by the target class's own method;
            // a method without advice is not in the map
            Method targetMethod;
            try {
                // The interface Method passed to the proxy is not equal to the class's own Method,
                // so the declared method with the same name and parameter types is fetched to
                // match the map's keys.
                targetMethod = target.getClass().getDeclaredMethod(method.getName(), method.getParameterTypes());
            } catch (NoSuchMethodException e) {
                // Falls back to the interface method, which is never a key, so the call runs
                // without advice.
                targetMethod = method;
            }
            List<AdviceEntry> applicable = methodAdviceMap.getOrDefault(targetMethod, List.of());

            // Execute BEFORE advices
            for (AdviceEntry a : applicable) {
                if (a.type() == AdviceType.BEFORE) {
                    // Before and after advice are invoked with no arguments, so their methods must
                    // take none; an exception from any of them ends the call.
                    invokeUnwrapped(a.adviceMethod(), a.aspect());
                }
            }

            // Execute the first AROUND advice or direct invocation
            List<AdviceEntry> arounds = applicable.stream()
                .filter(a -> a.type() == AdviceType.AROUND)
                .toList();

            Object result;
            // When several around advices match, only the first in collection order runs; it gets
            // the invocation as its single argument, and its return value becomes the call's
            // result.
            if (!arounds.isEmpty()) {
                MethodInvocation invocation = new MethodInvocationImpl(target, method, args);
                result = invokeUnwrapped(arounds.get(0).adviceMethod(), arounds.get(0).aspect(), invocation);
            } else {
                // Reflection dispatches the interface method to the bean's own implementation.
                result = invokeUnwrapped(method, target, args);
            }

            // Execute AFTER advices once the invocation has returned
            for (AdviceEntry a : applicable) {
                // Reached only when the before advice and the invocation returned normally, so an
                // exception from the target skips all after advice.
                if (a.type() == AdviceType.AFTER) {
                    invokeUnwrapped(a.adviceMethod(), a.aspect());
                }
            }

            return result;
        }
    }

    private static class MethodInvocationImpl implements MethodInvocation {
        private final Object target;
        private final Method method;
        private final Object[] args;

        MethodInvocationImpl(Object target, Method method, Object[] args) {
            this.target = target;
            this.method = method;
            this.args = args;
        }

        /**
         * Each call invokes the target again with the same argument array, so an around advice
         * that calls proceed twice runs the target twice.
         */
        @Override public Object proceed() throws Throwable {
            return invokeUnwrapped(method, target, args);
        }
        @Override public Method getMethod() { return method; }
        @Override public Object[] getArguments() { return args; }
        @Override public Object getTarget() { return target; }
    }
}
