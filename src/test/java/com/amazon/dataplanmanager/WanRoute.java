package com.amazon.dataplanmanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Device behaviour for the legacy HIPRI routing calls, which Robolectric can't answer: the modem
 * brings the HIPRI network up and routes a host over it when the run says so. Use with
 * {@code @Config(shadows = WanRoute.class)}.
 */
@Implements(ConnectivityManager.class)
public class WanRoute extends ShadowConnectivityManager {
    private static boolean routeUp;

    /** The HIPRI network connected and hosts routed over it (or, with false, no route). */
    public static void setUp(boolean up) {
        routeUp = up;
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI,
                ShadowNetworkInfo.newInstance(
                        up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_MOBILE_HIPRI, 0, true,
                        up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Implementation
    protected boolean requestRouteToHost(int networkType, int hostAddress) {
        return routeUp && networkType == ConnectivityManager.TYPE_MOBILE_HIPRI;
    }
}
