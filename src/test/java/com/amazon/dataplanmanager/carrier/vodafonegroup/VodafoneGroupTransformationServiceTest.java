/*
 * Exercises the transformation service's outcomes against setup answers that carry error codes in
 * hidden form fields. answer builds that page. start builds an intent with the return URL, local
 * ICCID, MCC and MNC, and run handles it synchronously. alarmFor finds an alarm by the component
 * of its saved intent. assertAbout compares an alarm's trigger time with now plus an expected
 * delay, within five seconds. Each report reaches the server as a JSON array in the
 * transformationresult header of a /transformation request, and reportedRecords(n) reads the n-th
 * report.
 */
package com.amazon.dataplanmanager.carrier.vodafonegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import device.LoopbackServer;

import java.util.List;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(AppTestRunner.class)
@Config(shadows = WanRoute.class)
public class VodafoneGroupTransformationServiceTest {
    private static final String ICCID = "8949022000000000001";

    @Rule
    public final StandIns standIns = new StandIns();

    private final Application app = RuntimeEnvironment.getApplication();

    /** A setup answer carrying the sobe error codes as the Vodafone page does. */
    private void answer(int status, String major, String minor) {
        // String.format fills the major code into the first hidden input and the minor code into
        // the second. The message field is always "m".
        standIns.server().setSetupAnswer(status, String.format("<html><form>"
                + "<input type=\"hidden\" name=\"sobe-error-major\" value=\"%s\">"
                + "<input type=\"hidden\" name=\"sobe-error-minor\" value=\"%s\">"
                + "<input type=\"hidden\" name=\"sobe-message\" value=\"m\"></form></html>", major, minor));
    }

    private Intent start(String mcc, String mnc) {
        return new Intent(app, VodafoneGroupTransformationService.class)
                .putExtra("transformationReturlUrl", standIns.server().url("/transformation"))
                .putExtra("transformationLocalIccid", ICCID)
                .putExtra("transformationLocalMcc", mcc)
                .putExtra("transformationLocalMnc", mnc);
    }

    private static void run(Intent intent) {
        Robolectric.buildIntentService(VodafoneGroupTransformationService.class, intent).create().handleIntent();
    }

    /** The alarm that starts the given service, or null. */
    private ScheduledAlarm alarmFor(Class<?> service) {
        // Every scheduled alarm's saved intent must name a component, or getComponent() returns
        // null and the loop throws. The first match wins.
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
        for (ScheduledAlarm alarm : alarms) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
                return alarm;
            }
        }
        return null;
    }

    private static void assertAbout(long expectedFromNow, ScheduledAlarm alarm) {
        // The 5000 ms tolerance absorbs the time between scheduling and assertion. For example,
        // 960000 accepts any trigger from now + 955000 to now + 965000.
        assertEquals(System.currentTimeMillis() + expectedFromNow, alarm.triggerAtTime, 5000);
    }

    private JSONArray reportedRecords(int report) throws Exception {
        return new JSONArray(standIns.server().requests("/transformation").get(report).headers.get("transformationresult"));
    }

    @Test
    public void successWithAVodafoneDeSimIsReportedCachedAndPollsIn960Seconds() throws Exception {
        WanRoute.setUp(true);
        // Status 200 with major "000" and minor "0000" counts as a success.
        answer(200, "000", "0000");

        run(start("262", "02"));

        assertEquals("POST", standIns.server().requests(LoopbackServer.SETUP_PATH).get(0).method);
        JSONArray records = reportedRecords(0);
        assertEquals(1, records.length());
        assertEquals(200, records.getJSONObject(0).getInt("httpResponseCode"));
        assertEquals("0000", records.getJSONObject(0).getString("minorReturnCode"));
        VodafoneGroupTransformationCache cache = new VodafoneGroupTransformationCache(app);
        // The local SIM 262/02 is cached for later verification and matches as "26202".
        assertTrue(cache.shouldVerifyTransformation());
        assertTrue(cache.matchesTransformationLocalSimInformation(ICCID, "26202"));
        // The next action poll comes 960000 ms (16 minutes) later, and no retry of this service is
        // scheduled.
        assertAbout(960000, alarmFor(DPMActionService.class));
        assertNull(alarmFor(VodafoneGroupTransformationService.class));
    }

    @Test
    public void successWithAnotherLocalSimIsNotCached() throws Exception {
        WanRoute.setUp(true);
        answer(200, "000", "0000");

        run(start("234", "15"));

        // The same success with local SIM 234/15 leaves nothing to verify, but the 960-second poll
        // is still scheduled.
        assertFalse(new VodafoneGroupTransformationCache(app).shouldVerifyTransformation());
        assertAbout(960000, alarmFor(DPMActionService.class));
    }

    @Test
    public void retryAnswersRetryAfterTheirWaitWithRecordsAndSimCarriedUpToTheMaximum() throws Exception {
        System.setProperty("vodafone_group_transformation_max_number_of_attempts", "2");
        WanRoute.setUp(true);
        // Minor code 7914 schedules a retry instead of reporting.
        answer(200, "100", "7914");

        run(start("262", "02"));

        assertTrue(standIns.server().requests("/transformation").isEmpty());
        ScheduledAlarm retryAlarm = alarmFor(VodafoneGroupTransformationService.class);
        // The retry is due in 1800000 ms (30 minutes). The action poll is due in 1890000 ms, 90
        // seconds after the retry.
        assertAbout(1800000, retryAlarm);
        assertAbout(1890000, alarmFor(DPMActionService.class));
        // The retry intent carries the same SIM extras, so a later success could still cache them.
        Intent retry = shadowOf(retryAlarm.operation).getSavedIntent();
        assertEquals(ICCID, retry.getStringExtra("transformationLocalIccid"));
        assertEquals("262", retry.getStringExtra("transformationLocalMcc"));
        assertEquals("02", retry.getStringExtra("transformationLocalMnc"));

        // The second attempt, the last allowed, gets a non-final failure: the sequence ends.
        answer(200, "100", "7909");
        run(retry);

        // Both attempts arrive in one report, in attempt order.
        JSONArray records = reportedRecords(0);
        assertEquals(2, records.length());
        assertEquals("7914", records.getJSONObject(0).getString("minorReturnCode"));
        assertEquals("7909", records.getJSONObject(1).getString("minorReturnCode"));
        // Once the attempts run out, the action poll becomes immediate, and the cache stays unset
        // because no attempt succeeded.
        assertAbout(0, alarmFor(DPMActionService.class));
        assertFalse(new VodafoneGroupTransformationCache(app).shouldVerifyTransformation());
    }

    @Test
    public void aFinalFailureABadStatusOrNoRouteEndsAtOnce() throws Exception {
        WanRoute.setUp(true);
        // Each of the three runs must end at once with its own report: minor 7910, then a 503
        // status, then no route.
        answer(200, "100", "7910");
        run(start("262", "02"));
        answer(503, "100", "7909");
        run(start("262", "02"));
        System.setProperty("hipri_connectivity_manager_num_polls", "1");
        WanRoute.setUp(false);
        run(start("262", "02"));

        // Only two setup requests were made, because the third run never reached the server.
        assertEquals(2, standIns.server().requests(LoopbackServer.SETUP_PATH).size());
        assertEquals(503, reportedRecords(1).getJSONObject(0).getInt("httpResponseCode"));
        JSONArray noRoute = reportedRecords(2);
        // A run with no HTTP answer records -1 as its response code along with the HIPRI failure
        // message.
        assertEquals(-1, noRoute.getJSONObject(0).getInt("httpResponseCode"));
        assertEquals("Failed to setup HIPRI", noRoute.getJSONObject(0).getString("returnMessage"));
        assertNull(alarmFor(VodafoneGroupTransformationService.class));
        assertAbout(0, alarmFor(DPMActionService.class));
    }
}
