/*
 * Stand-in for the device's parental-controls policy service. A policy attribute is set by the
 * Java system property "amazon.policy.<policy>.<attribute>"; unset attributes are absent, as on a
 * device with no parental controls.
 */
package com.amazon.policy;

import android.content.Context;

public class AmazonPolicyManager {
    private AmazonPolicyManager() {
    }

    public static AmazonPolicyManager newInstance(Context context) {
        return new AmazonPolicyManager();
    }

    public Policy getPolicy(String name) {
        return new Policy(name);
    }
}
