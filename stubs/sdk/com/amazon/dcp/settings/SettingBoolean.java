/*
 * Stand-in for the device's remote-settings service: a Boolean setting (see SettingsCache).
 */
package com.amazon.dcp.settings;

public class SettingBoolean extends Setting<Boolean> {
    public SettingBoolean(String key, Boolean defaultValue) {
        super(key, defaultValue);
    }

    @Override
    Boolean parse(String value) {
        return Boolean.valueOf(value);
    }
}
