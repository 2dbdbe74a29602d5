/*
 * Reacts to ATT data-call events by switching the preferred APN between "lwaactivate" and
 * "broadband" on known reject codes, and by powering off the modem once lwaactivate connects.
 * handleAtt takes the current APN from the intent's "apn" extra or from ApnManager. It takes the
 * status code from a DATA_CALL_DENIED intent's "status" extra and otherwise uses PDP_ACCEPT. Each
 * rejection is recorded in ApnManager before checking whether the other APN was already rejected;
 * if it was, the switch is skipped, which stops the two APNs from alternating endlessly. The
 * setters replace the collaborators built in the constructor.
 */
package com.amazon.dataplanmanager.utils.telephony.waneventhandler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.dataplanmanager.carrier.CarrierConstants;
import com.amazon.dataplanmanager.utils.DPMActivityMonitor;
import com.amazon.dataplanmanager.utils.telephony.ApnManager;
import com.amazon.dataplanmanager.utils.ModemPowerCycleHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * ATT-specific WAN event handler. Switches APN on rejection and turns the
 * modem off once the LWAACTIVATE APN is accepted.
 */
public class AttWanEventHandler {
    private static final String TAG = "DataPlanManager.AttWanEventHandler";
    /**
     * Status that means no denial; getStatusCode returns it for any intent that is not
     * DATA_CALL_DENIED, and for a denial without a "status" extra.
     */
    private static final int PDP_ACCEPT = 0;
    static final String ACTION_ANY_DATA_CONNECTION_STATE_CHANGED = "android.intent.action.ANY_DATA_STATE";
    static final String DATA_CALL_DENIED = "amazon.intent.action.DATA_CALL_DENIED";

    private Context mContext;

    private ApnManager apnManager;
    private ModemPowerCycleHelper modemPowerCycleHelper;
    private DPMActivityMonitor dpmActivityMonitor;


    public AttWanEventHandler(Context mContext) {
        this.mContext = mContext;
        this.apnManager = new ApnManager(mContext);
        this.modemPowerCycleHelper = new ModemPowerCycleHelper(mContext);
        this.dpmActivityMonitor = new DPMActivityMonitor(mContext);
    }

    /**
     * Handles a DATA_CALL_DENIED or ANY_DATA_STATE intent.
     */
    void handleAtt(Intent intent) {
        final String currentApn = getCurrentApn(intent);
        final int statusCode = getStatusCode(intent);

        // The literal sits on the left so a null APN (blank extra and null from ApnManager) falls
        // to the unknown-apn branch instead of throwing.
        if ("lwaactivate".equals(currentApn)) {
            if (CarrierConstants.KNOWN_LWAACTIVATE_REJECT_CODES.contains(statusCode)) {
                // Recording comes before the check so that a later broadband rejection finds
                // lwaactivate already marked, and stops there rather than switching back.
                apnManager.recordApnRejected(currentApn);
                if (!apnManager.apnPreviouslyRejected("broadband")) {
                    // An LWAACTIVATE rejection occurred and BROADBAND APN not
                    // previously rejected. Try BROADBAND now.
                    apnManager.setPreferredApn("broadband");
                    Log.d(TAG, "Setting APN to broadband.");
                } else {
                    Log.wtf(TAG, String.format(
                            "APN bouncing, not switching APN. Current APN is %s", currentApn));
                }
            } else if (statusCode == PDP_ACCEPT && !dpmActivityMonitor.isDpmMainActivityActive()) {
                // When the LWAACTIVATE APN succeeds, we should turn the modem off.
                Log.d(TAG, "Turning off the wan modem.");
                // The activity check keeps the modem on while the main activity is active, even
                // after lwaactivate is accepted.
                modemPowerCycleHelper.powerOff();
            } else {
                // Reached for a status that is neither a known reject code nor PDP_ACCEPT, or for
                // an acceptance while the main activity is active.
                Log.d(TAG, "No-op on LWAACTIVATE.");
            }
        } else if ("broadband".equals(currentApn)) {
            // Unlike lwaactivate, broadband has no acceptance case, so a successful broadband
            // connection leaves the modem powered on.
            if (CarrierConstants.KNOWN_BROADBAND_REJECT_CODES.contains(statusCode)) {
                apnManager.recordApnRejected(currentApn);
                if (!apnManager.apnPreviouslyRejected("lwaactivate")) {
                    // A BROADBAND rejection occurred and LWAACTIVATE APN not
                    // previously rejected. Try LWAACTIVATE now.
                    apnManager.setPreferredApn("lwaactivate");
                    Log.d(TAG, "Setting APN to lwaactivate");
                } else {
                    Log.wtf(TAG, String.format(
                            "APN bouncing, not switching APN. Current APN is %s", currentApn));
                }
            } else {
                Log.d(TAG, "No-op on BROADBAND.");
            }
        } else {
            // Any APN other than the two exact lowercase names, including null, is only logged; no
            // rejection is recorded.
            Log.d(TAG, String.format("No-op on unknown apn: %s", currentApn));
        }
    }

    /**
     * A null intent, a missing extra, "" or whitespace such as "  " all fall back to
     * ApnManager.getAPN(), whose result is returned as is.
     */
    private String getCurrentApn(Intent intent) {
        String currentApn = null;
        if (intent != null) {
            currentApn = intent.getStringExtra("apn");
        }
        // If the intent did not give us an APN, get it from the APN manager.
        if (StringUtils.isBlank(currentApn)) {
            currentApn = apnManager.getAPN();
        }

        return currentApn;
    }

    /**
     * Only DATA_CALL_DENIED supplies a code. An ANY_DATA_STATE intent with state "CONNECTED"
     * quietly keeps PDP_ACCEPT. Any other action or state is logged as unsupported but still
     * returns PDP_ACCEPT, so handleAtt treats it like an acceptance. A null intent also yields
     * PDP_ACCEPT.
     */
    private int getStatusCode(Intent intent) {
        int statusCode = PDP_ACCEPT;
        if (intent != null) {
            if (DATA_CALL_DENIED.equals(intent.getAction())) {
                statusCode = intent.getIntExtra("status", PDP_ACCEPT);
            } else if (!ACTION_ANY_DATA_CONNECTION_STATE_CHANGED.equals(intent.getAction())
                    || !"CONNECTED".equals(intent.getStringExtra("state"))) {
                Log.wtf(TAG,
                        String.format("Recieved an intent with unsupported action: %s", intent.getAction()));
            }
        }

        return statusCode;
    }

    /**
     * These package-private setters swap the collaborators created in the constructor; call them
     * before handleAtt for the new ones to take effect.
     */
    void setApnManager(ApnManager apnManager) {
        this.apnManager = apnManager;
    }

    void setModemPowerCycleHelper(ModemPowerCycleHelper modemPowerCycleHelper) {
        this.modemPowerCycleHelper = modemPowerCycleHelper;
    }

    void setDPMActivityMonitor(DPMActivityMonitor dpmActivityMonitor) {
        this.dpmActivityMonitor = dpmActivityMonitor;
    }
}
