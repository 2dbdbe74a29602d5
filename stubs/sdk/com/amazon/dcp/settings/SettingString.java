/*
 * Stand-in for the device's remote-settings service: a String setting (see SettingsCache).
 */
package com.amazon.dcp.settings;

public class SettingString extends Setting<String> {
    public SettingString(String key, String defaultValue) {
        super(key, defaultValue);
    }

    @Override
    String parse(String value) {
        return value;
    }
}
