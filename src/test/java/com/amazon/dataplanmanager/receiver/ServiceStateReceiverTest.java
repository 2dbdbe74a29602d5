/*
 * Sends SERVICE_STATE broadcasts and checks which service the receiver starts and whether the
 * purchase notification with id 2 is posted. The cases vary the SIM operator, the ICCID, the
 * network operator and the previous state. Nothing is expected to happen unless the state changes
 * into service with an ICCID and a network operator known, which is why many steps first send
 * STATE_OUT_OF_SERVICE. The StandIns rule supplies the loopback server whose check-file requests
 * are counted. mobileApn installs a connected mobile network whose extra info names the APN
 * PurchaseAvailableHelper is expected to see.
 */
package com.amazon.dataplanmanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.amazon.dataplanmanager.AppTestRunner;
import com.amazon.dataplanmanager.StandIns;
import com.amazon.dataplanmanager.WanRoute;
import com.amazon.dataplanmanager.carrier.PurchaseAvailableHelper;
import com.amazon.dataplanmanager.carrier.vodafonegroup.VodafoneGroupPostTransformationService;
import com.amazon.dataplanmanager.carrier.vodafonegroup.VodafoneGroupTransformationCache;
import com.amazon.dataplanmanager.service.DPMActionService;
import device.Device;
import device.LoopbackServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(AppTestRunner.class)
@Config(shadows = WanRoute.class)
public class ServiceStateReceiverTest {
    private static final int PURCHASE_NOTIFICATION_ID = 2;

    @Rule
    public final StandIns standIns = new StandIns();

    private final Application app = RuntimeEnvironment.getApplication();
    private final TelephonyManager telephony =
            (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void attSimOnAttNetworkProbesTheWanAndPostsThePurchaseNotification() {
        Device.insertSim("310410", "89014100000000000001", "350000000000001");
        // The mobile network is on lwaactivate, WanRoute is set up with true, and the server is
        // given the check file to return.
        mobileApn("lwaactivate");
        WanRoute.setUp(true);
        standIns.server().setCheckFile("81ce4465-7167-4dcb-835b-dcc9e44c112a");

        serviceState(ServiceState.STATE_IN_SERVICE);

        // Device.await polls until the notification is posted and the helper no longer wants it
        // shown for this ICCID, since both may lag behind the broadcast.
        assertStarted(DPMActionService.class);
        Device.await("the purchase notification, recorded for the ICCID",
                () -> shadowOf(notifications).getNotification(PURCHASE_NOTIFICATION_ID) != null
                        && !new PurchaseAvailableHelper(app)
                                .shouldShowPurchaseAvailableForIccid("89014100000000000001"));
        // Exactly one request reached the check-file path.
        assertEquals(1, standIns.server().requests(LoopbackServer.CHECK_FILE_PATH).size());
    }

    @Test
    public void actsOnlyOnAChangeIntoServiceWithTheSimAndBothOperatorsKnown() {
        // A SIM without an ICCID starts nothing.
        Device.insertSim("45005", null, "350000000000001");
        serviceState(ServiceState.STATE_IN_SERVICE);
        assertNull("no ICCID", shadowOf(app).getNextStartedService());

        // With an ICCID but an empty network operator, going out of service and back still starts
        // nothing.
        shadowOf(telephony).setSimSerialNumber("8945005000000000001");
        shadowOf(telephony).setNetworkOperator("");
        serviceState(ServiceState.STATE_OUT_OF_SERVICE);
        serviceState(ServiceState.STATE_IN_SERVICE);
        assertNull("no network operator", shadowOf(app).getNextStartedService());

        // Once the operator is known, a second in-service state is no change, so nothing starts
        // yet.
        shadowOf(telephony).setNetworkOperator("45005");
        serviceState(ServiceState.STATE_IN_SERVICE);
        assertNull("no change of state", shadowOf(app).getNextStartedService());

        // Leaving service starts nothing; only the next change back into service starts
        // DPMActionService.
        serviceState(ServiceState.STATE_OUT_OF_SERVICE);
        assertNull("out of service", shadowOf(app).getNextStartedService());
        serviceState(ServiceState.STATE_IN_SERVICE);
        assertStarted(DPMActionService.class);
    }

    @Test
    public void vodafoneDeSimMatchingTheTransformationStartsThePostTransformationServiceOnly() {
        // The property is set to true, and the cache records this SIM's ICCID with MCC 262 and MNC
        // 02, the two halves of its operator code 26202.
        System.setProperty("use_vodafone_de_captive_portal_logic", "true");
        Device.insertSim("26202", "8949020000000000001", "350000000000001");
        new VodafoneGroupTransformationCache(app)
                .setTransformationLocalSimInformation("8949020000000000001", "262", "02");

        serviceState(ServiceState.STATE_IN_SERVICE);
        // Only VodafoneGroupPostTransformationService starts; the queue is empty afterwards.
        assertStarted(VodafoneGroupPostTransformationService.class);
        assertNull(shadowOf(app).getNextStartedService());

        // another SIM than the transformation's: the service's page is polled as usual
        shadowOf(telephony).setSimSerialNumber("8949020000000000002");
        // The state goes out of service first, so the next in-service broadcast counts as a
        // change.
        serviceState(ServiceState.STATE_OUT_OF_SERVICE);
        serviceState(ServiceState.STATE_IN_SERVICE);
        assertStarted(DPMActionService.class);
    }

    @Test
    public void vodafoneGroupSimOnVodafoneUkOrDeNetworkPostsThePurchaseNotificationOncePerIccid() {
        // A SIM with operator 90128 on network 23415 gets the notification and the poll.
        Device.insertSim("90128", "8944128000000000001", "350000000000001");
        shadowOf(telephony).setNetworkOperator("23415");
        serviceState(ServiceState.STATE_IN_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(PURCHASE_NOTIFICATION_ID));
        assertStarted(DPMActionService.class);

        // On network 26202 with the same ICCID the notification is not posted again, since it is
        // shown once per ICCID.
        notifications.cancelAll();
        shadowOf(telephony).setNetworkOperator("26202");
        serviceState(ServiceState.STATE_OUT_OF_SERVICE);
        serviceState(ServiceState.STATE_IN_SERVICE);
        assertNull("same ICCID", shadowOf(notifications).getNotification(PURCHASE_NOTIFICATION_ID));

        // A new ICCID gets the notification again.
        shadowOf(telephony).setSimSerialNumber("8944128000000000002");
        serviceState(ServiceState.STATE_OUT_OF_SERVICE);
        serviceState(ServiceState.STATE_IN_SERVICE);
        assertNotNull("new ICCID", shadowOf(notifications).getNotification(PURCHASE_NOTIFICATION_ID));

        // A third ICCID whose network operator equals its SIM operator, 90128, gets none.
        notifications.cancelAll();
        shadowOf(telephony).setSimSerialNumber("8944128000000000003");
        shadowOf(telephony).setNetworkOperator("90128");
        serviceState(ServiceState.STATE_OUT_OF_SERVICE);
        serviceState(ServiceState.STATE_IN_SERVICE);
        assertNull("home network", shadowOf(notifications).getNotification(PURCHASE_NOTIFICATION_ID));
    }

    @Test
    public void attPurchaseIsAvailableOnlyForAnAttSimOnAnAttNetworkOverTheRegistrationApn() {
        // Only the lwaactivate APN together with network 310410 makes the purchase available; the
        // broadband APN or network 311480 does not.
        Device.insertSim("310410", "89014100000000000001", "350000000000001");
        mobileApn("broadband");
        assertFalse("other APN", new PurchaseAvailableHelper(app).attPurchaseAvailable());
        mobileApn("lwaactivate");
        assertTrue(new PurchaseAvailableHelper(app).attPurchaseAvailable());
        shadowOf(telephony).setNetworkOperator("311480");
        assertFalse("other network", new PurchaseAvailableHelper(app).attPurchaseAvailable());
    }

    /**
     * Builds a connected TYPE_MOBILE network whose extra info is the APN name and installs it in
     * the shadow connectivity manager, replacing any earlier one.
     */
    private void mobileApn(String apn) {
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(mobile).setExtraInfo(apn);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }

    /**
     * Only the state extra is sent; idling the main looper runs the receiver before the caller
     * asserts.
     */
    private void serviceState(int state) {
        app.sendBroadcast(new Intent("android.intent.action.SERVICE_STATE").putExtra("state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next started service off the queue, so successive calls check the starts in order.
     */
    private void assertStarted(Class<?> service) {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(service.getSimpleName() + " not started", started);
        assertEquals(service.getName(), started.getComponent().getClassName());
    }
}
