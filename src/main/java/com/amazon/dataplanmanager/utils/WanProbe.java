/*
 * Runs a one-time WAN check and a purchase notification on a single background thread that the
 * constructor builds. When the thread runs, it asks the detector for WAN connectivity, then checks
 * whether a purchase is available. If one is, it reads the SIM serial number and carrier and posts
 * a purchase available notification. Callers start the thread with probe() and can block on
 * waitForProbeToFinish().
 */
package com.amazon.dataplanmanager.utils;

import android.content.Context;
import android.util.Log;

import com.amazon.dataplanmanager.carrier.Carrier;
import com.amazon.dataplanmanager.carrier.PurchaseAvailableHelper;

/**
 * Probes the WAN connection on a background thread and raises a purchase available notification
 * when a purchase is available.
 */
public class WanProbe {
    private static final String TAG = "DataPlan.WanProbe";
    private Thread probeThread;
    private WanConnectivityDetector connectivityDetector;

    public WanProbe(final Context context) {
        connectivityDetector = new WanConnectivityDetector(context);
        probeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Probing wireless network");
                // The boolean result is not used; the call only runs the connectivity check,
                // including HIPRI routing, before the purchase check.
                connectivityDetector.hasWanConnectivity();

                PurchaseAvailableHelper paHelper = new PurchaseAvailableHelper(context);
                if(paHelper.attPurchaseAvailable()) {
                    DPMTelephonyManager telephonyManager = new DPMTelephonyManager(context);
                    String iccid = telephonyManager.getSimSerialNumber();
                    Carrier simCarrier = Carrier.getCarrierByMccMnc(telephonyManager.getRealSimOperator());

                    // Generate purchase available notification for the SIM's carrier
                    DPMNotificationHelper helper = new DPMNotificationHelper(context);
                    helper.createPurchaseAvailableNotification(simCarrier, iccid);
                }
            }
        });
    }

    public void probe() {
        // A Thread can be started only once, so a second call on the same WanProbe throws
        // IllegalThreadStateException.
        probeThread.start();
    }

    public void waitForProbeToFinish() throws InterruptedException {
        probeThread.join();
    }

    /**
     * Null is ignored and the current detector is kept. The thread reads this field when it runs,
     * so it must be set before probe().
     */
    public void setWanConnectivityDetector(WanConnectivityDetector connectivityDetector) {
        if(connectivityDetector != null) {
            this.connectivityDetector = connectivityDetector;
        }
    }

}
