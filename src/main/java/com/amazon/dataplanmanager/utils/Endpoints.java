/*
 * Builds the server's URLs and tests URLs against them. The host is the domain cached in
 * preferences when one exists. Otherwise it is looked up in settings under keys of growing detail
 * built from the realm, MCC and MNC, each more detailed key overriding the broader value when
 * present. Paths for the main page and the next-action call come from settings, and every URL uses
 * https.
 */
package com.amazon.dataplanmanager.utils;

import android.content.Context;
import android.util.Log;

import com.amazon.dcp.settings.SettingString;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class Endpoints {

    private static final String TAG = "DataPlanManager.Endpoints";

    private static final String REALM_KEY = "realm";
    private static final String ENDPOINT_DOMAIN_KEY = "endpointDomain";
    private static final String DEFAULT_REALM = "prod";
    private static final String DPM_DOMAIN_NAME_SETTING_ROOT_KEY = "dpm_domain_name";
    /**
     * MCC is exactly three digits and MNC two or three; "310410" splits as 310/410 and "31026" as
     * 310/26, while any other length or a non-digit fails.
     */
    private static final Pattern MCC_MNC_REGEX = Pattern.compile("^(\\d{3})(\\d{2,3})$");
    private static final int MCC_GROUP_INDEX = 1;
    private static final int MNC_GROUP_INDEX = 2;

    private static final SettingString MAIN_PATH = new SettingString(
            "dpm_main_path", "/main");
    private static final SettingString GET_NEXT_ACTION_PATH = new SettingString(
            "dpm_get_next_action_path", "/getNextAction");

    private final DPMPersistedDataAccessLayer accessLayer;
    private final DPMTelephonyManager telephonyManager;
    private final SettingsCacheWithResourceDefaults settings;

    public Endpoints(Context context) {
        telephonyManager = new DPMTelephonyManager(context);
        accessLayer = new DPMPersistedDataAccessLayer(context);
        settings = new SettingsCacheWithResourceDefaults(context);
    }

    public String mainUrl() {
        return getEndpointSchemeAndAuthority() + MAIN_PATH.getValue();
    }

    public boolean isMainUrl(String url) {
        // Exact string match, so a query string or trailing slash makes it false.
        return mainUrl().equals(url);
    }

    /**
     * Matches the current scheme and domain, followed by the end of the URL or by its path, query
     * or fragment, so a longer host name that begins with the domain is not matched.
     */
    public boolean isDpmUrl(String url){
        String schemeAndAuthority = getEndpointSchemeAndAuthority();
        return url.startsWith(schemeAndAuthority) && (url.length() == schemeAndAuthority.length()
                || "/?#".indexOf(url.charAt(schemeAndAuthority.length())) >= 0);
    }

    public String getNextActionUrl() {
        return getEndpointSchemeAndAuthority() + GET_NEXT_ACTION_PATH.getValue();
    }

    public boolean isGetNextActionUrl(String url) {
        return getNextActionUrl().equals(url);
    }

    /**
     * Rebuilt on every call; a cached domain wins outright, and only without one are the realm and
     * MCC/MNC consulted.
     */
    private String getEndpointSchemeAndAuthority() {
        String domain = getCachedEndpoint();
        if (domain == null) {
            domain = getSettingString(DPM_DOMAIN_NAME_SETTING_ROOT_KEY, "endpoint-na.example");
        }
        return String.format("https://%s", domain);
    }

    public String getCachedEndpoint() {
        return accessLayer.getString(ENDPOINT_DOMAIN_KEY, null);
    }

    public void setCachedEndpoint(String endpoint) {
        Log.d(TAG, "Setting endpoint to: " + endpoint);
        accessLayer.putString(ENDPOINT_DOMAIN_KEY, endpoint);
    }

    /**
     * Example: for realm prod and operator "310410" it reads dpm_domain_name_prod, then
     * dpm_domain_name_prod_310, then dpm_domain_name_prod_310_410. Each lookup uses the previous
     * result as its default, so the most detailed key present wins.
     */
    private String getSettingString(String key, String defaultValue) {
        String realm = getRealm();
        String settingValue = settings.getValue(String.format("%s_%s",
                key, realm), defaultValue);

        try {
            Matcher mccMnc = getBestGuessMccMnc();
            String mcc = mccMnc.group(MCC_GROUP_INDEX);
            String mnc = mccMnc.group(MNC_GROUP_INDEX);

            settingValue = settings.getValue(String.format("%s_%s_%s",
                    key, realm, mcc), settingValue);

            settingValue = settings.getValue(String.format("%s_%s_%s_%s",
                    key, realm, mcc, mnc), settingValue);
        } catch (IOException e) {
            // Without a usable MCC/MNC only the realm-level value, or the default, is used.
            Log.i(TAG, String.format("%s: falling back to default endpoint.", e.getMessage()));
        }

        return settingValue;
    }

    public String getRealm() {
        return accessLayer.getString(REALM_KEY, DEFAULT_REALM);
    }

    private Matcher getBestGuessMccMnc() throws IOException {
        // The network operator is preferred over the SIM's; both go through the developer
        // override.
        String mccMnc = telephonyManager.getNetworkOperator();
        if (StringUtils.isBlank(mccMnc)) {
            mccMnc = telephonyManager.getSimOperator();
        }
        if (StringUtils.isBlank(mccMnc)) {
            throw new IOException("Not connected");
        }

        Matcher matcher = MCC_MNC_REGEX.matcher(mccMnc);
        // The pattern is anchored at both ends, so find succeeds only when the whole string
        // matches.
        if (!matcher.find()) {
            throw new IOException("Invalid MCC+MNC");
        }

        return matcher;
    }
}
