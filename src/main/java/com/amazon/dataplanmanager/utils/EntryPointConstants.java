/*
 * Holds the intent extra key names and values that record where the main activity was launched
 * from; the notification helper puts ENTRY_POINT_KEY with the notification value into the intent
 * it builds.
 */
package com.amazon.dataplanmanager.utils;

public class EntryPointConstants {

    public static final String ENTRY_POINT_KEY = "LaunchFrom";
    public static final String PREVIOUS_ENTRY_POINT_KEY = "PreviousLaunchFrom";
    public static final String ENTRY_POINT_NOTIFICATION_VALUE = "NOTIFICATION";
    public static final String ENTRY_POINT_SETTINGS_VALUE = "SETTINGS";
    public static final String ENTRY_POINT_OOBE_VALUE = "OOBE";
    public static final String ENTRY_POINT_LOCK_SCREEN = "LOCK_SCREEN";
    public static final String ENTRY_POINT_FORCED_WAN_BY_TURNING_OFF_WIFI_VALUE = "ENTRY_POINT_FORCED_WAN_BY_TURNING_OFF_WIFI_VALUE";
}
