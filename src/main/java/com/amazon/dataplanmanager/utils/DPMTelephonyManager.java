/*
 * Wraps the system TelephonyManager so operator codes can be replaced from persisted preferences.
 * When the should-override flag is set, getSimOperator and getNetworkOperator return stored
 * override MCC/MNC values instead of the radio's, falling back to "000001" if none is stored. The
 * Real methods and the identity getters always read the system service. The preference key names
 * come from string resources read once at construction.
 */
package com.amazon.dataplanmanager.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amazon.dataplanmanager.R;

public class DPMTelephonyManager {

    private static final String TAG = "DataPlanManager.TelephonyManager";

    private final TelephonyManager inner;
    private final DPMPersistedDataAccessLayer dataAccessLayer;
    private String overrideSimMccMncKey;
    private String overrideNetworkMccMncKey;
    private String shouldOverrideMccMncKey;

    public DPMTelephonyManager(Context context) {
        dataAccessLayer = new DPMPersistedDataAccessLayer(context);
        inner = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Key names are resolved once here; the values behind them are read fresh on every call.
        overrideSimMccMncKey = context.getString(R.string.overrideSimMccMncValue_key);
        overrideNetworkMccMncKey = context.getString(R.string.overrideNetworkMccMncValue_key);
        shouldOverrideMccMncKey = context.getString(R.string.shouldOverrideMccMnc_key);

    }

    /**
     * Wraps call to underlying TelephonyManager.getSimOperator(), but if developer options mccMnc override
     * is turned on, it returns the override SIM mccMnc value. If we need the real SIM MCC/MNC, call
     * getRealSimOperator().
     * @return The value corresponding to the "TelephonyManager.getSimOperator()" API call.
     */
    public String getSimOperator() {
        // The real value is read even when overridden, only so it can be logged next to the
        // override.
        final String realSimOperator = getRealSimOperator();
        String returnValue;

        // The flag is re-read on each call, so toggling it takes effect without a new instance.
        if (dataAccessLayer.getBoolean(shouldOverrideMccMncKey, false)) {
            // Example: with the flag on and no stored value this returns "000001", which
            // Endpoints' pattern splits into MCC "000" and MNC "001".
            returnValue = dataAccessLayer.getString(overrideSimMccMncKey, "000001");
            Log.i(TAG, String.format("Overriding device MCC/MNC to %s. (Actual: %s)",
                    returnValue,
                    realSimOperator));
        } else {
            returnValue = realSimOperator;
        }
        return returnValue;
    }

    public String getRealSimOperator() {
        return inner.getSimOperator();
    }

    /**
     * Same pattern as getSimOperator, with its own override key but the same flag.
     */
    public String getNetworkOperator() {
        final String realNetworkOperator = getRealNetworkOperator();
        String returnValue;

        if (dataAccessLayer.getBoolean(shouldOverrideMccMncKey, false)) {
            returnValue = dataAccessLayer.getString(overrideNetworkMccMncKey, "000001");
            Log.i(TAG, String.format("Overriding network MCC/MNC to %s. (Actual: %s)",
                    returnValue,
                    realNetworkOperator));
        } else {
            returnValue = realNetworkOperator;
        }
        return returnValue;
    }

    public String getRealNetworkOperator() {
        return inner.getNetworkOperator();
    }

    /**
     * These getters pass straight through, with no override applied.
     */
    public String getDeviceId() {
        return inner.getDeviceId();
    }

    public String getSimSerialNumber() {
        return inner.getSimSerialNumber();
    }

    public String getSubscriberId() {
        return inner.getSubscriberId();
    }

    public String getLine1Number() {
        return inner.getLine1Number();
    }

}
