package io.ralvara.aop;

import io.ralvara.aop.annotation.Aspect;
import io.ralvara.context.AnnotationApplicationContext;
import io.ralvara.core.beans.BeanDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Application context for annotation-driven AOP.
 *
 * <p>Combines {@link AnnotationApplicationContext} with the AOP flow:
 * scan → separate aspects from beans → register {@link AopBeanPostProcessor} → refresh.
 *
 * <pre>
 * public class App {
 *     public static void main(String[] args) {
 *         var ctx = new AopApplicationContext("com.example");
 *         ctx.getBean(UserService.class).createUser("demo-user");
 *     }
 * }
 * </pre>
 */
public class AopApplicationContext extends AnnotationApplicationContext {

    public AopApplicationContext(String... basePackages) {
        super(basePackages, false);

        // Now collect @Aspect beans and add post-processor
        List<Object> aspects = new ArrayList<>();
        // Aspect instances are fetched here, before the AOP post-processor has been registered.
        for (BeanDefinition def : beanFactory.getBeanDefinitions().values()) {
            if (def.getBeanClass().isAnnotationPresent(Aspect.class)) {
                Object aspect = beanFactory.getBean(def.getBeanName());
                aspects.add(aspect);
            }
        }
        // With no aspects, no post-processor is added and beans stay unwrapped.
        if (!aspects.isEmpty()) {
            beanFactory.addBeanPostProcessor(new AopBeanPostProcessor(aspects));
        }

        // Refresh comes last so the beans it creates pass through the AOP post-processor.
        refresh();
    }
}
