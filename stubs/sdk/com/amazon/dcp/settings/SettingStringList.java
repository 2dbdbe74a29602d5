/*
 * Stand-in for the device's remote-settings service: a list setting, written as comma-separated
 * values (see SettingsCache).
 */
package com.amazon.dcp.settings;

import java.util.Arrays;
import java.util.List;

public class SettingStringList extends Setting<List<String>> {
    public SettingStringList(String key, List<String> defaultValue) {
        super(key, defaultValue);
    }

    @Override
    List<String> parse(String value) {
        return Arrays.asList(value.split("\\s*,\\s*"));
    }
}
