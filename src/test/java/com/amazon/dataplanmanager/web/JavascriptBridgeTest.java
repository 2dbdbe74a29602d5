/*
 * Exercises the JavaScript bridges the main activity registers on its web view: DPMInterface on
 * the internal page, NativeApp under the 310410 SIM, and orderStatus once the portal page starts
 * under 311480. Each call goes through script(), which runs it off the main thread and then idles
 * the main looper. Results are read back from the shadowed web view, dialogs, notifications,
 * started intents, log and loopback server.
 */
package com.amazon.dataplanmanager.web;

import static com.amazon.dataplanmanager.activity.MainActivityTest.launch;
import static com.amazon.dataplanmanager.activity.MainActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.dataplanmanager.AppTestRunner;
import com.amazon.dataplanmanager.MobileRadio;
import com.amazon.dataplanmanager.R;
import com.amazon.dataplanmanager.StandIns;
import com.amazon.dataplanmanager.activity.DataPlanManagerMainActivity;
import com.amazon.dataplanmanager.activity.PopupWebviewActivity;
import com.amazon.dataplanmanager.service.DPMActionService;
import com.amazon.dataplanmanager.web.interfaces.ATTJavascriptInterface;
import com.amazon.dataplanmanager.web.interfaces.DPMInternalPageJavascriptInterface;
import com.amazon.dataplanmanager.web.interfaces.VerizonJavascriptInterface;

import device.Device;
import device.LoopbackServer;

import org.junit.Test;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(AppTestRunner.class)
public class JavascriptBridgeTest {
    /**
     * Every bridge name that assertBridges checks; at most one of them is expected to be
     * registered at a time.
     */
    private static final String[] BRIDGES = {"DPMInterface", "NativeApp", "orderStatus"};

    @Rule
    public final StandIns standIns = new StandIns();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Makes a call as the page's script does: on the web engine's bridge thread. */
    private static void script(Runnable call) throws InterruptedException {
        // Join before idling, so any work the call posted to the main looper is queued when the
        // looper runs.
        Thread bridge = new Thread(call, "JavaBridge");
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DataPlanManagerMainActivity mainPage() {
        Device.insertSim("45005", "8945005000000000001", "350000000000001");
        DataPlanManagerMainActivity activity = launch(null, true).get();
        // A clearHistory call on the web view is the signal taken here that the main page has
        // loaded.
        Device.await("main page shown", web(activity)::wasClearHistoryCalled);
        return activity;
    }

    private static DPMInternalPageJavascriptInterface dpm(Activity activity) {
        return (DPMInternalPageJavascriptInterface) web(activity).getJavascriptInterface("DPMInterface");
    }

    private void assertBridges(Activity activity, String expected) {
        for (String name : BRIDGES) {
            // Each name must be registered exactly when it equals expected, and a null expected
            // demands none; the name is the failure message.
            assertEquals(name, name.equals(expected), web(activity).getJavascriptInterface(name) != null);
        }
    }

    @Test
    public void dpmInterfaceLoadsAndPostsPages() throws Exception {
        DataPlanManagerMainActivity activity = mainPage();
        assertBridges(activity, "DPMInterface");
        DPMInternalPageJavascriptInterface page = dpm(activity);
        script(() -> page.getRequestToUrl(standIns.server().url(LoopbackServer.MAIN_PATH)));
        // The launch already made the first request to /main, so a second one shows the bridge's
        // call reached the server.
        Device.await("main page posted again", () -> standIns.server().requests(LoopbackServer.MAIN_PATH).size() == 2);
        Device.await("main page shown", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Kept so the next post can be shown to open a new loading dialog rather than reuse this
        // one.
        Dialog mainPageLoading = ShadowDialog.getLatestDialog();
        script(() -> page.postRequestToInternalUrl(standIns.server().url("/purchase"), "{\"plan\":1}"));
        assertNotSame(mainPageLoading, ShadowDialog.getLatestDialog());
        Device.await("purchase answer shown", () -> "OK".equals(web(activity).getLastLoadDataWithBaseURL().data));
        LoopbackServer.Request purchase = standIns.server().requests("/purchase").get(0);
        // The posted JSON arrives unchanged and typed as application/json; /purchase falls to the
        // server's default 200 "OK" answer.
        assertEquals("{\"plan\":1}", purchase.body);
        assertEquals("application/json", purchase.headers.get("content-type"));
        // With 204 and an empty page the server sends no body, and the web view is then given an
        // empty string as data.
        standIns.server().setSetupAnswer(204, "");
        script(() -> page.postRequestToInternalUrl(standIns.server().url(LoopbackServer.SETUP_PATH), "{}"));
        Device.await("no-content answer shown", () -> "".equals(web(activity).getLastLoadDataWithBaseURL().data));

        script(() -> page.postRequestToUrl("https://www.example.com/buy", "plan=1"));
        // postRequestToUrl leaves the post to the web view, whose log entry under AmazonWebView,
        // the first one there, shows the URL and body.
        assertEquals("postUrl https://www.example.com/buy body=plan=1",
                ShadowLog.getLogsForTag("AmazonWebView").get(0).msg);
        System.setProperty("dpm_domain_name_prod", "www.example");
        script(() -> page.getRequestToUrl("https://www.example.com/plans"));
        assertEquals("https://www.example.com/plans", web(activity).getLastLoadedUrl());
        assertBridges(activity, null);
    }

    @Test
    public void dpmInterfaceStartsTheActionPollAndThePopupAndCloses() throws Exception {
        DataPlanManagerMainActivity activity = mainPage();
        DPMInternalPageJavascriptInterface page = dpm(activity);
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // Posted with id 2 first so the next step can show that getNextAction cancels it.
        notifications.notify(2, new Notification.Builder(context).setSmallIcon(R.drawable.att_logo).build());
        script(page::getNextAction);
        assertNull(shadowOf(notifications).getNotification(2));
        // getNextAction also starts DPMActionService.
        assertEquals(DPMActionService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        script(() -> page.openPopupWebview("https://www.example.com/terms"));
        Intent popup = shadowOf(activity).getNextStartedActivity();
        // A popup opened from the page carries LaunchFrom "UNKNOWN".
        assertEquals("UNKNOWN", popup.getStringExtra("LaunchFrom"));
        // Wi-Fi is reported connected before the popup activity is built from the captured intent;
        // with it the popup loads the given URL.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        PopupWebviewActivity popupActivity = Robolectric.buildActivity(PopupWebviewActivity.class, popup).setup().get();
        assertEquals("https://www.example.com/terms", web(popupActivity).getLastLoadedUrl());

        // The MCC/MNC argument, not the inserted 45005 SIM, picks the icon: 310410 gives att_logo,
        // posted under id 1, and the main activity finishes.
        script(() -> page.closeWebViewAndPostNotification("310410", "Plan bought", "Enjoy your plan"));
        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals("Plan bought", shadowOf(posted).getContentTitle());
        assertEquals("Enjoy your plan", shadowOf(posted).getContentText());
        assertEquals(R.drawable.att_logo, posted.getSmallIcon().getResId());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = MobileRadio.class)
    public void carrierBridgesPowerCycleTheModem() throws Exception {
        // The MobileRadio shadow records in seenOff whether the mobile radio was switched off.
        MobileRadio radio = Shadow.extract(context.getSystemService(ConnectivityManager.class));
        Device.insertSim("310410", "89014100000000000001", "350000000000002");
        DataPlanManagerMainActivity att = launch(null, true).get();
        assertBridges(att, "NativeApp");
        ATTJavascriptInterface nativeApp = (ATTJavascriptInterface) web(att).getJavascriptInterface("NativeApp");
        script(nativeApp::closeWebview);
        assertTrue(radio.seenOff);
        // Power cycle: the radio was seen off and the radio_mobile_on setting ends at 1.
        assertEquals(1, Settings.Global.getInt(context.getContentResolver(), "radio_mobile_on"));
        assertTrue(att.isFinishing());

        // Reset so the second carrier's power cycle is seen on its own.
        radio.seenOff = false;
        Device.insertSim("311480", "89148000000000000001", "350000000000003");
        DataPlanManagerMainActivity verizon = launch(null, true).get();
        // Simulates the portal page starting; after it, orderStatus is the only bridge registered.
        web(verizon).getWebViewClient().onPageStarted(verizon.findViewById(R.id.dpmwebview),
                "https://quickaccess.verizonwireless.com/bbportal/oem/start.do", null);
        assertBridges(verizon, "orderStatus");
        VerizonJavascriptInterface orderStatus = (VerizonJavascriptInterface) web(verizon).getJavascriptInterface("orderStatus");
        script(orderStatus::onSuccess);
        assertTrue(radio.seenOff);
        assertEquals(1, Settings.Global.getInt(context.getContentResolver(), "radio_mobile_on"));
        // Unlike closeWebview, onSuccess power-cycles the radio but leaves the activity open.
        assertFalse(verizon.isFinishing());
    }
}
