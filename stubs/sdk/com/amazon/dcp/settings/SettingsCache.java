/*
 * Stand-in for the device's remote-settings service. A setting answers the Java system property of
 * the same key when it is set, else the default that the code gives.
 */
package com.amazon.dcp.settings;

import android.content.Context;

public class SettingsCache {
    private static final SettingsCache INSTANCE = new SettingsCache();

    /**
     * The stand-in reads system properties, so it needs no context.
     */
    public static void setContext(Context context) {
    }

    public static SettingsCache getInstance() {
        return INSTANCE;
    }

    public String getValue(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
