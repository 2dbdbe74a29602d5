/*
 * Stand-in for the device's launcher (the README's start command). It starts the server
 * stand-in, points the settings at it, gives the host a SIM and a signed-in account, launches
 * DataPlanManagerMainActivity as the home screen does, and prints what the main screen shows.
 * The SIM is given by the system properties sim.mccmnc, sim.iccid and sim.imei (the pom passes
 * them on, 45005 and a test ICCID and IMEI by default).
 */
package device;

import android.content.Intent;
import android.webkit.WebView;

import com.amazon.dataplanmanager.AppTestRunner;
import com.amazon.dataplanmanager.R;
import com.amazon.dataplanmanager.activity.DataPlanManagerMainActivity;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

public class Launcher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(HomeScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The home screen, run on the device. */
    @RunWith(AppTestRunner.class)
    public static class HomeScreen {
        @Test
        public void tapDataPlanManager() throws Exception {
            try (LoopbackServer server = LoopbackServer.start()) {
                server.pointSettingsHere();
                if (System.getProperty(MAPAccountManager.ACCOUNT_PROPERTY) == null) {
                    System.setProperty(MAPAccountManager.ACCOUNT_PROPERTY, "customer@example.com");
                }
                Device.insertSim(System.getProperty("sim.mccmnc"), System.getProperty("sim.iccid"),
                        System.getProperty("sim.imei"));

                Intent launch = new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClass(RuntimeEnvironment.getApplication(), DataPlanManagerMainActivity.class);
                DataPlanManagerMainActivity activity =
                        Robolectric.buildActivity(DataPlanManagerMainActivity.class, launch).setup().get();

                WebView webView = (WebView) activity.findViewById(R.id.dpmwebview);
                ShadowWebView screen = Shadows.shadowOf(webView);
                Device.await("the main screen to show a page", () -> screen.getLastLoadDataWithBaseURL() != null
                        || screen.getLastLoadedUrl() != null || !ShadowLog.getLogsForTag("AmazonWebView").isEmpty());
                if (screen.getLastLoadDataWithBaseURL() != null) {
                    System.out.println("Main screen shows the page of " + screen.getLastLoadDataWithBaseURL().baseUrl + ":");
                    System.out.println(screen.getLastLoadDataWithBaseURL().data);
                } else if (screen.getLastLoadedUrl() != null) {
                    System.out.println("Main screen loads " + screen.getLastLoadedUrl());
                } else {
                    System.out.println("Main screen posts to the carrier: "
                            + ShadowLog.getLogsForTag("AmazonWebView").get(0).msg);
                }
            }
        }
    }
}
