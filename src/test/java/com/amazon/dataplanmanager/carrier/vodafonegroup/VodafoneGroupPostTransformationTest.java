/*
 * Checks the post-transformation service and its prompt activity. runService drives the service
 * synchronously, and the outcome depends on whether the route comes up and what the check file
 * returns. The service either posts a notification and starts the prompt, does nothing, or clears
 * the transformation cache and starts DPMActionService. The prompt's alert message depends on
 * whether Wi-Fi is on. click presses a dialog button and idles the main looper, so the resulting
 * activity start or finish has happened before asserting. The cache field reads the same stored
 * state the service and activity write.
 */
package com.amazon.dataplanmanager.carrier.vodafonegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.amazon.dataplanmanager.AppTestRunner;
import com.amazon.dataplanmanager.R;
import com.amazon.dataplanmanager.StandIns;
import com.amazon.dataplanmanager.WanRoute;
import com.amazon.dataplanmanager.activity.DataPlanManagerMainActivity;
import com.amazon.dataplanmanager.service.DPMActionService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
@Config(shadows = WanRoute.class)
public class VodafoneGroupPostTransformationTest {
    /**
     * The cache entry is stored under this ICCID and later matched as MCC plus MNC, "262" + "02" =
     * "26202".
     */
    private static final String ICCID = "8949022000000000001";

    @Rule
    public final StandIns standIns = new StandIns();

    private final Application app = RuntimeEnvironment.getApplication();
    private final VodafoneGroupTransformationCache cache = new VodafoneGroupTransformationCache(app);
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    private void runService() {
        Robolectric.buildIntentService(VodafoneGroupPostTransformationService.class,
                new Intent(app, VodafoneGroupPostTransformationService.class)).create().handleIntent();
    }

    private VodafoneGroupPostTransformationActivity prompt() {
        return Robolectric.buildActivity(VodafoneGroupPostTransformationActivity.class,
                new Intent(app, VodafoneGroupPostTransformationActivity.class)).setup().get();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void captivePortalPostsTheNotificationAndOpensThePrompt() {
        WanRoute.setUp(true);
        // With this page body the service posts a notification carrying the wifi-off message and
        // starts the prompt.
        standIns.server().setCheckFile("<html>Top up to continue</html>");

        runService();

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.captive_wan_portal_dialog_wifi_off_message),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(VodafoneGroupPostTransformationActivity.class.getName(), prompt.getComponent().getClassName());
        // The prompt is started from a service, outside any activity, which needs
        // FLAG_ACTIVITY_NEW_TASK on Android.
        assertTrue((prompt.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void connectedClearsTheCacheAndPollsWhileDisconnectedChangesNothing() {
        cache.setTransformationLocalSimInformation(ICCID, "262", "02");
        // One HIPRI poll is allowed, for a route that does not come up.
        System.setProperty("hipri_connectivity_manager_num_polls", "1");
        WanRoute.setUp(false);

        runService();

        // When the route fails, the cache keeps its entry and nothing is started or posted.
        assertTrue(cache.matchesTransformationLocalSimInformation(ICCID, "26202"));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        WanRoute.setUp(true);
        standIns.server().setCheckFile("81ce4465-7167-4dcb-835b-dcc9e44c112a");
        runService();

        // With the route up and this check body, the cache is cleared: nothing left to verify and
        // no match for the SIM.
        assertFalse(cache.shouldVerifyTransformation());
        assertFalse(cache.matchesTransformationLocalSimInformation(ICCID, "26202"));
        assertEquals(DPMActionService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void okWithWifiOnTurnsItOffAndOpensTheMainScreenForcedOverWan() {
        wifi.setWifiEnabled(true);
        VodafoneGroupPostTransformationActivity activity = prompt();
        assertEquals(app.getString(R.string.captive_wan_portal_dialog_wifi_on_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click(AlertDialog.BUTTON_POSITIVE);

        // OK with Wi-Fi on switches Wi-Fi off first. It then opens the main screen with a
        // LaunchFrom extra marking the forced WAN entry.
        assertFalse(wifi.isWifiEnabled());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(DataPlanManagerMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("ENTRY_POINT_FORCED_WAN_BY_TURNING_OFF_WIFI_VALUE", main.getStringExtra("LaunchFrom"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withWifiOffOkOpensThePlainMainScreenAndCancelClearsTheCache() {
        wifi.setWifiEnabled(false);
        VodafoneGroupPostTransformationActivity activity = prompt();
        assertEquals(app.getString(R.string.captive_wan_portal_dialog_wifi_off_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        // With Wi-Fi already off, the main screen starts with no LaunchFrom extra.
        assertNull(shadowOf(activity).getNextStartedActivity().getStringExtra("LaunchFrom"));

        // The cache is filled again before the second prompt so the effect of the negative button
        // can be seen.
        cache.setTransformationLocalSimInformation(ICCID, "262", "02");
        activity = prompt();
        click(AlertDialog.BUTTON_NEGATIVE);

        // Cancel clears the cache, starts no activity and finishes the prompt.
        assertFalse(cache.shouldVerifyTransformation());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
