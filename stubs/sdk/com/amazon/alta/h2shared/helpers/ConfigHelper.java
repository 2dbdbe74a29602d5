/*
 * Stand-in for the device's household service: the role of any profile (see HouseholdRole).
 */
package com.amazon.alta.h2shared.helpers;

import android.content.Context;

import com.amazon.alta.h2shared.models.HouseholdRole;

public class ConfigHelper {
    public ConfigHelper(Context context, AndroidUserHelper androidUserHelper) {
    }

    public HouseholdRole getHouseholdRole(int profileId) {
        return HouseholdRole.ofProfile(profileId);
    }
}
