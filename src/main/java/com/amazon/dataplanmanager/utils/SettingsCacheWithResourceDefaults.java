package com.amazon.dataplanmanager.utils;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.dcp.settings.SettingsCache;

/**
 * SettingsCache wrapper using defaults provided from a resources lookup if not otherwise set.
 */
public class SettingsCacheWithResourceDefaults {
    private final String packageName;
    private final Resources resources;
    private final SettingsCache settings;

    /**
     * assign local visibility Context
     *
     * @param context Context to retrieve app's resources and meta information.
     */
    public SettingsCacheWithResourceDefaults(Context context) {
        packageName = context.getPackageName();
        resources = context.getResources();
        settings = SettingsCache.getInstance();
    }

    /**
     * Get specified Setting's value from local resources or package default.
     *
     * @param key           specified setting's key
     * @param defaultValue  - the default to return iff the key is not in resources.
     * @return              setting's value
     */
    public String getValue(final String key, final String defaultValue) {
        // Lookup order is the cached setting, then the resource string "rsm_default_<key>", then
        // defaultValue. The resource is looked up on every call, even when the setting exists.
        return settings.getValue(key, getResourceDefault(key, defaultValue));
    }

    /**
     * Get specified resource's default value from local resources or package default.
     *
     * @param key           specified setting's key
     * @param defaultValue  - the default to return iff the key is not in resources.
     * @return              setting's default value
     */
    private String getResourceDefault(final String key, final String defaultValue) {
        final String resourceKey = settingKeyToResourceKey(key);
        // getIdentifier returns 0 when no string resource has that name.
        final int resourceId = resources.getIdentifier(resourceKey, "string", packageName);
        return resourceId != 0 ? resources.getString(resourceId) : defaultValue;
    }

    /**
     * Get specified setting's resource key
     *
     * @param settingKey specified setting's key
     * @return           setting's resource key
     */
    private String settingKeyToResourceKey(final String settingKey) {
        return String.format("rsm_default_%s", settingKey);
    }
}
