/*
 * Launches the main activity as the launcher does, on a device with an inserted SIM, subscriber id
 * and line number. It then checks both ends of the main-page exchange: the JSON device body the
 * server receives on its main path, and the HTML the web view then shows. Last, it scans the
 * payload log tag so that neither the ICCID nor the third insertSim value appears in any of its
 * messages.
 */
package com.amazon.dataplanmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.amazon.dataplanmanager.activity.DataPlanManagerMainActivity;
import device.Device;
import device.LoopbackServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class MainScreenTest {
    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void launcherShowsTheServicePageBuiltForTheDevice() throws Exception {
        Device.insertSim("45005", "8945005000000000001", "350000000000001");
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The IMSI and MDN come from the TelephonyManager shadow rather than from insertSim, and
        // the payload's imsi and mdn below must match these two values.
        shadowOf(telephony).setSubscriberId("450050000000001");
        shadowOf(telephony).setLine1Number("01000000001");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), DataPlanManagerMainActivity.class);

        DataPlanManagerMainActivity activity =
                Robolectric.buildActivity(DataPlanManagerMainActivity.class, launch).setup().get();
        WebView webView = activity.findViewById(R.id.dpmwebview);
        String page = Device.awaitPage(webView);

        // get(0) is the first request on the main path; awaitPage above has already waited for its
        // answer to be shown.
        JSONObject device = new JSONObject(standIns.server().requests(LoopbackServer.MAIN_PATH).get(0).body);
        assertEquals("45005", device.getString("deviceMccMnc"));
        assertEquals("8945005000000000001", device.getString("iccid"));
        assertEquals("450050000000001", device.getString("imsi"));
        assertEquals("01000000001", device.getString("mdn"));
        // For these keys only presence is checked, not values.
        for (String key : new String[] {"networkMccMnc", "imei", "lastConnectedApn", "dsn", "entryPoint", "locale",
                "version", "sdkVersion"}) {
            assertTrue(key, device.has(key));
        }
        // The answer is shown through loadDataWithBaseURL, so its mime type and encoding are read
        // from that last call.
        assertEquals("text/html", shadowOf(webView).getLastLoadDataWithBaseURL().mimeType);
        assertEquals("utf-8", shadowOf(webView).getLastLoadDataWithBaseURL().encoding);
        assertTrue(page, page.contains("Data plans for 45005"));
        assertTrue(page, page.contains("SIM 8945005000000000001"));
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("DataPlanManager.Payload")) {
            assertFalse(log.msg, log.msg.contains("350000000000001") || log.msg.contains("8945005000000000001"));
        }
    }
}
