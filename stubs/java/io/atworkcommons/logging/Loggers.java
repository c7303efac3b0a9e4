package io.atworkcommons.logging;

import org.slf4j.LoggerFactory;

/**
 * Stand-in for the platform commons' Loggers: logs through slf4j under the caller's class, with {}
 * placeholders; a trailing Throwable is logged as the exception.
 */
public class Loggers {

    private static final Loggers INSTANCE = new Loggers();

    public static Loggers me() {
        return INSTANCE;
    }

    public void info(Class<?> type, String message, Object... args) {
        LoggerFactory.getLogger(type).info(message, args);
    }

    public void warn(Class<?> type, String message, Object... args) {
        LoggerFactory.getLogger(type).warn(message, args);
    }

    public void error(Class<?> type, String message, Object... args) {
        LoggerFactory.getLogger(type).error(message, args);
    }
}
