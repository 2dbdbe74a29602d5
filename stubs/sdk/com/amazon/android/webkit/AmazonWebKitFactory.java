/*
 * Stand-in for the device's web engine: the engine is the host's WebView, which runs in the app's
 * own process and needs no set-up.
 */
package com.amazon.android.webkit;

import android.content.Context;

public class AmazonWebKitFactory {
    public boolean isRenderProcess(Context context) {
        return false;
    }

    public void initialize(Context context) {
    }

    public AmazonCookieManager getCookieManager() {
        return AmazonCookieManager.getInstance();
    }

    public void initializeWebView(AmazonWebView webView, int flags, boolean privateBrowsing,
            Object parameters) {
    }
}
