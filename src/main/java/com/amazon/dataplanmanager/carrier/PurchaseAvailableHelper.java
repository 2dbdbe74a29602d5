package com.amazon.dataplanmanager.carrier;

import android.content.Context;

import com.amazon.dataplanmanager.utils.DPMPersistedDataAccessLayer;
import com.amazon.dataplanmanager.utils.DPMTelephonyManager;
import com.amazon.dataplanmanager.web.CustomerDeviceInformationProvider;

import org.apache.commons.lang3.StringUtils;

public class PurchaseAvailableHelper {
    private Context mContext;
    private String iccid;
    private String networkMccMnc;
    private String simMccMnc;
    private DPMPersistedDataAccessLayer mAccessLayer;

    private static final String SHOW_PURCHASE_NOTIFICATION_KEY = "dpm_show_purchase_notification_for_iccid_";
    Carrier simCarrier;
    Carrier networkCarrier;

    /**
     * The identifiers are captured once here. If the SIM or network changes later, this instance
     * does not see it.
     */
    public PurchaseAvailableHelper(Context context) {
        mContext = context;
        DPMTelephonyManager telephonyManager = new DPMTelephonyManager(mContext);
        mAccessLayer = new DPMPersistedDataAccessLayer(mContext);
        iccid = telephonyManager.getSimSerialNumber();
        networkMccMnc = telephonyManager.getRealNetworkOperator();
        simMccMnc = telephonyManager.getRealSimOperator();
    }

    /**
     * Check to see if network information is available to determine carrier for sim card and network.
     *
     * @return true when all required information is available.
     */
    private boolean wanConnected() {
        boolean wanConnected = true;

        // simCarrier and networkCarrier are assigned only when all three values are present.
        // Otherwise they keep their earlier values, which are null if they were never set.
        if (StringUtils.isBlank(iccid) || StringUtils.isBlank(networkMccMnc) ||
                StringUtils.isBlank(simMccMnc)) {
            wanConnected = false;
        } else {
            simCarrier = Carrier.getCarrierByMccMnc(simMccMnc);
            networkCarrier = Carrier.getCarrierByMccMnc(networkMccMnc);
        }

        return wanConnected;
    }

    /**
     * Check to see if this SIM and network combination will allow purchasing data with ATT.
     *
     * @return True when ATT related URL permutation is set on the device
     */
    public boolean attPurchaseAvailable() {
        // This must call wanConnected() first, because that call sets the carrier fields being
        // compared. True requires the SIM and the network both to be ATT and the APN to equal the
        // registration APN.
        if (!wanConnected() || Carrier.ATT != simCarrier
                || Carrier.ATT != networkCarrier)  {
            return false;
        }

        CustomerDeviceInformationProvider customerDeviceInformationProvider = new CustomerDeviceInformationProvider(mContext);

        return CarrierConstants.ATT_REGISTRATION_APN.getValue().equals(customerDeviceInformationProvider.getAPN());
    }

    /**
     * Check to see if a Vodafone Group SIM card is being used to access the WAN from a supported
     * country.
     *
     * @return True when a supported Vodafone Group SIM is being used to access the WAN from a
     *         supported country.
     */
    public boolean vfgPurchaseAvailable() {
        // The evaluation order matters: wanConnected() fills simCarrier and networkCarrier before
        // they are compared. The SIM must be Vodafone Group while the network is Vodafone DE or
        // UK.
        return wanConnected() && Carrier.VODAFONE_GROUP == simCarrier &&
                (Carrier.VODAFONE_DE == networkCarrier || Carrier.VODAFONE_UK == networkCarrier);
    }

    /**
     * Check this SIM card information against what is currently stored on the device to see
     * if we should notify the user again.
     *
     * @param iccid SIM card identifier to check against.
     * @return True when the notification should be shown again.
     */
    public boolean shouldShowPurchaseAvailableForIccid(final String iccid) {
        // The default is true, so an ICCID that has never been recorded still gets the
        // notification.
        return mAccessLayer.getBoolean(showPurchaseNotificationKey(iccid), true);
    }

    /**
     * Persist this information so we do not keep showing the notification.
     *
     * @param iccid SIM card identifier used to store this instance of validation checking.
     */
    public void recordPurchaseAvailableShownForIccid(final String iccid) {
        // The flag is stored per ICCID, so inserting a different SIM makes the notification
        // eligible again.
        mAccessLayer.putBoolean(showPurchaseNotificationKey(iccid), false);
    }

    private String showPurchaseNotificationKey(String iccid) {
        // For example, iccid "123" gives "dpm_show_purchase_notification_for_iccid_123".
        // StringUtils.join treats a null iccid as empty, which leaves just the prefix.
        return StringUtils.join(new String[]{SHOW_PURCHASE_NOTIFICATION_KEY, iccid});
    }
}
