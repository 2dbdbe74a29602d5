package com.amazon.dataplanmanager.utils;

import java.util.Locale;

/**
 * The language the device is set to, as sent to the server in the payload's "locale".
 */
public class LanguagePreference {

    /**
     * For example "en_US".
     */
    public static String get() {
        return Locale.getDefault().toString();
    }
}
