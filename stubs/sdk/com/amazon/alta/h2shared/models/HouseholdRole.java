/*
 * Stand-in for the device's household service: a profile's role in the household.
 */
package com.amazon.alta.h2shared.models;

public enum HouseholdRole {
    ADULT, CHILD;

    /**
     * The role set for a profile in the Java system property "amazon.household.role.<profile
     * id>"; null (no household) when it is not set.
     */
    public static HouseholdRole ofProfile(int profileId) {
        String role = System.getProperty("amazon.household.role." + profileId);
        return role == null ? null : valueOf(role);
    }
}
