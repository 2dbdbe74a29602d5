/*
 * Stand-in for the device's remote-settings service: a Long setting (see SettingsCache).
 */
package com.amazon.dcp.settings;

public class SettingLong extends Setting<Long> {
    public SettingLong(String key, Long defaultValue) {
        super(key, defaultValue);
    }

    @Override
    Long parse(String value) {
        return Long.valueOf(value);
    }
}
