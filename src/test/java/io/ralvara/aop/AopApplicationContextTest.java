/*
 * Checks that AopApplicationContext advises the fixture beans according to their pointcuts and
 * leaves some beans unwrapped, reading what ran from RecordingAspect's static CALLS list.
 */
package io.ralvara.aop;

import io.ralvara.aop.annotation.Aspect;
import io.ralvara.aop.annotation.Before;
import io.ralvara.aop.fixture.Counter;
import io.ralvara.aop.fixture.Greeting;
import io.ralvara.aop.fixture.GreetingService;
import io.ralvara.aop.fixture.RecordingAspect;
import io.ralvara.context.fixture.Greeter;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.List;

import static io.ralvara.aop.fixture.RecordingAspect.CALLS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class AopApplicationContextTest {

    private AopApplicationContext ctx;

    @BeforeEach
    void start() {
        // CALLS is static, so it is cleared before each test to keep one test's entries out of the
        // next test's assertions.
        CALLS.clear();
        ctx = new AopApplicationContext("io.ralvara.aop.fixture");
    }

    @Test
    void beforeAroundAndAfterWrapTheCall() {
        assertEquals("[hello bob]", ctx.getBean(Greeting.class).greet("bob"));
        // The expected list fixes the order: before, around, the target's body, then after.
        assertEquals(List.of("before", "around greet[bob] on GreetingService", "greet bob", "after"), CALLS);

        // The target's own exception reaches the caller, not a reflective wrapper.
        assertThrows(NullPointerException.class, () -> ctx.getBean(Greeting.class).shout(null));
    }

    @Test
    void pointcutsSelectTheMethods() {
        // "*" matches the unannotated method; the @annotation(...) advice does not.
        assertEquals("[HI]", ctx.getBean(Greeting.class).shout("hi"));
        // Only the around advice and the target appear in the log for shout.
        assertEquals(List.of("around shout[hi] on GreetingService", "shout hi"), CALLS);

        Greeting bean = new GreetingService();
        Object processed = new AopBeanPostProcessor(List.of(new OtherFormAspect()))
            .postProcessAfterInitialization(bean, "greetingService");
        // A post-processor whose aspects match no method returns the very bean it was given, not a
        // proxy.
        assertSame(bean, processed);
    }

    @Test
    void someBeansStayUnwrapped() {
        ctx.getBean(Counter.class).count();
        assertEquals(List.of("count"), CALLS);

        // The aspect bean is handed out as itself, so its get returns the same static list.
        assertSame(CALLS, ctx.getBean(RecordingAspect.class).get());
        RecordingAspect aspect = new RecordingAspect();
        assertSame(aspect, new AopBeanPostProcessor(List.of(aspect)).postProcessAfterInitialization(aspect, "aspect"));

        Greeter greeter = new AopApplicationContext("io.ralvara.context.fixture").getBean(Greeter.class);
        // A context over a package without aspects hands out plain instances rather than JDK
        // proxies.
        assertFalse(Proxy.isProxyClass(greeter.getClass()));
    }

    /** Its pointcut is of a form that matches nothing. */
    @Aspect
    public static class OtherFormAspect {
        @Before("execution(* *(..))")
        public void before() {
        }
    }
}
