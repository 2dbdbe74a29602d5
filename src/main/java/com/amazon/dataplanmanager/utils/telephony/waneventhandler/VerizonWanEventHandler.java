/*
 * Acts on Verizon PCO events. An event is accepted only if the network MCC/MNC maps to Verizon and
 * the container id equals VERIZON_PCO_CONTAINER_ID. For actions 3 and 5 it then powers off the
 * modem, unless the main activity is active, and posts a notification. The action is the first
 * element of the intent's "info" array and is persisted under LAST_PCO_VALUE_KEY, so intents
 * without that array reuse the last stored action. The plan-expired notification is posted only
 * for PCO_UPDATED intents, and the purchase notification only when a non-blank SIM serial is
 * available.
 */
package com.amazon.dataplanmanager.utils.telephony.waneventhandler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.dataplanmanager.carrier.Carrier;
import com.amazon.dataplanmanager.carrier.CarrierConstants;
import com.amazon.dataplanmanager.carrier.PresetCarrier;
import com.amazon.dataplanmanager.utils.DPMActivityMonitor;
import com.amazon.dataplanmanager.utils.DPMNotificationHelper;
import com.amazon.dataplanmanager.utils.DPMPersistedDataAccessLayer;
import com.amazon.dataplanmanager.utils.DPMTelephonyManager;
import com.amazon.dataplanmanager.utils.ModemPowerCycleHelper;

import org.apache.commons.lang3.StringUtils;

public class VerizonWanEventHandler {
    private static final String TAG = "DataPlanManager.VerizonWanEventHandler";
    /**
     * Value getContainerId reports for a PCO_UPDATED intent that lacks a "containerId" extra;
     * handleVerizon then compares it against the Verizon container id.
     */
    private static final int DEFAULT_CONTAINER_ID = -1;
    /**
     * Persisted rather than kept in a field, because WanEventHandler builds a new handler per
     * intent and the stored value is the only memory between events.
     */
    static final String LAST_PCO_VALUE_KEY = "verizon_last_pco_value_key";

    private Context mContext;

    private ModemPowerCycleHelper modemPowerCycleHelper;
    private DPMActivityMonitor dpmActivityMonitor;
    private DPMTelephonyManager telephonyManager;
    private DPMNotificationHelper notificationHelper;
    private DPMPersistedDataAccessLayer accessLayer;

    public VerizonWanEventHandler(Context mContext) {
        this.mContext = mContext;
        this.modemPowerCycleHelper = new ModemPowerCycleHelper(mContext);
        this.dpmActivityMonitor = new DPMActivityMonitor(mContext);
        this.telephonyManager = new DPMTelephonyManager(mContext);
        this.notificationHelper = new DPMNotificationHelper(mContext);
        this.accessLayer = new DPMPersistedDataAccessLayer(mContext);
    }

    void handleVerizon(Intent intent) {
        String networkMccMnc = getMccMnc(intent);
        // The intent must be non-null from here on, since getContainerId reads its action without
        // a null check.
        int containerId = getContainerId(intent);
        // For intents other than PCO_UPDATED, getContainerId already returns the Verizon id, so
        // only the MCC/MNC test decides for them.
        if (PresetCarrier.getCarrierByMccMnc(networkMccMnc) == PresetCarrier.VERIZON
                && containerId == CarrierConstants.VERIZON_PCO_CONTAINER_ID.getValue()) {
            Carrier verizonCarrier = Carrier.VERIZON;

            // Read only after validation, so an invalid PCO neither uses nor overwrites the
            // persisted action.
            int pcoAction = getPcoAction(intent);
            Log.i(TAG, String.format("Received PCO with action %d", pcoAction));

            switch (pcoAction) {
            // Action 0 does nothing, yet getPcoAction has still persisted it; it is also the
            // default when nothing was stored.
            case 0:
                break;
            case 3:
                // Plan expired
                handlePco3(intent, verizonCarrier);
                break;
            case 5:
                // Data plan purchase available
                handlePco5(verizonCarrier);
                break;
            default:
                Log.i(TAG, "Unsupported PCO action");
            }
        } else {
            Log.i(TAG, String.format(
                    "Recieved invalid PCO. networkMccMnc = %s, containerId = %d", networkMccMnc,
                    containerId));
        }
    }

    /**
     * The modem is powered off for every plan-expired action, but the notification only for
     * PCO_UPDATED intents. For example, another intent without "info" that falls back to a stored
     * 3 turns the modem off again without notifying.
     */
    private void handlePco3(Intent intent, Carrier carrier) {
        powerOffModem();

        if ("amazon.intent.action.PCO_UPDATED".equals(intent.getAction())) {
            notificationHelper.createPlanExpiredNotification(carrier);
        }
    }

    /**
     * A blank SIM serial suppresses only the notification; the power-off above has already been
     * attempted.
     */
    private void handlePco5(Carrier carrier) {
        powerOffModem();

        String simSerialNumber = telephonyManager.getSimSerialNumber();
        if (!StringUtils.isBlank(simSerialNumber)) {
            notificationHelper.createPurchaseAvailableNotification(carrier, simSerialNumber);
        }
    }

    /**
     * Shared by both PCO actions; while the main activity is active the modem stays on and nothing
     * is logged.
     */
    private void powerOffModem() {
        if (!dpmActivityMonitor.isDpmMainActivityActive()) {
            Log.d(TAG, "Turning off the wan modem.");
            modemPowerCycleHelper.powerOff();
        }
    }

    /**
     * The network operator is used unless both "mcc" and "mnc" extras are present. The two are
     * joined with no separator, e.g. mcc "123" and mnc "45" give "12345"; commons-lang join
     * renders a null element as empty.
     */
    private String getMccMnc(Intent intent) {
        String networkMccMnc;
        if (intent != null && intent.hasExtra("mcc")
                && intent.hasExtra("mnc")) {
            String mcc = intent.getStringExtra("mcc");
            String mnc = intent.getStringExtra("mnc");
            networkMccMnc = StringUtils.join(new String[] { mcc, mnc });
        } else {
            networkMccMnc = telephonyManager.getNetworkOperator();
        }
        return networkMccMnc;
    }

    /**
     * Intents other than PCO_UPDATED are assumed to come from the Verizon container and always
     * pass that check.
     */
    private int getContainerId(Intent intent) {
        return "amazon.intent.action.PCO_UPDATED".equals(intent.getAction()) ? intent.getIntExtra(
                "containerId", DEFAULT_CONTAINER_ID) : CarrierConstants.VERIZON_PCO_CONTAINER_ID
                .getValue();
    }

    // Falls back to the last persisted PCO action when the intent carries none.
    private int getPcoAction(Intent intent) {
        int pcoAction;
        // A null intent or a missing or empty "info" array uses the stored value (default 0).
        // Otherwise the first element wins and is stored, e.g. {5, 9} returns 5 and persists 5;
        // later elements are ignored.
        int[] intentInfo = intent != null ? intent.getIntArrayExtra("info")
                : null;
        if (intentInfo == null || intentInfo.length < 1) {
            pcoAction = accessLayer.getInt(LAST_PCO_VALUE_KEY, 0);
        } else {
            pcoAction = intentInfo[0];
            accessLayer.putInt(LAST_PCO_VALUE_KEY, pcoAction);
        }
        return pcoAction;
    }

    /**
     * These package-private setters replace the collaborators built in the constructor; set them
     * before handleVerizon runs.
     */
    void setAccessLayer(DPMPersistedDataAccessLayer accessLayer) {
        this.accessLayer = accessLayer;
    }

    void setDpmActivityMonitor(DPMActivityMonitor dpmActivityMonitor) {
        this.dpmActivityMonitor = dpmActivityMonitor;
    }

    void setModemPowerCycleHelper(ModemPowerCycleHelper modemPowerCycleHelper) {
        this.modemPowerCycleHelper = modemPowerCycleHelper;
    }

    void setNotificationHelper(DPMNotificationHelper notificationHelper) {
        this.notificationHelper = notificationHelper;
    }

    void setTelephonyManager(DPMTelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
    }
}
