/*
 * Holds one carrier's persisted description (key, SIM MCC/MNC and three image file paths) and
 * answers carrier questions by reading per-carrier remote settings whose keys are built from the
 * carrier key. Gson writes the non-transient fields to JSON for the persisted access layer and
 * rebuilds instances from it. Gson skips the transient bitmap, network-code lists and
 * portal-parameter map, so each is filled on first use from the image file or from JSON text in a
 * remote setting, then cached on the instance. Web view setup first asks PresetCarrier whether a
 * built-in carrier supplies its own, and otherwise loads a URL template from remote settings.
 */
package com.amazon.dataplanmanager.carrier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amazon.android.webkit.AmazonWebView;
import com.amazon.dataplanmanager.utils.Endpoints;
import com.amazon.dcp.settings.SettingString;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link Carrier} that will be able to be
 * persisted to the access layer then loaded on startup.
 */
public class CarrierImpl implements Carrier {

    /**
     * Default for the network-code settings; it parses to an empty list, so a carrier with no
     * configured codes answers false for every code.
     */
    private static final String EMPTY_JSON_LIST = "[]";

    /**
     * Default for the portal-parameter setting; it parses to an empty map, so no parameters are
     * required.
     */
    private static final String EMPTY_JSON_MAP = "{}";

    /**
     * Returned when no notification-name setting exists, so a lookup by name matches such a
     * carrier only if the searched name is also empty.
     */
    private final static String CARRIER_NOTIFICATION_NAME_DEFAULT_VALUE = "";

    private static final Gson GSON = new Gson();

    /**
     * The TypeToken keeps the generic element type, so Gson builds a List of Integer rather than a
     * list of untyped numbers.
     */
    private static final Type INTEGER_LIST_TYPE = new TypeToken<List<Integer>>() {}.getType();

    /**
     * Same technique for a String-to-String map of portal parameter names to default values.
     */
    private static final Type STRING_MAP_TYPE = new TypeToken<Map<String, String>>() {}.getType();

    /**
     * Persisted; it names this carrier's JSON entry in the access layer and fills the %s in every
     * remote-setting key.
     */
    private String carrierKey;

    private String cmsImageLargeFilePath;

    private String cmsImageSmallFilePath;

    private String notificationImageFilePath;

    /**
     * SIM MCC/MNC recorded when the carrier was created; it is also the fallback regex in
     * getMccMncRegex.
     */
    private String simMccMnc;

    /**
     * Transient, so Gson neither writes nor reads it; it is decoded on demand from
     * notificationImageFilePath.
     */
    private transient Bitmap notificationImage;

    /* network codes for which the carrier's modem should be powered off */
    private transient List<Integer> networkCodesForPowerOff;

    /* network codes for which the carrier's modem should be power cycled */
    private transient List<Integer> networkCodesForPowerCycle;

    /**
     * Transient; stays null until first read from remote settings unless the setter supplied a
     * map.
     */
    private transient Map<String, String> webPortalUrlParameters;

    @Override
    public String getCarrierKey() {
        return carrierKey;
    }

    /**
     * Decodes once and caches the result; if decoding yields null the field stays null and the
     * next call decodes again.
     */
    @Override
    public Bitmap getNotificationBitmap(final Context context) {
        if (notificationImage == null) {
            notificationImage = BitmapFactory.decodeFile(notificationImageFilePath);
        }
        return notificationImage;
    }

    @Override
    public String getCmsImageLargeFilePath(final Context context) {
        return cmsImageLargeFilePath;
    }

    @Override
    public String getCmsImageSmallFilePath(final Context context) {
        return cmsImageSmallFilePath;
    }

    @Override
    public void populateWebView(final Context context, final AmazonWebView webview, final boolean isOobe) {
        // Keys matching no preset resolve to UNKNOWN, whose flag is false, so such carriers take
        // the remote-URL branch below.
        PresetCarrier presetCarrier =
                PresetCarrier.getCarrierFromCarrierKey(getCarrierKey());
        if (presetCarrier.overridesPopulateWebView()) {
            presetCarrier.populateWebView(context, webview, this, isOobe);
        } else {
            // The portal URL template comes from a per-carrier remote setting, defaulting to the
            // main endpoint URL; CarrierUrlGeneratorHelper fills its placeholders with this
            // carrier's values before loading.
            SettingString webPortalUrlSetting =
                    new SettingString(getRemoteSettingKey("%s_web_portal_url"),
                            new Endpoints(context).mainUrl());
            CarrierUrlGeneratorHelper carrierUrlGeneratorHelper =
                    new CarrierUrlGeneratorHelper(context);
            webview.loadUrl(carrierUrlGeneratorHelper.substituteValues(webPortalUrlSetting.getValue(), this));
        }
    }

    @Override
    public Collection<String> getWebPortalRequiredParameters() {
        // lazily loaded from the remote settings on first use
        if (webPortalUrlParameters == null) {
            SettingString paramsSetting =
                    new SettingString(getRemoteSettingKey("%s_web_portal_parameters"), EMPTY_JSON_MAP);
            // Parsed once and cached; for example a setting value of {"a":"1"} yields the key set
            // [a]. Later changes to the setting are not seen by this instance.
            webPortalUrlParameters = GSON.fromJson(paramsSetting.getValue(), STRING_MAP_TYPE);
        }
        return webPortalUrlParameters.keySet();
    }

    @Override
    public String getDefaultValueForWebPortalParameter(final String pramater) {
        // Calls the getter first so the map is loaded before get is used; with {"a":"1"},
        // parameter "a" gives "1" and "b" gives "".
        return getWebPortalRequiredParameters().contains(pramater) ? webPortalUrlParameters.get(pramater) : "";
    }

    @Override
    public boolean powerOffModemForNetworkCode(final int code) {
        if (networkCodesForPowerOff == null) {
            SettingString networkCodesForPowerOffSetting =
                    new SettingString(
                            getRemoteSettingKey("%s_network_codes_power_off"),
                            EMPTY_JSON_LIST);
            // Parsed once and cached; with a setting of [2, 5], code 5 is boxed to Integer and
            // contains returns true, while code 3 returns false.
            networkCodesForPowerOff =
                    GSON.fromJson(networkCodesForPowerOffSetting.getValue(), INTEGER_LIST_TYPE);
        }
        return networkCodesForPowerOff.contains(code);
    }

    @Override
    public boolean powerCycleModemForNetworkCode(final int code) {
        if (networkCodesForPowerCycle == null) {
            SettingString networkCodesForPowerCycleSetting =
                    new SettingString(
                            getRemoteSettingKey("%s_network_codes_power_cycle"),
                            EMPTY_JSON_LIST);
            // Same parse-once-and-cache as the power-off list, read from the power-cycle setting.
            networkCodesForPowerCycle =
                    GSON.fromJson(networkCodesForPowerCycleSetting.getValue(), INTEGER_LIST_TYPE);
        }
        return networkCodesForPowerCycle.contains(code);
    }

    @Override
    public String getMccMncRegex() {
        // Not cached: the setting is read on every call, and the SIM MCC/MNC default makes a
        // carrier built from one MCC/MNC match that exact string unless a regex is configured.
        SettingString mccMncRegexSetting =
        new SettingString(
                getRemoteSettingKey("%s_mccmnc_regex"), simMccMnc);
        return mccMncRegexSetting.getValue();
    }

    @Override
    public String getServerNotificationCarrierName() {
        // Read fresh on each call, unlike the cached lists.
        return new SettingString(
                   getRemoteSettingKey("%s_server_notifcation_name"),
                   CARRIER_NOTIFICATION_NAME_DEFAULT_VALUE).getValue();
    }

    @Override
    public String getAndroidNotificationCarrierName() {
        return new SettingString(
                   getRemoteSettingKey("%s_android_notifcation_name"),
                   CARRIER_NOTIFICATION_NAME_DEFAULT_VALUE).getValue();
    }

    /**
     * Passes a format such as "%s_mccmnc_regex" and this carrier's key to CarrierConstants, which
     * builds the setting key.
     */
    private String getRemoteSettingKey(final String keyFormat) {
        return CarrierConstants.getRemoteSettingKey(keyFormat, getCarrierKey());
    }

    /**
     * Lets a subclass opt out of equality; equals asks the other object, which keeps the
     * comparison symmetric.
     */
    public boolean canEqual(final Object other) {
        return other instanceof CarrierImpl;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CarrierImpl)) {
            return false;
        }
        final CarrierImpl other = (CarrierImpl) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // Only the five persisted fields are compared, so two instances with differently loaded
        // caches can still be equal.
        final String thisCarrierKey = getCarrierKey();
        final String otherCarrierKey = other.getCarrierKey();
        if (thisCarrierKey == null ? otherCarrierKey != null : !thisCarrierKey.equals(otherCarrierKey)) {
            return false;
        }
        if (simMccMnc == null ? other.simMccMnc != null : !simMccMnc.equals(other.simMccMnc)) {
            return false;
        }
        if (cmsImageLargeFilePath == null ? other.cmsImageLargeFilePath != null
                : !cmsImageLargeFilePath.equals(other.cmsImageLargeFilePath)) {
            return false;
        }
        if (cmsImageSmallFilePath == null ? other.cmsImageSmallFilePath != null
                : !cmsImageSmallFilePath.equals(other.cmsImageSmallFilePath)) {
            return false;
        }
        return notificationImageFilePath == null ? other.notificationImageFilePath == null
                : notificationImageFilePath.equals(other.notificationImageFilePath);
    }

    @Override
    public int hashCode() {
        final String thisCarrierKey = getCarrierKey();
        // Mixes the same five fields as equals, so equal objects hash alike; with every field null
        // the result is 31^5 = 28629151.
        int result = 1;
        result = result * 31 + (thisCarrierKey == null ? 0 : thisCarrierKey.hashCode());
        result = result * 31 + (simMccMnc == null ? 0 : simMccMnc.hashCode());
        result = result * 31 + (cmsImageLargeFilePath == null ? 0 : cmsImageLargeFilePath.hashCode());
        result = result * 31 + (cmsImageSmallFilePath == null ? 0 : cmsImageSmallFilePath.hashCode());
        result = result * 31 + (notificationImageFilePath == null ? 0 : notificationImageFilePath.hashCode());
        return result;
    }

    /**
     * Package-private setters, used when a carrier is built from an MCC/MNC and when its image
     * paths are updated.
     */
    void setCarrierKey(final String carrierKey) {
        this.carrierKey = carrierKey;
    }

    void setCmsImageLargeFilePath(final String cmsImageLargeFilePath) {
        this.cmsImageLargeFilePath = cmsImageLargeFilePath;
    }

    void setCmsImageSmallFilePath(final String cmsImageSmallFilePath) {
        this.cmsImageSmallFilePath = cmsImageSmallFilePath;
    }

    /**
     * Sets a transient field: the value serves lookups on this instance but is dropped when the
     * carrier is written to JSON.
     */
    void setNetworkCodesForPowerCycle(final List<Integer> networkCodesForPowerCycle) {
        this.networkCodesForPowerCycle = networkCodesForPowerCycle;
    }

    void setNetworkCodesForPowerOff(final List<Integer> networkCodesForPowerOff) {
        this.networkCodesForPowerOff = networkCodesForPowerOff;
    }

    void setNotificationImage(final Bitmap notificationImage) {
        this.notificationImage = notificationImage;
    }

    void setNotificationImageFilePath(final String notificationImageFilePath) {
        this.notificationImageFilePath = notificationImageFilePath;
    }

    void setSimMccMnc(final String simMccMnc) {
        this.simMccMnc = simMccMnc;
    }

    void setWebPortalUrlParameters(final Map<String, String> webPortalUrlParameters) {
        this.webPortalUrlParameters = webPortalUrlParameters;
    }
}
