/*
 * Runs DPMActionService the way its retry alarm starts it and checks the GetNextAction request it
 * posts, the retry alarm it arms and what becomes of that alarm. poll starts the service with a
 * retry count, runs a callback at once while the request is under way, then waits until the
 * service stops itself. retryCountOf and assertDueIn inspect the armed alarm and are public static
 * so other tests can use them.
 */
package com.amazon.dataplanmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.amazon.dataplanmanager.AppTestRunner;
import com.amazon.dataplanmanager.StandIns;
import com.amazon.dataplanmanager.action.GetNextActionAlarmManager;
import device.Device;
import device.LoopbackServer;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowService;

@RunWith(AppTestRunner.class)
public class DPMActionServiceTest {
    @Rule
    public final StandIns standIns = new StandIns();

    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Starts the service as the retry alarm does, with the given count, and waits until it stops. */
    public static ShadowService poll(int retryCount, Runnable whileInFlight) {
        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), DPMActionService.class)
                .putExtra(GetNextActionAlarmManager.RETRY_KEY, retryCount);
        // startCommand uses start id 1, the id the first test expects stopSelf to report.
        DPMActionService service =
                Robolectric.buildService(DPMActionService.class, alarm).create().startCommand(0, 1).get();
        // The callback runs right after onStartCommand returns and before waiting for the stop, so
        // it can see the alarm armed for this attempt.
        whileInFlight.run();
        ShadowService shadow = shadowOf(service);
        Device.await("the service to stop", shadow::isStoppedBySelf);
        return shadow;
    }

    public static int retryCountOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Reads the count from the alarm's pending intent, or -1 when the extra is missing.
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra(GetNextActionAlarmManager.RETRY_KEY, -1);
    }

    public static void assertDueIn(long millis, ShadowAlarmManager.ScheduledAlarm alarm) {
        // The alarm must fall within (millis - 5000, millis] from now, allowing for time spent
        // before the check; for 16 minutes that is between 955000 and 960000 ms ahead.
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue("due in " + ahead, ahead <= millis && ahead > millis - 5000);
    }

    @Test
    public void postsTheDeviceToGetNextActionArmsTheRetryAndStopsOnceAnswered() throws Exception {
        Device.insertSim("45005", "8945005000000000001", "350000000000001");
        // A poll with count 2 arms the next retry with count 3, due in 16 minutes.
        ShadowService service = poll(2, () -> {
            ShadowAlarmManager.ScheduledAlarm retry = alarms.peekNextScheduledAlarm();
            assertEquals(3, retryCountOf(retry));
            assertDueIn(TimeUnit.MINUTES.toMillis(16), retry);
        });

        assertEquals(1, service.getStopSelfId());
        // The first request's body is JSON carrying the SIM's ICCID.
        JSONObject device = new JSONObject(
                standIns.server().requests(LoopbackServer.GET_NEXT_ACTION_PATH).get(0).body);
        assertEquals("8945005000000000001", device.getString("iccid"));
        // The stand-in answers noOp, which cancels the retry.
        Device.await("the retry to be cancelled", () -> alarms.peekNextScheduledAlarm() == null);
    }

    @Test
    public void aFailedRequestLeavesTheRetryStandingAndTheMaximumArmsNone() {
        // Pointing the domain at localhost:1 makes the request fail, and the retry intervals are
        // set to 0.
        System.setProperty("dpm_domain_name_prod", "localhost:1");
        System.setProperty("dpm_http_timeout_retry_intervals_in_sec", "0");
        // Count 10 arms no alarm, while count 4 leaves a retry with count 5 standing after the
        // failure.
        poll(10, () -> assertNull(alarms.peekNextScheduledAlarm()));

        poll(4, () -> { });
        assertEquals(5, retryCountOf(alarms.peekNextScheduledAlarm()));
    }
}
