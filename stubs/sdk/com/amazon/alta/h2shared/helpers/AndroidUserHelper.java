/*
 * Stand-in for the device's household service: access to the device's users.
 */
package com.amazon.alta.h2shared.helpers;

import android.content.Context;

public class AndroidUserHelper {
    public AndroidUserHelper(Context context, ReflectionHelper reflectionHelper) {
    }
}
