/*
 * Reacts to service-state broadcasts only when the "state" extra differs from the value persisted
 * last time and the new state is in service. It then reads the ICCID and the network and SIM
 * operator codes. If all three are non-blank, it takes one carrier-specific step — the Vodafone DE
 * post-transformation service, an AT&T WAN probe or a purchase-available notification — and then
 * starts DPMActionService. The Vodafone DE path returns early when the SIM matches the cached
 * transformation info, so DPMActionService is not started in that case.
 */
package com.amazon.dataplanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.ServiceState;
import android.util.Log;

import com.amazon.dataplanmanager.carrier.Carrier;
import com.amazon.dataplanmanager.carrier.PurchaseAvailableHelper;
import com.amazon.dataplanmanager.carrier.vodafonegroup.VodafoneGroupPostTransformationService;
import com.amazon.dataplanmanager.carrier.vodafonegroup.VodafoneGroupTransformationCache;
import com.amazon.dataplanmanager.service.DPMActionService;
import com.amazon.dataplanmanager.utils.DPMNotificationHelper;
import com.amazon.dataplanmanager.utils.DPMPersistedDataAccessLayer;
import com.amazon.dataplanmanager.utils.DPMTelephonyManager;
import com.amazon.dataplanmanager.utils.WanProbe;
import com.amazon.dcp.settings.SettingBoolean;

import org.apache.commons.lang3.StringUtils;

/**
 * Receives {@link ServiceState} change notifications to detect network state changes.
 */
public class ServiceStateReceiver extends BroadcastReceiver  {

    private static final String TAG = "DataPlanManager.ServiceStateReceiver";

    /*
     * We keep track of the previous state to detect real state changes.
     * That is, we ignore when the network state is said to change to what it previously was.
     */
    private static final String PREVIOUS_MOBILE_NETWORK_STATE_KEY = "dpm_previous_network_state";

    /**
     * A boolean setting that defaults to false; the Vodafone DE branch runs only when it is true.
     */
    private static final SettingBoolean USE_VODAFONE_DE_CAPTIVE_PORTAL_LOGIC = new SettingBoolean(
            "use_vodafone_de_captive_portal_logic", false);

    private WanProbe wanProbe;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received intent: " + intent);

        DPMPersistedDataAccessLayer dpmPersistedDataAccessLayer = new DPMPersistedDataAccessLayer(context);

        // Both values default to STATE_POWER_OFF. For example, a first broadcast with
        // STATE_IN_SERVICE differs from the default and is handled, while the same state arriving
        // again is ignored.
        int previousNetworkState = dpmPersistedDataAccessLayer.getInt(PREVIOUS_MOBILE_NETWORK_STATE_KEY,
                ServiceState.STATE_POWER_OFF);
        int currentNetworkState = intent.getIntExtra("state", ServiceState.STATE_POWER_OFF);
        Log.d(TAG, String.format("Previous state: %d, Current state: %d", previousNetworkState, currentNetworkState));

        if (previousNetworkState != currentNetworkState) {
            // The new state is stored before any other check, so the transition is used up even if
            // blank identifiers later skip all the work.
            dpmPersistedDataAccessLayer.putInt(PREVIOUS_MOBILE_NETWORK_STATE_KEY, currentNetworkState);


            if (currentNetworkState == ServiceState.STATE_IN_SERVICE) {

                DPMTelephonyManager dpmTelephonyManager = new DPMTelephonyManager(context);
                String iccId = dpmTelephonyManager.getSimSerialNumber();
                String networkMccMnc = dpmTelephonyManager.getRealNetworkOperator();
                String simMccMnc = dpmTelephonyManager.getRealSimOperator();
                Log.i(TAG, String.format("networkMccMnc: %s, simMccMnc: %s", networkMccMnc, simMccMnc));
                Log.d(TAG, String.format("iccid: %s", iccId));
                // If any of the three values is blank, nothing further happens, and
                // DPMActionService is not started either.
                if (!StringUtils.isBlank(iccId) && !StringUtils.isBlank(networkMccMnc)
                        && !StringUtils.isBlank(simMccMnc)) {

                    Carrier simCarrier = Carrier.getCarrierByMccMnc(simMccMnc);
                    Carrier networkCarrier = Carrier.getCarrierByMccMnc(networkMccMnc);
                    PurchaseAvailableHelper purchaseAvailableHelper = new PurchaseAvailableHelper(context);

                    Log.d(TAG, String.format("Detected - network carrier: %s, sim carrier: %s, " +
                            "use_vodafone_de_captive_portal_logic: %b", networkCarrier, simCarrier,
                            USE_VODAFONE_DE_CAPTIVE_PORTAL_LOGIC.getValue()));
                    // Both the network and the SIM must map to Vodafone DE, and the setting must
                    // be on.
                    if (networkCarrier == Carrier.VODAFONE_DE && simCarrier == Carrier.VODAFONE_DE &&
                            USE_VODAFONE_DE_CAPTIVE_PORTAL_LOGIC.getValue()) {

                        Log.v(TAG, "Vodafone DE sim detected.");
                        VodafoneGroupTransformationCache transformationCache =
                                new VodafoneGroupTransformationCache(context);
                        if (transformationCache.shouldVerifyTransformation()) {
                            Log.d(TAG, "Checking sim information to verify transformation.");
                            // Compares against getSimOperator, not the getRealSimOperator value
                            // used above for carrier detection.
                            if (transformationCache.matchesTransformationLocalSimInformation(
                                    iccId, dpmTelephonyManager.getSimOperator())) {
                                Log.i(TAG, "Sim values match local sim information. Starting post " +
                                        "transformation process.");
                                context.startService(new Intent(context,
                                        VodafoneGroupPostTransformationService.class));
                                // Returning here skips the DPMActionService start below.
                                return;
                            } else {
                                Log.i(TAG, "Sim values do not match local sim information.");
                            }
                        }
                    } else {
                        // Reached only when the Vodafone DE case does not apply. The AT&T check
                        // takes precedence, so at most one of the probe or the notification
                        // happens.
                        if (networkCarrier == Carrier.ATT && simCarrier == Carrier.ATT &&
                                purchaseAvailableHelper.shouldShowPurchaseAvailableForIccid(iccId)) {
                            probeWan(context);
                        } else if (purchaseAvailableHelper.vfgPurchaseAvailable()) {
                            DPMNotificationHelper dpmNotificationHelper = new DPMNotificationHelper(context);
                            dpmNotificationHelper.createPurchaseAvailableNotification(simCarrier, iccId);
                        }
                    }

                    Log.i(TAG, "Calling getNextAction for sim state change event.");
                    // Also reached after a Vodafone DE check that did not match, or when no
                    // verification was pending.
                    context.startService(new Intent(context, DPMActionService.class));
                }
            }
        }
    }

    /**
     * The probe is built on first use and reused by later calls on this receiver instance, unless
     * setWanProbe has supplied one.
     */
    private void probeWan(Context ctx) {
        if (wanProbe == null) {
            wanProbe = new WanProbe(ctx);
        }
        wanProbe.probe();
    }

    protected void setWanProbe(WanProbe wanProbe) {
        // A null argument is ignored with a log message, so the current probe is kept.
        if (wanProbe == null) {
            Log.d(TAG, "Attempting to set wan probe to null.");
        } else {
            this.wanProbe = wanProbe;
        }
    }

}
