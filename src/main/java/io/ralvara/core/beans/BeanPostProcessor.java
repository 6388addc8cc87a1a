package io.ralvara.core.beans;

/**
 * Hook applied to each bean right after the factory creates it; what it returns
 * (the bean itself or a replacement, such as a proxy) is what the factory keeps.
 */
public interface BeanPostProcessor {

    Object postProcessAfterInitialization(Object bean, String beanName);
}
