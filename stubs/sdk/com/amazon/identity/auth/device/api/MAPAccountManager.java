/*
 * Stand-in for the device's sign-in service (MAP): the signed-in account. The account name comes
 * from the Java system property "map.account"; the device counts as registered iff it is set.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class MAPAccountManager {
    public static final String ACCOUNT_PROPERTY = "map.account";

    public MAPAccountManager(Context context) {
    }

    public String getAccount() {
        return System.getProperty(ACCOUNT_PROPERTY);
    }

    public boolean isDeviceRegistered() {
        return getAccount() != null;
    }
}
