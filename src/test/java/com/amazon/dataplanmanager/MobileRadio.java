package com.amazon.dataplanmanager;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Device behaviour for the modem's radio switch, which Robolectric doesn't model: while the
 * setting radio_mobile_on is 0 the mobile network is unavailable. Use with
 * {@code @Config(shadows = MobileRadio.class)}; {@link #seenOff} tells whether the radio was off.
 */
@Implements(ConnectivityManager.class)
public class MobileRadio extends ShadowConnectivityManager {
    public volatile boolean seenOff;

    @Implementation
    protected NetworkInfo getNetworkInfo(int networkType) {
        if (networkType == ConnectivityManager.TYPE_MOBILE && Settings.Global.getInt(
                RuntimeEnvironment.getApplication().getContentResolver(), "radio_mobile_on", 1) == 0) {
            seenOff = true;
            return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, networkType, 0,
                    false, NetworkInfo.State.DISCONNECTED);
        }
        return super.getNetworkInfo(networkType);
    }
}
