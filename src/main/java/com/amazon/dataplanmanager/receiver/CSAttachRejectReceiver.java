/*
 * Acts on a reject broadcast carrying "cause" and "domain" extras, choosing the action from the
 * carrier mapped from the SIM's real operator code. For Verizon with cause 8 and a non-blank
 * ICCID, it posts a purchase-available notification and then powers the modem off. For AT&T with
 * cause 7, it power-cycles the modem. Every other combination is only logged.
 */
package com.amazon.dataplanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.dataplanmanager.carrier.Carrier;
import com.amazon.dataplanmanager.utils.DPMNotificationHelper;
import com.amazon.dataplanmanager.utils.DPMTelephonyManager;
import com.amazon.dataplanmanager.utils.ModemPowerCycleHelper;

import org.apache.commons.lang3.StringUtils;

public class CSAttachRejectReceiver extends BroadcastReceiver {
    private static final String TAG = "DataPlanManager.CSAttachRejectReceiver";
    private static final int ATT_PS_DOMAIN_REJECT_CODE = 7;
    private static final int VERIZON_COLD_SIM_REJECT_CODE = 8;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults to -1 when the extra is missing, which matches neither reject code.
        int cause = intent.getIntExtra("cause", -1);
        String domain = intent.getStringExtra("domain");
        DPMTelephonyManager dpmTelephonyManager = new DPMTelephonyManager(context);
        String iccId = dpmTelephonyManager.getSimSerialNumber();

        Log.i(TAG, String.format("CS Reject with cause: <%d> domain: <%s>", cause, domain));

        // The carrier lookup can run twice, once per branch, and each run builds a new
        // DPMTelephonyManager.
        if (Carrier.VERIZON == getCarrierFromContext(context)) {
            if (cause == VERIZON_COLD_SIM_REJECT_CODE) {
                DPMNotificationHelper dpmNotificationHelper = new DPMNotificationHelper(context);
                ModemPowerCycleHelper modemPowerCycleHelper = new ModemPowerCycleHelper(context.getApplicationContext());
                // A blank ICCID skips both the notification and the power-off. The notification is
                // posted before the modem goes down.
                if (!StringUtils.isBlank(iccId)) {
                    dpmNotificationHelper.createPurchaseAvailableNotification(Carrier.VERIZON, iccId);
                    Log.i(TAG, "Powering off modem due to known CS Reject for cold sims from verizon");
                    modemPowerCycleHelper.powerOff();
                }
            }
        } else if (Carrier.ATT == getCarrierFromContext(context)) {
            if (cause == ATT_PS_DOMAIN_REJECT_CODE) {
                ModemPowerCycleHelper modemPowerCycleHelper = new ModemPowerCycleHelper(context);
                modemPowerCycleHelper.powerCycle();
            }
        }
    }

    private Carrier getCarrierFromContext(Context context) {
        DPMTelephonyManager dpmTelephonyManager = new DPMTelephonyManager(context);
        return Carrier.getCarrierByMccMnc(dpmTelephonyManager.getRealSimOperator());
    }

}
