package io.ralvara.core.beans;

/**
 * Describes a registered bean: the name it is known by and the class it is created from.
 */
public class BeanDefinition {

    private final String beanName;
    private final Class<?> beanClass;

    public BeanDefinition(String beanName, Class<?> beanClass) {
        this.beanName = beanName;
        this.beanClass = beanClass;
    }

    public String getBeanName() {
        return beanName;
    }

    public Class<?> getBeanClass() {
        return beanClass;
    }
}
