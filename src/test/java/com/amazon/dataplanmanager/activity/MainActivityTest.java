/*
 * Exercises the main screen across entry points and device states. It covers carrier pages chosen
 * by the SIM's MCC/MNC, endpoint settings, failure pages without a connection, and the sign-in and
 * parental-password gates. It also covers OOBE results, lock-screen stops, the forced-WAN wait,
 * back-key handling and loading-dialog timers. Each test starts from StandIns, which runs a local
 * server, points the settings at it and signs the device in; a test wanting another state changes
 * a system property or a shadow before launching. launch builds the activity the way the home
 * screen starts it, and web, page and dpm reach its web view, its awaited page and its
 * "DPMInterface" object.
 */
package com.amazon.dataplanmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.dataplanmanager.AppTestRunner;
import com.amazon.dataplanmanager.R;
import com.amazon.dataplanmanager.StandIns;
import com.amazon.dataplanmanager.carrier.vodafonegroup.VodafoneGroupPostTransformationService;
import com.amazon.dataplanmanager.utils.DPMActivityMonitor;
import com.amazon.dataplanmanager.utils.Endpoints;
import com.amazon.dataplanmanager.web.interfaces.DPMInternalPageJavascriptInterface;
import com.amazon.policy.Policy;

import device.Device;
import device.LoopbackServer;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;

@RunWith(AppTestRunner.class)
public class MainActivityTest {
    private static final String FORCED_WAN = "ENTRY_POINT_FORCED_WAN_BY_TURNING_OFF_WIFI_VALUE";

    @Rule
    public final StandIns standIns = new StandIns();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Launches the main screen as the home screen does; with callbacks, the web view reports its
     * page loads as a device's does.
     */
    public static ActivityController<DataPlanManagerMainActivity> launch(String entryPoint, boolean callbacks) {
        // With a null entryPoint no LaunchFrom extra is added at all.
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setClass(RuntimeEnvironment.getApplication(), DataPlanManagerMainActivity.class);
        if (entryPoint != null) {
            intent.putExtra("LaunchFrom", entryPoint);
        }
        ActivityController<DataPlanManagerMainActivity> controller =
                Robolectric.buildActivity(DataPlanManagerMainActivity.class, intent).create();
        // The web view exists only after create, so the page-load callbacks can be switched on no
        // earlier. Doing it before start covers every load the later lifecycle steps begin.
        if (callbacks) {
            web(controller.get()).performSuccessfulPageLoadClientCallbacks();
        }
        // The remaining lifecycle steps run in the order a device runs them.
        return controller.start().postCreate(null).resume().visible();
    }

    public static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.dpmwebview));
    }

    private static String page(Activity activity) {
        return Device.awaitPage((WebView) activity.findViewById(R.id.dpmwebview));
    }

    private static void insertSim() {
        Device.insertSim("45005", "8945005000000000001", "350000000000001");
    }

    /**
     * Returns the object registered on the web view as DPMInterface, so tests can call it directly
     * instead of through page script.
     */
    private static DPMInternalPageJavascriptInterface dpm(Activity activity) {
        return (DPMInternalPageJavascriptInterface) web(activity).getJavascriptInterface("DPMInterface");
    }

    @Test
    public void carrierPageFollowsTheSimMccMnc() {
        // insertSim takes the MCC/MNC, ICCID and IMEI, as this carrier URL shows. SIM 310410
        // expects a carrier URL built from that ICCID and IMEI with version 2.2, plus a NativeApp
        // interface.
        Device.insertSim("310410", "89014100000000000001", "350000000000002");
        DataPlanManagerMainActivity activity = launch(null, true).get();
        assertEquals("https://buyasession.att.com/sbd/unauth/InitiateSBD.action?ICCID=89014100000000000001"
                + "&IMEI=350000000000002&version=2.2", web(activity).getLastLoadedUrl());
        assertNotNull(web(activity).getJavascriptInterface("NativeApp"));
        Device.insertSim("311480", "89148000000000000001", "350000000000003");
        // The 311480 carrier page is opened by POST, so it is checked through the first
        // AmazonWebView log line. That line carries the URL and a form body with mdn, oem, iccid
        // and imei.
        launch(null, false);
        assertEquals("postUrl https://quickaccess.verizonwireless.com/bbportal/oem/start.do "
                + "body=mdn=0000000000&oem=KIND&iccid=89148000000000000001&imei=350000000000003",
                ShadowLog.getLogsForTag("AmazonWebView").get(0).msg);
        Device.insertSim("23415", "8944150000000000001", "350000000000004");
        // SIMs 23415 and 26202 load fixed carrier URLs. An OOBE launch with 26202 gets the
        // server's page instead, and so does SIM 90128 on a plain launch.
        assertEquals("http://www.vodafone.co.uk/myvodafone", web(launch(null, false).get()).getLastLoadedUrl());
        Device.insertSim("26202", "8949020000000000001", "350000000000005");
        assertEquals("http://center.vodafone.de", web(launch(null, false).get()).getLastLoadedUrl());
        assertTrue(page(launch("OOBE", false).get()).contains("Data plans for 26202"));
        Device.insertSim("90128", "8990128000000000001", "350000000000006");
        assertTrue(page(launch(null, false).get()).contains("Data plans for 90128"));
    }

    @Test
    public void failedPostShowsTheLocalFailurePage() {
        insertSim();
        // The test expects nothing to answer on localhost port 1, so the POST fails. The local
        // failure page is then loaded with the URL it tried as its base URL.
        System.setProperty("dpm_domain_name_prod", "localhost:1");
        DataPlanManagerMainActivity activity = launch(null, false).get();
        assertTrue(page(activity).contains("Unable to connect"));
        assertEquals("https://localhost:1/main", web(activity).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void endpointFollowsRealmAndMccMncSettings() {
        // Both per-country keys are cleared so only the settings this test sets decide; keys run
        // dpm_domain_name_prod, then with _mcc, then with _mcc_mnc appended.
        System.clearProperty("dpm_domain_name_prod_234");
        System.clearProperty("dpm_domain_name_prod_901_28");
        Device.insertSim("23415", "8944150000000000001", "350000000000004");
        // SIM 23415 gets the EU endpoint until dpm_domain_name_prod_234_15 names its own host.
        assertEquals("https://endpoint-eu.example/main", new Endpoints(context).mainUrl());
        System.setProperty("dpm_domain_name_prod_234_15", "uk.example");
        assertEquals("https://uk.example/main", new Endpoints(context).mainUrl());
        Device.insertSim("90128", "8990128000000000001", "350000000000006");
        // With a blank network operator, SIM 90128 still resolves to the EU endpoint. A four-digit
        // MCC/MNC, 9012, resolves instead to the local server's main URL.
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkOperator("");
        assertEquals("https://endpoint-eu.example/main", new Endpoints(context).mainUrl());
        Device.insertSim("9012", "8990128000000000001", "350000000000006");
        assertEquals(standIns.server().url("/main"), new Endpoints(context).mainUrl());
    }

    @Test
    public void noConnectionOrAirplaneModeShowsTheFailurePageAndNoWifi() {
        insertSim();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // The active mobile network info is kept so the second half of the test can put it back.
        NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DataPlanManagerMainActivity activity = launch(null, false).get();
        String page = page(activity);
        // The failure page is local HTML with its own style block, heading and advice to join
        // Wi-Fi. The dialog's negative button then finishes the activity.
        assertTrue(page, page.contains("<style>body {") && page.contains("<h1>Unable to connect</h1>")
                && page.contains("Data plans can only be shown") && page.contains("Connect to a Wi-Fi network"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        Device.await("finish", activity::isFinishing);

        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        // Airplane mode still yields the failure page even with the network back, and neither
        // launch sends any request to the server.
        ShadowSettings.setAirplaneMode(true);
        assertTrue(page(launch(null, false).get()).contains("Unable to connect"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(standIns.server().requests().isEmpty());
    }

    @Test
    public void notSignedInShowsNoAccountDialog() {
        insertSim();
        // Clearing map.account leaves the device signed out: the view loads blank.jsp and shows a
        // dialog, and dismissing that dialog finishes the activity.
        System.clearProperty("map.account");
        DataPlanManagerMainActivity activity = launch(null, true).get();
        assertEquals("file:///android_asset/blank.jsp", web(activity).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        Device.await("finish", activity::isFinishing);
    }

    @Test
    public void parentalPasswordScreenCancelledFinishes() {
        insertSim();
        // This policy property turns on the purchase password, so launch first starts
        // Policy.ACTION_DEVICE_ADMIN for a result. RESULT_OK keeps the activity, and
        // RESULT_CANCELED finishes it.
        System.setProperty("amazon.policy.POLICY_PURCHASE.PASSWORD_PROTECT", "true");
        DataPlanManagerMainActivity activity = launch(null, false).get();
        ShadowActivity.IntentForResult password = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Policy.ACTION_DEVICE_ADMIN, password.intent.getAction());
        shadowOf(activity).receiveResult(password.intent, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(password.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oobeIsFullscreenOffersTheOobeWifiScreenAndReturnsThePageResult() {
        insertSim();
        DataPlanManagerMainActivity activity = launch("OOBE", false).get();
        // An OOBE launch sets FLAG_FULLSCREEN on the window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // no-Wi-Fi dialog exists. The second idle lets the positive click start the OOBE NO_WIFI
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog noWifi = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(noWifi.isShowing());
        noWifi.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent wifiScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.amazon.kindle.otter.oobe.NO_WIFI", wifiScreen.getAction());
        assertEquals("NO_WIFI", wifiScreen.getStringExtra("ReasonForLaunch"));

        // closeWebview ends with RESULT_OK and no result intent. backFromDPM inside OOBE also
        // returns RESULT_OK, but with Backward set true; outside OOBE it returns RESULT_CANCELED
        // and finishes.
        dpm(activity).closeWebview();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        activity = launch("OOBE", false).get();
        dpm(activity).backFromDPM();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("Backward", false));
        activity = launch(null, false).get();
        dpm(activity).backFromDPM();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockScreenStopRestoresThePreviousEntryOnStartAndMonitorFollows() {
        insertSim();
        ActivityController<DataPlanManagerMainActivity> controller = launch("SETTINGS", false);
        // page waits for the first main post, so the single request counted at the end shows that
        // the restart posts nothing new.
        page(controller.get());
        DPMActivityMonitor monitor = new DPMActivityMonitor(context);
        assertTrue(monitor.isDpmMainActivityActive());
        PowerManager power = context.getSystemService(PowerManager.class);
        // The test expects a non-interactive screen at stop to be taken as the lock screen.
        // LaunchFrom becomes LOCK_SCREEN with SETTINGS kept in PreviousLaunchFrom, and the restart
        // puts SETTINGS back.
        shadowOf(power).setIsInteractive(false);
        controller.pause().stop();
        assertFalse(monitor.isDpmMainActivityActive());
        assertEquals("LOCK_SCREEN", controller.get().getIntent().getStringExtra("LaunchFrom"));
        assertEquals("SETTINGS", controller.get().getIntent().getStringExtra("PreviousLaunchFrom"));
        shadowOf(power).setIsInteractive(true);
        controller.restart().resume();
        assertTrue(monitor.isDpmMainActivityActive());
        assertEquals("SETTINGS", controller.get().getIntent().getStringExtra("LaunchFrom"));
        assertEquals(1, standIns.server().requests(LoopbackServer.MAIN_PATH).size());
    }

    @Test
    public void forcedWanWaitsForDataOrTimeoutThenReenablesWifiOnStop() {
        insertSim();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        WifiManager wifi = context.getSystemService(WifiManager.class);
        // Wi-Fi off and no active network make the forced-WAN launch wait: nothing is loaded yet
        // and a dialog shows.
        wifi.setWifiEnabled(false);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<DataPlanManagerMainActivity> controller = launch(FORCED_WAN, false);
        assertNull(web(controller.get()).getLastLoadDataWithBaseURL());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        // The data-connected event on the telephony listener ends the wait. Idling 4 more seconds
        // then shows that nothing posts the main page a second time.
        shadowOf(context.getSystemService(TelephonyManager.class)).getListener()
                .onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
        page(controller.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, standIns.server().requests(LoopbackServer.MAIN_PATH).size());

        // Stopping turns Wi-Fi back on and schedules the post-transformation service at least 5000
        // ms after the stop time taken here.
        long stopTime = System.currentTimeMillis();
        controller.pause().stop();
        assertTrue(wifi.isWifiEnabled());
        ShadowAlarmManager.ScheduledAlarm reprobe = shadowOf(context.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm();
        assertEquals(VodafoneGroupPostTransformationService.class.getName(),
                shadowOf(reprobe.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(reprobe.triggerAtTime >= stopTime + 5000);

        // This time no data-connected event is sent; 4 seconds of main-looper time alone must
        // still bring the page up.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller = launch(FORCED_WAN, false);
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(page(controller.get()).contains("Data plans for 45005"));
    }

    @Test
    public void backWalksTheWebHistoryThenExits() {
        insertSim();
        DataPlanManagerMainActivity activity = launch(null, true).get();
        ShadowWebView web = web(activity);
        // The test treats clearHistory as the sign the main page is shown, so the history pushes
        // come after it.
        Device.await("main page shown", web::wasClearHistoryCalled);
        web.pushEntryToHistory(standIns.server().url("/main"));
        web.pushEntryToHistory(standIns.server().url("/plans"));
        // With /plans above /main in history, back posts the main page again instead of going
        // back, raising main-path requests to 2.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        Device.await("main page posted again", () -> standIns.server().requests(LoopbackServer.MAIN_PATH).size() == 2);
        Device.await("main page shown", () -> !ShadowDialog.getLatestDialog().isShowing());
        // On these outside pages the first back calls goBack once; the next back finishes the
        // activity.
        web.pushEntryToHistory("https://www.example.com/a");
        web.pushEntryToHistory("https://www.example.com/b");
        activity.dispatchKeyEvent(back);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingDialogAndPageTimersFollowThePageLoads() {
        insertSim();
        DataPlanManagerMainActivity activity = launch(null, true).get();
        Device.await("main page shown", web(activity)::wasClearHistoryCalled);
        WebView view = activity.findViewById(R.id.dpmwebview);
        WebViewClient engine = web(activity).getWebViewClient();
        // blank.jsp starts no loading dialog. An outside URL shows a ProgressDialog, and an error
        // on that URL hides it again.
        engine.onPageStarted(view, "file:///android_asset/blank.jsp", null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        engine.onPageStarted(view, "https://www.example.com/", null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        engine.onReceivedError(view, -2, "host lookup", "https://www.example.com/");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // By now the Metrics log must hold the startup timer, a main-URL success and an other-URL
        // failure.
        String metrics = ShadowLog.getLogsForTag("Metrics").toString();
        assertTrue(metrics, metrics.contains("AppStartup [timer=") && metrics.contains("timerSuccess="));
        assertTrue(metrics, metrics.contains("MainURLTimerSuccess=") && metrics.contains("OtherURLTimerFailure="));
    }
}
