/*
 * Stand-in for the device's remote-settings service: a typed setting read through SettingsCache.
 * A value that does not parse answers the default.
 */
package com.amazon.dcp.settings;

abstract class Setting<T> {
    private final String key;
    private final T defaultValue;

    Setting(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public T getValue() {
        String value = SettingsCache.getInstance().getValue(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return parse(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    abstract T parse(String value);
}
