/*
 * Stand-in for the device's parental-controls policy service: one policy and its attributes (see
 * AmazonPolicyManager). Its device-admin intent opens the system's password screen, which answers
 * for itself; the stand-in passes no check.
 */
package com.amazon.policy;

import android.content.Intent;

public class Policy {
    public static final String ACTION_DEVICE_ADMIN = "com.amazon.policy.action.DEVICE_ADMIN";

    private final String name;

    Policy(String name) {
        this.name = name;
    }

    public PolicyAttribute getAttribute(String attribute) {
        String value = System.getProperty("amazon.policy." + name + "." + attribute);
        return value == null ? null : new PolicyAttribute(value);
    }

    public Intent getIntentForDeviceAdmin(String attribute, boolean value) {
        return new Intent(ACTION_DEVICE_ADMIN)
                .putExtra("policy", name)
                .putExtra("attribute", attribute)
                .putExtra("value", value);
    }
}
