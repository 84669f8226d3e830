/*
 * Loads key-value settings from a properties file path and returns them by key, giving null for a
 * key not present; loading again adds to earlier keys and overrides them.
 */
package com.garlatro.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 .properties 配置文件
 */
public class PropertiesParse {
    private final Properties properties = new Properties();

    public void loadProperties(String path) throws IOException {
        try (InputStream inputStream = new FileInputStream(path)) {
            properties.load(inputStream);
        }
    }

    public String value(String key) {
        return properties.getProperty(key);
    }
}
