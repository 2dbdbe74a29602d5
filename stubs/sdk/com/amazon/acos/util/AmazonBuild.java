/*
 * Stand-in for the device framework's build facts. WAN (the device has a mobile modem) comes from
 * the Java system property "amazon.build.wan", true by default, as on the tablet with a modem this
 * app is for.
 */
package com.amazon.acos.util;

public class AmazonBuild {
    public static boolean WAN = Boolean.parseBoolean(System.getProperty("amazon.build.wan", "true"));
}
