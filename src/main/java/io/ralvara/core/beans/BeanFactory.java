/*
 * Keeps bean definitions by name and builds each bean on first request: getBean calls its
 * no-argument constructor, passes the instance through each post-processor in the order added, and
 * caches the final result. A cached bean skips the post-processors, so they must be added before
 * the beans they should affect are first requested.
 */
package io.ralvara.core.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds bean definitions and creates their singletons lazily, passing each new
 * instance through the post-processors registered so far.
 */
public class BeanFactory {

    // Registration order is kept so beans are created in the order they were found.
    private final Map<String, BeanDefinition> beanDefinitions = new LinkedHashMap<>();
    private final Map<String, Object> singletons = new HashMap<>();
    private final List<BeanPostProcessor> postProcessors = new ArrayList<>();

    public void registerBeanDefinition(BeanDefinition definition) {
        // A second definition under an existing name replaces the first but keeps the first's
        // place in the iteration order.
        beanDefinitions.put(definition.getBeanName(), definition);
    }

    public Map<String, BeanDefinition> getBeanDefinitions() {
        // Returns the live map, so a definition registered later shows up in it too.
        return beanDefinitions;
    }

    public void addBeanPostProcessor(BeanPostProcessor postProcessor) {
        postProcessors.add(postProcessor);
    }

    public Object getBean(String beanName) {
        Object bean = singletons.get(beanName);
        if (bean != null) {
            return bean;
        }
        BeanDefinition definition = beanDefinitions.get(beanName);
        if (definition == null) {
            throw new IllegalArgumentException("No bean named '" + beanName + "'");
        }
        try {
            bean = definition.getBeanClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create bean '" + beanName + "'", e);
        }
        for (BeanPostProcessor postProcessor : postProcessors) {
            bean = postProcessor.postProcessAfterInitialization(bean, beanName);
        }
        singletons.put(beanName, bean);
        return bean;
    }
}
