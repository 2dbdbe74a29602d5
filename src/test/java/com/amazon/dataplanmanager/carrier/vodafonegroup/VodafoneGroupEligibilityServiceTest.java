/*
 * Runs the eligibility intent service synchronously against the loopback server and checks what it
 * reports to the return URL from its start intent. start puts the server's /eligibility URL in the
 * intent, and report reads the first request posted there. A 200 from the setup path reports
 * success with one record and starts DPMActionService. A 503 schedules an RTC_WAKEUP alarm whose
 * intent carries the same return URL. When the last allowed attempt fails, the service reports
 * failure with every record collected.
 */
package com.amazon.dataplanmanager.carrier.vodafonegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.amazon.dataplanmanager.AppTestRunner;
import com.amazon.dataplanmanager.StandIns;
import com.amazon.dataplanmanager.WanRoute;
import com.amazon.dataplanmanager.service.DPMActionService;
import device.Device;
import device.LoopbackServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(AppTestRunner.class)
@Config(shadows = WanRoute.class)
public class VodafoneGroupEligibilityServiceTest {
    @Rule
    public final StandIns standIns = new StandIns();

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent start() {
        return new Intent(app, VodafoneGroupEligibilityService.class).putExtra(
                VodafoneGroupEligibilityService.ELIGIBILITY_RETURN_URL_INTENT_KEY,
                standIns.server().url("/eligibility"));
    }

    private static void run(Intent intent) {
        // handleIntent runs on the test thread, so all of the service's effects are visible once
        // run returns.
        Robolectric.buildIntentService(VodafoneGroupEligibilityService.class, intent).create().handleIntent();
    }

    private LoopbackServer.Request report() {
        // get(0) throws if nothing has been posted to /eligibility yet.
        return standIns.server().requests("/eligibility").get(0);
    }

    @Test
    public void eligibleOnHttp200ReportsSuccessAndPolls() throws Exception {
        Device.insertSim("90128", "8990128000000000001", "350000000000001");
        WanRoute.setUp(true);
        standIns.server().setSetupAnswer(200, "<html>Welcome</html>");

        run(start());

        assertEquals("POST", standIns.server().requests(LoopbackServer.SETUP_PATH).get(0).method);
        assertEquals("success", report().headers.get("vodafonegroupeligibility"));
        JSONArray records = new JSONArray(report().headers.get("vodafonegroupeligibilityrecords"));
        assertEquals(1, records.length());
        assertTrue(records.getJSONObject(0).getBoolean("success"));
        // The report body is JSON carrying the inserted SIM's ICCID.
        assertEquals("8990128000000000001", new JSONObject(report().body).getString("iccid"));
        assertEquals(DPMActionService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void notEligibleRetriesByAlarmWithTheRecordsThenReportsFailureAtTheMaximum() throws Exception {
        // These properties allow at most one retry, spaced 30 seconds apart.
        System.setProperty("vodafone_group_eligibility_max_retries", "1");
        System.setProperty("vodafone_group_eligibility_retry_interval_seconds", "30");
        WanRoute.setUp(true);
        standIns.server().setSetupAnswer(503, "<html>Not now</html>");
        // Captured before the run to bound the alarm time. It must fall between before + 30000 and
        // now + 30000 milliseconds.
        long before = System.currentTimeMillis();

        run(start());

        // After the first failure there is no report and no DPMActionService start; the outcome
        // waits for the retry.
        assertTrue(standIns.server().requests("/eligibility").isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 30000 && alarm.triggerAtTime <= System.currentTimeMillis() + 30000);
        // The alarm's PendingIntent holds the retry intent, and the test runs that intent
        // unchanged.
        Intent retry = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(standIns.server().url("/eligibility"),
                retry.getStringExtra(VodafoneGroupEligibilityService.ELIGIBILITY_RETURN_URL_INTENT_KEY));

        // The alarm fires; this time the HIPRI route does not come up.
        System.setProperty("hipri_connectivity_manager_num_polls", "1");
        WanRoute.setUp(false);
        run(retry);

        // Still only one setup request: the retry fails before reaching the server because the
        // route never came up.
        assertEquals(1, standIns.server().requests(LoopbackServer.SETUP_PATH).size());
        assertEquals("failure", report().headers.get("vodafonegroupeligibility"));
        JSONArray records = new JSONArray(report().headers.get("vodafonegroupeligibilityrecords"));
        // Records build up across attempts: the 503 answer first, then the route failure.
        assertEquals(2, records.length());
        assertEquals("Response indicates not eligible", records.getJSONObject(0).getString("reason"));
        assertEquals("Failed to setup HIPRI", records.getJSONObject(1).getString("reason"));
        assertEquals(DPMActionService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Once failure is reported, no further alarm remains.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
