/*
 * Routes each intent using the SIM's real operator mapped through PresetCarrier: ATT goes to
 * AttWanEventHandler, Verizon to VerizonWanEventHandler, and every other carrier is ignored. A
 * fresh carrier handler is built per intent, so nothing is shared between calls except what those
 * handlers persist.
 */
package com.amazon.dataplanmanager.utils.telephony.waneventhandler;

import android.content.Context;
import android.content.Intent;

import com.amazon.dataplanmanager.carrier.PresetCarrier;
import com.amazon.dataplanmanager.utils.DPMTelephonyManager;

/**
 * Dispatches intents to the appropriate handler based on carrier.
 */
public class WanEventHandler {
    private Context mContext;

    private DPMTelephonyManager telephonyManager;

    public WanEventHandler(Context context) {
        this.mContext = context;
        telephonyManager = new DPMTelephonyManager(mContext);
    }

    public void handle(Intent intent) {
        // Dispatch keys on the SIM operator; the Verizon handler separately checks the network
        // MCC/MNC before acting.
        String realSimOperator = telephonyManager.getRealSimOperator();
        switch (PresetCarrier.getCarrierByMccMnc(realSimOperator)) {
        case ATT:
            new AttWanEventHandler(mContext).handleAtt(intent);
            break;
        case VERIZON:
            new VerizonWanEventHandler(mContext).handleVerizon(intent);
            break;
        default:
            break;
        }
    }
}
