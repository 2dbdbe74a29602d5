package com.amazon.dataplanmanager.metrics;

import android.net.Uri;

import java.net.URI;

/**
 * Removes query parameters from URLs for safe recording in metrics.
 */
public class URLSanitizer {

    public static String sanitizeUrl(String url) {
        Uri uri = Uri.parse(url);
        return sanitize(uri);
    }

    /**
     * Goes through the string form so both URI types are handled by the same parse.
     */
    public static String sanitize(URI uri) {
        return sanitizeUrl(uri.toString());
    }

    public static String sanitize(Uri uri) {
        return uri.buildUpon().clearQuery().build().toString();
    }

}
