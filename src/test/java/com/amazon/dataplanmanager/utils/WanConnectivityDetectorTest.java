/*
 * Drives WanConnectivityDetector through the WanRoute shadow and the server's check file.
 * CONNECTED needs the route up and the file to contain the verification string, and another page
 * means a captive portal. A missing route or a failed fetch gives DISCONNECTED. It also checks
 * HIPRILauncher's restore delay and host lookup.
 */
package com.amazon.dataplanmanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.dataplanmanager.AppTestRunner;
import com.amazon.dataplanmanager.StandIns;
import com.amazon.dataplanmanager.WanRoute;
import com.amazon.dataplanmanager.utils.WanConnectivityDetector.WanConnectivityStatus;
import device.LoopbackServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(AppTestRunner.class)
@Config(shadows = WanRoute.class)
public class WanConnectivityDetectorTest {
    @Rule
    public final StandIns standIns = new StandIns();

    private final WanConnectivityDetector detector =
            new WanConnectivityDetector(RuntimeEnvironment.getApplication());

    @Test
    public void connectedWhenTheCheckFileHoldsTheVerificationString() {
        WanRoute.setUp(true);
        // The string is wrapped in HTML, so containing it is enough; the file need not equal it.
        standIns.server().setCheckFile("<html>81ce4465-7167-4dcb-835b-dcc9e44c112a</html>");
        assertEquals(WanConnectivityStatus.CONNECTED, detector.getWanConnectivityStatus());
        assertTrue(detector.hasWanConnectivity());
        assertFalse(detector.isInWanCaptivePortal());
    }

    @Test
    public void captivePortalWhenTheCheckFileHoldsAnotherPage() {
        WanRoute.setUp(true);
        standIns.server().setCheckFile("<html>Sign in to the hotspot</html>");
        assertEquals(WanConnectivityStatus.CAPTIVE_PORTAL, detector.getWanConnectivityStatus());
        assertFalse(detector.hasWanConnectivity());
        assertTrue(detector.isInWanCaptivePortal());
    }

    @Test
    public void disconnectedWhenTheRouteOrTheFetchFails() {
        standIns.server().setCheckFile("81ce4465-7167-4dcb-835b-dcc9e44c112a");
        // Two polls with no wait keep the failing route attempts short.
        System.setProperty("hipri_connectivity_manager_num_polls", "2");
        System.setProperty("hipri_connectivity_manager_polling_interval_millis", "0");
        // No route has been set up yet, so even a matching check file gives DISCONNECTED.
        assertEquals(WanConnectivityStatus.DISCONNECTED, detector.getWanConnectivityStatus());
        WanRoute.setUp(false);
        assertEquals(WanConnectivityStatus.DISCONNECTED, detector.getWanConnectivityStatus());
        assertFalse(detector.hasWanConnectivity());
        assertFalse(detector.isInWanCaptivePortal());
        // The check file was never fetched: a failing route stops before any request.
        assertTrue(standIns.server().requests(LoopbackServer.CHECK_FILE_PATH).isEmpty());

        WanRoute.setUp(true);
        // Port 1 is not the server's port, so with the route up the fetch fails.
        System.setProperty("captive_portal_url", "https://localhost:1/check.html");
        assertEquals(WanConnectivityStatus.DISCONNECTED, detector.getWanConnectivityStatus());
    }

    @Test
    public void networkRestoreDelayComesFromTheSystemPropertyElseTheDefault() {
        HIPRILauncher launcher = new HIPRILauncher();
        assertEquals(60000, launcher.getNetworkRestoreDelayInMillis());
        ShadowSystemProperties.override("android.telephony.apn-restore", "99999999999");
        // A value too large for an int falls back to 60000, as an absent one does.
        assertEquals(60000, launcher.getNetworkRestoreDelayInMillis());
        ShadowSystemProperties.override("android.telephony.apn-restore", "45000");
        assertEquals(45000, launcher.getNetworkRestoreDelayInMillis());
    }

    @Test
    public void theRoutedHostHasItsFirstOctetInTheLowByte() {
        assertEquals(0x0100007F, new HIPRILauncher().lookupHost("127.0.0.1"));
    }
}
