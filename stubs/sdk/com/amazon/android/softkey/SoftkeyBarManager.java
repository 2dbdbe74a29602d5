/*
 * Stand-in for the device framework's soft key bar service ("softkeybar"). The host has no such
 * service, so getSystemService answers null and the app leaves the bar as it is.
 */
package com.amazon.android.softkey;

public class SoftkeyBarManager {
    private final SoftkeyBar softkeyBar = new SoftkeyBar();

    public SoftkeyBar getSoftkeyBar() {
        return softkeyBar;
    }
}
