/*
 * Tests the package scan, the by-type lookup and the errors of the context and its BeanFactory
 * against the io.ralvara.context.fixture classes.
 */
package io.ralvara.context;

import io.ralvara.context.fixture.EnglishGreeter;
import io.ralvara.context.fixture.Greeter;
import io.ralvara.context.fixture.Plain;
import io.ralvara.core.beans.BeanDefinition;
import io.ralvara.core.beans.BeanFactory;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AnnotationApplicationContextTest {

    /**
     * JUnit Jupiter builds a new test instance per method by default, so each test gets a fresh
     * context despite the extra definition one test registers.
     */
    private final AnnotationApplicationContext ctx =
        new AnnotationApplicationContext(new String[] {"io.ralvara.context.fixture"}, true);

    @Test
    void scansComponentsAndHandsOutSingletonsByType() {
        Greeter greeter = ctx.getBean(Greeter.class);
        assertEquals("hello bob", greeter.greet("bob"));
        // Lookup by the interface and by the implementing class returns the same cached instance.
        assertSame(greeter, ctx.getBean(EnglishGreeter.class));
    }

    @Test
    void typesWithoutExactlyOneBeanAreRejected() {
        Exception none = assertThrows(IllegalStateException.class, () -> ctx.getBean(Plain.class));
        assertTrue(none.getMessage().contains(Plain.class.getName()));
        // A second definition of EnglishGreeter under another name makes two beans match Greeter,
        // so getBean finds 2 and throws.
        ctx.beanFactory.registerBeanDefinition(new BeanDefinition("second", EnglishGreeter.class));
        assertThrows(IllegalStateException.class, () -> ctx.getBean(Greeter.class));
    }

    @Test
    void factoryNamesTheBeanItCannotGive() {
        BeanFactory factory = new BeanFactory();
        factory.registerBeanDefinition(new BeanDefinition("greeter", Greeter.class));
        Exception unknown = assertThrows(IllegalArgumentException.class, () -> factory.getBean("nobody"));
        assertTrue(unknown.getMessage().contains("nobody"));
        // The test expects creating Greeter through a no-argument constructor to fail with an
        // IllegalStateException naming the bean, while an unknown name gives
        // IllegalArgumentException.
        Exception uncreatable = assertThrows(IllegalStateException.class, () -> factory.getBean("greeter"));
        assertTrue(uncreatable.getMessage().contains("greeter"));
    }
}
