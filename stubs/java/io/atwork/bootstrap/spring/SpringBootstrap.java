package io.atwork.bootstrap.spring;

import java.util.concurrent.CountDownLatch;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Stand-in for the platform's Spring bootstrap: creates the context from classpath XML files,
 * closes it when the JVM is asked to stop, and keeps the program running until then.
 */
public class SpringBootstrap {

    private final String[] configLocations;

    public SpringBootstrap(String[] configLocations) {
        this.configLocations = configLocations;
    }

    public void bootstrap() {
        new ClassPathXmlApplicationContext(configLocations).registerShutdownHook();
        try {
            new CountDownLatch(1).await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
