/*
 * Fills ${iccid}, ${imei} and ${mdn} placeholders in a URL or payload template with the SIM serial
 * number, device id and line number. These values come from a new DPMTelephonyManager on every
 * call, so each substitution reflects the current telephony state.
 */
package com.amazon.dataplanmanager.carrier;

import android.content.Context;

import com.amazon.dataplanmanager.utils.DPMTelephonyManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;

public class CarrierUrlGeneratorHelper {
    private Context mContext;

    public CarrierUrlGeneratorHelper(Context context) {
        mContext = context;
    }

    public String substituteValues(String template, Carrier carrier) {
        // A placeholder with no usable value in the map is left in the output exactly as written,
        // which is standard StrSubstitutor behaviour.
        return getSubstitutor(carrier).replace(template);
    }

    private StrSubstitutor getSubstitutor(Carrier carrier) {
        final DPMTelephonyManager telephonyManager = new DPMTelephonyManager(mContext);
        Map<String, String> valuesMap = new HashMap<String, String>();
        valuesMap.put("iccid", telephonyManager.getSimSerialNumber());
        valuesMap.put("imei", telephonyManager.getDeviceId());

        String mdn = telephonyManager.getLine1Number();
        // Use a placeholder MDN for Verizon when none is available.
        if (StringUtils.isBlank(mdn) && carrier == Carrier.VERIZON) {
            // This substitute is applied only when the line number is blank and the carrier is
            // VERIZON; for every other carrier the map keeps the blank or null value.
            mdn = "0000000000";
        }
        valuesMap.put("mdn", mdn);


        return new StrSubstitutor(valuesMap);
    }
}
