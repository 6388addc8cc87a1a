package io.ralvara.context;

import io.ralvara.context.annotation.Component;
import io.ralvara.core.beans.BeanDefinition;
import io.ralvara.core.beans.BeanFactory;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

/**
 * Application context that scans packages for {@link Component} classes, registers
 * them in a {@link BeanFactory} and hands out their beans by type.
 */
public class AnnotationApplicationContext {

    protected final BeanFactory beanFactory = new BeanFactory();

    /**
     * Scans each package and its subpackages; with {@code refresh} false the beans are
     * not created yet, so a subclass can add post-processors before calling {@link #refresh()}.
     */
    public AnnotationApplicationContext(String[] basePackages, boolean refresh) {
        for (String basePackage : basePackages) {
            scan(basePackage);
        }
        if (refresh) {
            refresh();
        }
    }

    /** Creates every registered bean, so each passes the post-processors. */
    public void refresh() {
        for (String beanName : beanFactory.getBeanDefinitions().keySet()) {
            beanFactory.getBean(beanName);
        }
    }

    /** Returns the one bean whose class is assignable to {@code type}. */
    public <T> T getBean(Class<T> type) {
        List<BeanDefinition> matches = beanFactory.getBeanDefinitions().values().stream()
            .filter(def -> type.isAssignableFrom(def.getBeanClass()))
            .toList();
        if (matches.size() != 1) {
            throw new IllegalStateException(
                "Expected one bean of type " + type.getName() + " but found " + matches.size());
        }
        return type.cast(beanFactory.getBean(matches.get(0).getBeanName()));
    }

    // Only class-path directories are scanned: that is how Maven and the IDE run the code.
    private void scan(String basePackage) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            Enumeration<URL> roots = loader.getResources(basePackage.replace('.', '/'));
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (!"file".equals(root.getProtocol())) {
                    continue;
                }
                Path dir = Path.of(root.toURI());
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                        String relative = dir.relativize(file).toString().replace(File.separatorChar, '.');
                        String className = basePackage + "." + relative.substring(0, relative.length() - ".class".length());
                        register(Class.forName(className, false, loader));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot scan package " + basePackage, e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot scan package " + basePackage, e);
        }
    }

    private void register(Class<?> type) {
        if (type.isInterface() || !isComponent(type)) {
            return;
        }
        String simpleName = type.getSimpleName();
        String beanName = Character.toLowerCase(simpleName.charAt(0)) + simpleName.substring(1);
        beanFactory.registerBeanDefinition(new BeanDefinition(beanName, type));
    }

    // A stereotype such as @Aspect counts when it carries @Component itself.
    private static boolean isComponent(Class<?> type) {
        return type.isAnnotationPresent(Component.class)
            || Arrays.stream(type.getAnnotations())
                .anyMatch(a -> a.annotationType().isAnnotationPresent(Component.class));
    }
}
