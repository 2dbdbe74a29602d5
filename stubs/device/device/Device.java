/*
 * Stand-in for the device (Robolectric is the host): gives it what a real tablet would report,
 * through Robolectric's shadows, and waits for the app's work on the main looper.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public final class Device {
    private static final long TIMEOUT_MILLIS = 20000;

    private Device() {
    }

    /** A SIM of the given MCC/MNC, registered on a network of the same operator. */
    public static void insertSim(String mccMnc, String iccid, String imei) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator(mccMnc);
        shadowOf(telephony).setNetworkOperator(mccMnc);
        shadowOf(telephony).setSimSerialNumber(iccid);
        shadowOf(telephony).setDeviceId(imei);
    }

    /**
     * Runs the main looper until the condition holds, letting background work (the app's
     * AsyncTasks, the server stand-in) go on meanwhile. Fails after 20 seconds.
     */
    public static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the web view shows a page loaded as data, and returns that page. */
    public static String awaitPage(WebView webView) {
        final ShadowWebView shadow = shadowOf(webView);
        await("a page in the web view", () -> shadow.getLastLoadDataWithBaseURL() != null);
        return shadow.getLastLoadDataWithBaseURL().data;
    }
}
