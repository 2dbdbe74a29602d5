/*
 * Stand-in for the device's web engine: the cookie store, handing on to the host's CookieManager.
 */
package com.amazon.android.webkit;

import android.webkit.CookieManager;

public class AmazonCookieManager {
    private static final AmazonCookieManager INSTANCE = new AmazonCookieManager();

    public static AmazonCookieManager getInstance() {
        return INSTANCE;
    }

    public void setAcceptCookie(boolean accept) {
        CookieManager.getInstance().setAcceptCookie(accept);
    }

    public void removeSessionCookie() {
        CookieManager.getInstance().removeSessionCookie();
    }
}
