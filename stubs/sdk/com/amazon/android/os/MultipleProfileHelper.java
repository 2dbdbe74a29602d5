/*
 * Stand-in for the device framework's user profiles. The profile ids come from the Java system
 * property "amazon.profile.ids" (comma-separated, "0" by default: the device owner alone) and the
 * foreground profile from "amazon.profile.foreground" (0 by default). The host has one user, so a
 * broadcast to any profile is sent to it.
 */
package com.amazon.android.os;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class MultipleProfileHelper {
    public static final int DEVICE_OWNER_ID = 0;

    public static int[] getProfileIds(Context context) {
        String[] ids = System.getProperty("amazon.profile.ids", "0").split("\\s*,\\s*");
        int[] profileIds = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            profileIds[i] = Integer.parseInt(ids[i].trim());
        }
        return profileIds;
    }

    public static int getForegroundProfileId() {
        return Integer.getInteger("amazon.profile.foreground", DEVICE_OWNER_ID);
    }

    public static PendingIntent getPendingIntentBroadcastAsUser(Context context, int requestCode,
            Intent intent, int flags, int profileId) {
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }
}
