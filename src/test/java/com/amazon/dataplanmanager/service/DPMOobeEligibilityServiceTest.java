/*
 * Runs DPMOobeEligibilityService as OOBE starts it and reads back the one eligibility broadcast it
 * sends. It is expected to report eligible only when the main page from the loopback server
 * contains the token, and not eligible when the page lacks it or the request fails. The request
 * body names OOBE as the entry point.
 */
package com.amazon.dataplanmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.amazon.dataplanmanager.AppTestRunner;
import com.amazon.dataplanmanager.StandIns;
import device.LoopbackServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class DPMOobeEligibilityServiceTest {
    @Rule
    public final StandIns standIns = new StandIns();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the service as OOBE starts it and returns the eligibility it broadcast. */
    private boolean eligibility() {
        Intent oobe = new Intent(app, DPMOobeEligibilityService.class).putExtra("LaunchFrom", "OOBE");
        Robolectric.buildIntentService(DPMOobeEligibilityService.class, oobe).create().handleIntent();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        Intent broadcast = broadcasts.get(0);
        // Clearing the broadcasts lets a second call in the same test count only its own.
        shadowOf(app).clearBroadcastIntents();
        assertEquals("com.amazon.dataplanmanager.eligibilityBroadcast", broadcast.getAction());
        assertTrue(broadcast.hasCategory(Intent.CATEGORY_DEFAULT));
        return (Boolean) broadcast.getExtras().get("ELIGIBILITY");
    }

    @Test
    public void broadcastsEligibleWhenTheMainPageHoldsTheToken() throws Exception {
        // The token here sits inside an HTML comment in the page.
        standIns.server().setMainPageExtra("<!-- SHOW3157930315DPM -->");
        assertTrue(eligibility());
        JSONObject device = new JSONObject(standIns.server().requests(LoopbackServer.MAIN_PATH).get(0).body);
        assertEquals("OOBE", device.getString("entryPoint"));
    }

    @Test
    public void broadcastsNotEligibleWithoutTheTokenOrWhenTheRequestFails() {
        assertFalse(eligibility());

        // The token is present but the request to localhost:1 fails, so false here comes from the
        // failure, not the page.
        standIns.server().setMainPageExtra("SHOW3157930315DPM");
        System.setProperty("dpm_domain_name_prod", "localhost:1");
        assertFalse(eligibility());
    }
}
