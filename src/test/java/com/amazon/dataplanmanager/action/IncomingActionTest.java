/*
 * Drives each getNextAction answer end to end: the StandIns server queues one action, a poll makes
 * the app fetch it, and each test then waits on an outside effect. That effect may be an alarm in
 * the AlarmManager shadow, a report request to the server, a log line, a started service or a
 * posted notification. Waits go through Device.await because these effects may not be ready when
 * the poll returns. WanRoute shadows ConnectivityManager for every test here, but only the WAN
 * check turns its route on.
 */
package com.amazon.dataplanmanager.action;

import static com.amazon.dataplanmanager.service.DPMActionServiceTest.assertDueIn;
import static com.amazon.dataplanmanager.service.DPMActionServiceTest.poll;
import static com.amazon.dataplanmanager.service.DPMActionServiceTest.retryCountOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.amazon.dataplanmanager.AppTestRunner;
import com.amazon.dataplanmanager.R;
import com.amazon.dataplanmanager.StandIns;
import com.amazon.dataplanmanager.WanRoute;
import com.amazon.dataplanmanager.carrier.vodafonegroup.VodafoneGroupEligibilityService;
import com.amazon.dataplanmanager.carrier.vodafonegroup.VodafoneGroupTransformationService;
import com.amazon.dataplanmanager.service.DPMActionService;
import device.Device;
import device.LoopbackServer;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** Each action as the data-plan service's answer to the getNextAction poll. */
@RunWith(AppTestRunner.class)
@Config(shadows = WanRoute.class)
public class IncomingActionTest {
    /**
     * Log tags of the action processor and the alarm manager; awaitLogs matches message prefixes
     * under them.
     */
    private static final String PROCESSOR = "DataPlanManager.IncomingActionProcessor";
    private static final String ALARM_MANAGER = "DataPlanManager.GetNextActionAlarmManager";

    @Rule
    public final StandIns standIns = new StandIns();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Queues the action for the next getNextAction answer, then polls with 0 and an empty callback
     * so the app fetches it.
     */
    private void answer(String action) {
        standIns.server().queueAction(action);
        poll(0, () -> { });
    }

    /**
     * Returns the first request on that path, so a test that reports twice must use a different
     * path for each report.
     */
    private LoopbackServer.Request awaitReport(String path) {
        Device.await("a report to " + path, () -> !standIns.server().requests(path).isEmpty());
        return standIns.server().requests(path).get(0);
    }

    /**
     * Counts every log on the tag since the test began whose message starts with text, and waits
     * for an exact count; a second matching event therefore needs a count of 2, not 1.
     */
    private void awaitLogs(String tag, String text, int count) {
        Device.await(text, () -> ShadowLog.getLogsForTag(tag).stream()
                .filter(log -> log.msg.startsWith(text)).count() == count);
    }

    /**
     * peekNextStartedService only looks, so the wait leaves the intent for getNextStartedService
     * to take; taking it lets a later call see the next started service.
     */
    private Intent awaitStartedService(Class<?> service) {
        Device.await(service.getSimpleName() + " to start", () -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void anUnknownFunctionIsANoOpThatCancelsTheRetry() {
        // selfDestruct is not a known function; the test passes once no alarm is left scheduled.
        answer("{\"function\":\"selfDestruct\"}");
        Device.await("the retry to be cancelled", () -> alarms.peekNextScheduledAlarm() == null);
    }

    @Test
    public void pollOnceArmsTheNextPollItsWaitAheadOrTheDefaultWhenNotANumber() {
        // "30" seconds becomes an alarm 30 × 1000 = 30000 ms ahead, with retry count 0.
        answer("{\"function\":\"pollOnce\",\"waitTimeInSeconds\":\"30\"}");
        awaitLogs(ALARM_MANAGER, "Set up alarm for retry 0", 1);
        assertEquals(0, retryCountOf(alarms.peekNextScheduledAlarm()));
        assertDueIn(30000, alarms.peekNextScheduledAlarm());

        // A wait that isn't a number falls back to 10000 ms; the log count is now 2 because the
        // first call's log is still kept.
        answer("{\"function\":\"pollOnce\",\"waitTimeInSeconds\":\"soon\"}");
        awaitLogs(ALARM_MANAGER, "Set up alarm for retry 0", 2);
        assertEquals(0, retryCountOf(alarms.peekNextScheduledAlarm()));
        assertDueIn(10000, alarms.peekNextScheduledAlarm());
    }

    @Test
    public void notifyPostsTheNotificationReportsItAndPollsAgain() {
        // notificationName comes back as the notificationid header of the report sent to
        // returnUrl. The carrier field picks the small icon, checked below as that carrier's logo
        // drawable, and the notification is looked up under id 1.
        answer("{\"function\":\"notify\",\"title\":\"Plan ending\",\"message\":\"1 day left\","
                + "\"carrier\":\"Verizon\",\"returnUrl\":\"" + standIns.server().url("/notified")
                + "\",\"notificationName\":\"ending-1\"}");

        assertEquals("ending-1", awaitReport("/notified").headers.get("notificationid"));
        // A fresh start of DPMActionService is how the test sees the app poll again after notify.
        awaitStartedService(DPMActionService.class);
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("Plan ending", shadowOf(posted).getContentTitle());
        assertEquals(R.drawable.verizon_logo, posted.getSmallIcon().getResId());
    }

    @Test
    public void notifyWithABlankTitlePostsNothingButStillReports() {
        // A title of a single space counts as blank: nothing is posted, but the report still goes
        // out.
        answer("{\"function\":\"notify\",\"title\":\" \",\"message\":\"m\",\"carrier\":\"Verizon\","
                + "\"returnUrl\":\"" + standIns.server().url("/notified") + "\",\"notificationName\":\"n\"}");

        awaitReport("/notified");
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void verifyWanConnectivityReportsSuccessOrFailure() {
        // With the route up, requestRouteToHost answers true for HIPRI and the HIPRI network info
        // reads as connected.
        WanRoute.setUp(true);
        // The check file first holds the content the test expects to read as success; the HTML
        // page set later must read as failure.
        standIns.server().setCheckFile("81ce4465-7167-4dcb-835b-dcc9e44c112a");
        answer("{\"function\":\"verifyWanConnectivity\",\"returnUrl\":\"" + standIns.server().url("/wan") + "\"}");
        assertEquals("success", awaitReport("/wan").headers.get("connectivityresult"));

        standIns.server().setCheckFile("<html>Sign in to the hotspot</html>");
        // A second return path keeps awaitReport from handing back the first report.
        answer("{\"function\":\"verifyWanConnectivity\",\"returnUrl\":\"" + standIns.server().url("/wan2") + "\"}");
        assertEquals("failure", awaitReport("/wan2").headers.get("connectivityresult"));
    }

    @Test
    public void vodafoneActionsStartTheirServicesWithTheirArguments() {
        // The return URL, and for the transform also the local SIM's ICCID, MCC and MNC, arrive as
        // string extras under each service's own intent keys.
        answer("{\"function\":\"vodafoneGroupSimEligibility\",\"returnUrl\":\"https://r/eligible\"}");
        Intent eligibility = awaitStartedService(VodafoneGroupEligibilityService.class);
        assertEquals("https://r/eligible",
                eligibility.getStringExtra(VodafoneGroupEligibilityService.ELIGIBILITY_RETURN_URL_INTENT_KEY));

        answer("{\"function\":\"vodafoneGroupSimTransform\",\"returnUrl\":\"https://r/t\","
                + "\"localSimIccid\":\"8944\",\"localSimMcc\":\"234\",\"localSimMnc\":\"15\"}");
        Intent transform = awaitStartedService(VodafoneGroupTransformationService.class);
        assertEquals("https://r/t",
                transform.getStringExtra(VodafoneGroupTransformationService.TRANSFORMATION_RETURN_URL_INTENT_KEY));
        assertEquals("8944",
                transform.getStringExtra(VodafoneGroupTransformationService.TRANSFORMATION_LOCAL_ICCID_INTENT_KEY));
        assertEquals("234", transform.getStringExtra(VodafoneGroupTransformationService.TRANSFORMATION_LOCAL_MCC_INTENT_KEY));
        assertEquals("15", transform.getStringExtra(VodafoneGroupTransformationService.TRANSFORMATION_LOCAL_MNC_INTENT_KEY));
    }

    @Test
    public void malformedJsonAndAMissingArgumentAreSkipped() {
        // The first answer lacks its closing brace and the second lacks waitTimeInSeconds. Both
        // are still logged as received, yet the alarm left carries retry count 1, not the 0 a
        // valid pollOnce sets.
        answer("{\"function\":\"noOp\"");
        answer("{\"function\":\"pollOnce\"}");
        awaitLogs(PROCESSOR, "Received action", 2);
        assertEquals(1, retryCountOf(alarms.peekNextScheduledAlarm()));
    }

    @Test
    public void anActionArrivingWhileAnotherRunsIsSkipped() throws Exception {
        // Port 0 binds any free port; the socket never accepts, so the notify report sent to it
        // gets no answer while the try block runs, keeping the first action busy.
        try (ServerSocket silent = new ServerSocket(0)) {
            standIns.server().queueAction("{\"function\":\"notify\",\"title\":\"t\",\"message\":\"m\","
                    + "\"carrier\":\"AT&T\",\"returnUrl\":\"http://localhost:" + silent.getLocalPort()
                    + "/\",\"notificationName\":\"n\"}");
            standIns.server().queueAction("{\"function\":\"noOp\"}");
            // Start ids 1 and 2 give two polls: the first takes notify and waits on its report,
            // while the second takes noOp as notify still runs.
            ServiceController<DPMActionService> service = Robolectric.buildService(DPMActionService.class)
                    .create().startCommand(0, 1).startCommand(0, 2);
            Device.await("both answers", () -> shadowOf(service.get()).isStoppedBySelf());

            // The second action is skipped with this log and leaves a retry alarm with count 1.
            awaitLogs(PROCESSOR, "Already processing another action", 1);
            assertEquals(1, retryCountOf(alarms.peekNextScheduledAlarm()));
        }
        // Only after the socket closes does the pending report fail and log "Could not report".
        awaitLogs(PROCESSOR, "Could not report", 1);
    }
}
