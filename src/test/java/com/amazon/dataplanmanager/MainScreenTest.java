package com.amazon.dataplanmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

@RunWith(AppTestRunner.class)
public class MainScreenTest {
    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void launcherShowsTheServicePageBuiltForTheDevice() throws Exception {
        Device.insertSim("45005", "8945005000000000001", "350000000000001");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), DataPlanManagerMainActivity.class);

        DataPlanManagerMainActivity activity =
                Robolectric.buildActivity(DataPlanManagerMainActivity.class, launch).setup().get();
        String page = Device.awaitPage((WebView) activity.findViewById(R.id.dpmwebview));

        JSONObject device = new JSONObject(standIns.server().requests(LoopbackServer.MAIN_PATH).get(0).body);
        assertEquals("45005", device.getString("deviceMccMnc"));
        assertEquals("8945005000000000001", device.getString("iccid"));
        assertTrue(page, page.contains("Data plans for 45005"));
        assertTrue(page, page.contains("SIM 8945005000000000001"));
    }
}
