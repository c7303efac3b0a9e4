package org.dayatang.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the configuration library's ConfigurationFactory (not on Maven Central): loads a
 * classpath properties file, read as UTF-8.
 */
public class ConfigurationFactory {

    private static final ConfigurationFactory INSTANCE = new ConfigurationFactory();

    public static ConfigurationFactory singleton() {
        return INSTANCE;
    }

    public Configuration fromClasspath(String path) {
        InputStream stream = ConfigurationFactory.class.getResourceAsStream(path);
        if (stream == null) {
            throw new IllegalArgumentException("Classpath resource not found: " + path);
        }
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read classpath resource " + path, e);
        }
        return new Configuration(properties);
    }
}
