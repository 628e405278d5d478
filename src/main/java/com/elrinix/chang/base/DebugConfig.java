package com.elrinix.chang.base;

/**
 * Debug switches, read from the settings.
 */
public class DebugConfig {

    public static boolean isCmsTestEnabled() {
        return "true".equals(AppSettings.get("cms_test_enabled"));
    }
}
