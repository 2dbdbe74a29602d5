/*
 * Wraps one private SharedPreferences file with typed get and put methods. Each call reopens the
 * file by name through the stored context. Each put commits synchronously, so the value is written
 * when the call returns and later reads from any instance see it.
 */
package com.amazon.dataplanmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DPMPersistedDataAccessLayer {
    /** The name of the file holding global values. */
    public static final String PREFS_NAME = "com.amazon.dataplanmanager.DpmPrefFile";

    Context context;

    /**
     * Kept private so that every usable instance has a context; getMap needs one.
     */
    @SuppressWarnings("unused")
    private DPMPersistedDataAccessLayer() {
    }

    public DPMPersistedDataAccessLayer(Context context) {
        this.context = context;
    }

    /**
     * Returns the boxed primitive result, so it is never null.
     */
    public Boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences map = getMap();
        return map.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getMap().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A null default is returned as is when the key is absent; Endpoints relies on this to tell
     * "no cached domain" apart.
     */
    public String getString(String key, String defaultValue) {
        SharedPreferences map = getMap();
        return map.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = getMap().edit();
        editor.putString(key, value);
        editor.commit();
    }

    public int getInt(String key, int defaultValue) {
        SharedPreferences map = getMap();
        return map.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = getMap().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private SharedPreferences getMap() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
