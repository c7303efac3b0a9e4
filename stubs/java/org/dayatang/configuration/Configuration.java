package org.dayatang.configuration;

import java.util.Properties;

/**
 * Stand-in for the configuration library's Configuration (not on Maven Central): the keys of one
 * properties file, with defaults for missing keys.
 */
public class Configuration {

    private final Properties properties;

    Configuration(Properties properties) {
        this.properties = properties;
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public int getInt(String key, int defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }
}
