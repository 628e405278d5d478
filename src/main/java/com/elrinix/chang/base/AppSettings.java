/*
 * Reads assets/settings.properties once, on the first get after AppContextHolder.init and under
 * the class lock, then serves each key from the cached Properties. An unknown key gives null; an
 * unreadable file throws IllegalStateException.
 */
package com.elrinix.chang.base;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read from assets/settings.properties.
 */
public class AppSettings {

    private static Properties sProperties;

    public static synchronized String get(String key) {
        if (sProperties == null) {
            sProperties = new Properties();
            try (InputStream in = AppContextHolder.getContext().getAssets().open("settings.properties")) {
                sProperties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read settings.properties", e);
            }
        }
        return sProperties.getProperty(key);
    }
}
