/*
 * Gathers device, SIM, network and app details into a JSON object and supplies it as a request
 * body. setPayload attaches it to an HttpPost as a JSON string entity, while getPayloadAsBytes
 * returns the same JSON as bytes. Both take the entry point from the launching intent and read
 * every value again on each call, so nothing is cached. Failures in building the JSON, encoding it
 * or looking up the app's own package surface as RuntimeException.
 */
package com.amazon.dataplanmanager.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.amazon.dataplanmanager.utils.DPMTelephonyManager;
import com.amazon.dataplanmanager.utils.LanguagePreference;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDeviceInformationProvider {

    private ConnectivityManager connectivityManager;
    private DPMTelephonyManager telephonyManager;
    private Context mContext;

    /**
     * The context is kept for package and telephony lookups; the connectivity manager can be
     * swapped later through setConnectivityManager.
     */
    public CustomerDeviceInformationProvider(Context context) {
        mContext = context;
        telephonyManager = new DPMTelephonyManager(context);
        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    /**
     * The entity is set before the Content-Type header, and the same HttpPost is returned so the
     * call can be chained.
     */
    public HttpPost setPayload(HttpPost httpPost, Intent intent) {
        httpPost.setEntity(getPostContent(extractEntryPointFromIntent(intent)));
        httpPost.setHeader(HTTP.CONTENT_TYPE, "application/json");
        return httpPost;
    }

    @Deprecated
    public byte[] getPayloadAsBytes(Intent intent) throws JSONException{
        return getJSONPayload(extractEntryPointFromIntent(intent)).toString().getBytes();
    }

    /**
     * Falls back to "UNKNOWN" when the intent or its extras are null, and the Bundle also returns
     * that default when the extra is missing or null.
     */
    public String extractEntryPointFromIntent(Intent intent) {
        String entryPoint = "UNKNOWN";
        if (intent != null && intent.getExtras() != null) {
            entryPoint = intent.getExtras().getString("LaunchFrom", entryPoint);
        }
        return entryPoint;
    }
    public String getAPN() {
        String apn = "unknown";
        // Only the mobile network is queried; its extra info is reported as the APN, and "unknown"
        // is kept when there is no mobile network info or no extra info.
        final NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(mobileInfo != null && mobileInfo.getExtraInfo() != null){
            apn = mobileInfo.getExtraInfo();
        }
        return apn;
    }

    private HttpEntity getPostContent(String entryPoint) {
        try {
            return new StringEntity(getJSONPayload(entryPoint).toString());
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null value passed to JSONObject.put removes the key, so any telephony field that comes
     * back null is absent from the payload rather than sent as null. The debug log lists only the
     * field names, not their values.
     */
    private JSONObject getJSONPayload(String entryPoint){
        JSONObject payload = new JSONObject();
        String deviceMccMnc = telephonyManager.getSimOperator();
        String networkMccMnc = telephonyManager.getNetworkOperator();

        try {
            payload.put("deviceMccMnc", deviceMccMnc);
            payload.put("networkMccMnc", networkMccMnc);
            payload.put("imei", telephonyManager.getDeviceId());
            payload.put("iccid", telephonyManager.getSimSerialNumber());
            payload.put("lastConnectedApn", getAPN());
            payload.put("dsn", Build.SERIAL);
            payload.put("entryPoint", entryPoint);
            payload.put("locale", LanguagePreference.get());
            payload.put("version", getVersionCode());
            payload.put("sdkVersion", Build.VERSION.SDK_INT);
            payload.put("imsi", telephonyManager.getSubscriberId());
            payload.put("mdn", telephonyManager.getLine1Number());

            Log.d("DataPlanManager.Payload", "Fields: " + payload.names());

            return payload;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads this app's own version code; a NameNotFoundException for its own package is rethrown
     * unchecked.
     */
    private int getVersionCode(){
        PackageManager packageManager = mContext.getPackageManager();
        try {
            return packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw  new RuntimeException(e);
        }
    }

    public void setConnectivityManager(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }
}
