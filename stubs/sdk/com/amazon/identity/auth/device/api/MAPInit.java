/*
 * Stand-in for the device's sign-in service (MAP): start-up of the sign-in library. The stand-in
 * has nothing to set up; it only records that the app initialised it.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.util.Log;

public class MAPInit {
    private static final String TAG = "MAPInit";

    private MAPInit() {
    }

    public static MAPInit getInstance(Context context) {
        return new MAPInit();
    }

    public void initialize() {
        Log.i(TAG, "Sign-in library initialized.");
    }
}
