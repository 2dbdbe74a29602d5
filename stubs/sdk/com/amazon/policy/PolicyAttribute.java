/*
 * Stand-in for the device's parental-controls policy service: the value of a policy attribute.
 */
package com.amazon.policy;

public class PolicyAttribute {
    private final String value;

    PolicyAttribute(String value) {
        this.value = value;
    }

    public boolean getBoolean() {
        return Boolean.parseBoolean(value);
    }
}
