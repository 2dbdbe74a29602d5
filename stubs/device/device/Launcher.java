/*
 * Stand-in for the device's launcher (the README's start command). It starts the server
 * stand-in, points the settings at it, gives the host a SIM and a signed-in account, launches
 * DataPlanManagerMainActivity as the home screen does, and prints what the main screen shows.
 * The SIM can be chosen with -Dsim.mccmnc (45005 by default), -Dsim.iccid and -Dsim.imei.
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
                Device.insertSim(System.getProperty("sim.mccmnc", "45005"),
                        System.getProperty("sim.iccid", "8945005000000000001"),
                        System.getProperty("sim.imei", "350000000000001"));

                Intent launch = new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClass(RuntimeEnvironment.getApplication(), DataPlanManagerMainActivity.class);
                DataPlanManagerMainActivity activity =
                        Robolectric.buildActivity(DataPlanManagerMainActivity.class, launch).setup().get();

                String page = Device.awaitPage((WebView) activity.findViewById(R.id.dpmwebview));
                System.out.println("Main screen shows the page of " + server.url(LoopbackServer.MAIN_PATH) + ":");
                System.out.println(page);
            }
        }
    }
}
