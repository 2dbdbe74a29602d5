/*
 * Stand-in for the device's web engine: where the app gets the engine's factory.
 */
package com.amazon.android.webkit;

public class AmazonWebKitFactories {
    private static final AmazonWebKitFactory DEFAULT = new AmazonWebKitFactory();

    public static AmazonWebKitFactory getDefaultFactory() {
        return DEFAULT;
    }
}
