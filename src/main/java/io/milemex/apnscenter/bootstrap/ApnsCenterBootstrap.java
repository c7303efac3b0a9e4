/*
 * Entry point that builds a SpringBootstrap from one XML context path and runs it.
 */
package io.milemex.apnscenter.bootstrap;

import io.atwork.bootstrap.spring.SpringBootstrap;

public class ApnsCenterBootstrap {
    public static void main(final String[] args) {
        new SpringBootstrap(new String[]{"META-INF/application.xml"}).bootstrap();
    }

    /**
     * Private, so the class cannot be instantiated outside itself.
     */
    private ApnsCenterBootstrap() {
        super();
    }
}
