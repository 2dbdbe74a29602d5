/*
 * Stand-in for the device's household service: the role of the profile this process runs in,
 * which is the foreground profile (see MultipleProfileHelper and HouseholdRole).
 */
package com.amazon.alta.h2contracts.api;

import android.content.Context;

import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.android.os.MultipleProfileHelper;

public class AmazonHouseholdAPI {
    public AmazonHouseholdAPI(Context context) {
    }

    public HouseholdRole getProcessUserHouseholdRole() {
        return HouseholdRole.ofProfile(MultipleProfileHelper.getForegroundProfileId());
    }
}
