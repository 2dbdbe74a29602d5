package com.amazon.dataplanmanager.carrier;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.dataplanmanager.metrics.DataPlanManagerMetrics;
import com.amazon.dataplanmanager.utils.DPMPersistedDataAccessLayer;
import com.amazon.dcp.settings.SettingString;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps the carriers persisted by earlier downloads and looks carriers up by MCC/MNC, key or
 * notification name. An unknown MCC/MNC is resolved through remote settings and saved.
 */
public class CarrierManager {

    private static final String TAG = "DataPlanManager.CarrierManager";

    public static final String SETTINGS_KEY_DOWNLOADED_CARRIER_KEYS = "dpm_downloaded_carrier_keys";

    private static final Gson GSON = new Gson();

    /**
     * Carriers loaded from the access layer.
     */
    private List<Carrier> carriers;

    private Context mContext;

    public CarrierManager(final Context context) {
        mContext = context;
        loadCarriers();
    }

    /**
     * Each stored key maps to that carrier's JSON. An entry that fails to parse is logged and
     * skipped, so it never stops the others from loading.
     */
    private void loadCarriers() {
        /*
         * Load persisted carriers
         */
        this.carriers = new ArrayList<>();
        final DPMPersistedDataAccessLayer accessLayer = new DPMPersistedDataAccessLayer(mContext);
        final Set<String> carrierKeys = accessLayer
                .getStringSet(SETTINGS_KEY_DOWNLOADED_CARRIER_KEYS, new HashSet<String>());
        for (String key : carrierKeys) {
            try {
                final String carrierJson = accessLayer.getString(key, "");
                final CarrierImpl carrier = GSON.fromJson(carrierJson, CarrierImpl.class);
                this.carriers.add(carrier);
                // Starts the image download again if an earlier one never finished, since the flag
                // is set only after a full success.
                if (!accessLayer.getBoolean(CarrierConstants.getRemoteSettingKey("%s_images_downloaded", key), false)) {
                    downloadImages(key);
                }
            } catch (final JsonParseException e) {
                Log.e(TAG, String.format("Failed to get to retrieve carrier information for %s from access layer.",
                        key), e);
            }
        }
    }

    /**
     * Retrieve Carrier details based on the provided MccMnc.
     * @param mccmnc Mobile Country Code + Mobile Network Code String
     * @return Carrier if the MccMnc matches, otherwise the remotely configured carrier
     *         or the Unsupported carrier if none is configured.
     */
    public Carrier getCarrierFromMccMnc(final String mccmnc) {
        // The first stored carrier whose pattern fully matches wins. mccmnc must not be null.
        for (Carrier carrier : carriers) {
            if (mccmnc.matches(carrier.getMccMncRegex())) {
                return carrier;
            }
        }

        // A carrier found remotely is saved but not added to the in-memory list. Later calls keep
        // going to remote settings until a new manager reloads from storage.
        return getRemoteCarrier(mccmnc);
    }

    /**
     * Retrieve Carrier details based on the provided Carrier Key.
     * @param carrierKey The name of the carrier
     * @return Carrier if the name matches, Unsupported carrier otherwise.
     */
    public Carrier getCarrierFromCarrierKey(final String carrierKey) {
        for (Carrier carrier : carriers) {
            if (carrierKey.equals(carrier.getCarrierKey())) {
                return carrier;
            }
        }

        return UnsupportedCarrier.getInstance();
    }

    /**
     * Retrieve carrier details based on the provided server notification carrier name
     * @param serverCarrierName The name of the carrier used to register with the server notification topic
     * @return The carrier with the matching name. Unsupported carrier if no match can be found.
     */
    public Carrier getCarrierFromServerNotificationCarrierName(final String serverCarrierName) {
        for (Carrier carrier : carriers) {
            if (serverCarrierName.equals(carrier.getServerNotificationCarrierName())) {
                return carrier;
            }
        }

        return UnsupportedCarrier.getInstance();
    }

    /**
     * The remote setting is keyed by the raw MCC/MNC, and its value is the carrier key. A blank
     * value means no carrier is configured, and Unsupported is returned.
     */
    private Carrier getRemoteCarrier(final String mccmnc) {
        try {
            // Recorded before the lookup, so misses with no remote carrier are counted too.
            DataPlanManagerMetrics.recordDownloadCarrierForMccMnc(mContext, mccmnc);
            final SettingString carrierKeySetting = new SettingString(mccmnc, "");
            if (!StringUtils.isBlank(carrierKeySetting.getValue())) {
                final String carrierKey = carrierKeySetting.getValue();
                DataPlanManagerMetrics.recordDownloadCarrierForCarrierKey(mContext, carrierKey);
                final CarrierImpl carrier = new CarrierImpl();
                carrier.setCarrierKey(carrierKey);
                carrier.setSimMccMnc(mccmnc);
                // The Unsupported carrier's images act as placeholders until the download service
                // replaces these paths.
                carrier.setCmsImageLargeFilePath(UnsupportedCarrier.getInstance().getCmsImageLargeFilePath(mContext));
                carrier.setCmsImageSmallFilePath(UnsupportedCarrier.getInstance().getCmsImageSmallFilePath(mContext));
                carrier.setNotificationImageFilePath(UnsupportedCarrier.getInstance().getNotificationImageFilePath(mContext));

                // Must be saved before the download starts: the service reads this JSON by carrier
                // key and does nothing if it is missing.
                saveRemoteCarrier(carrier);
                downloadImages(carrierKey);
                return carrier;
            }
        } catch (JsonParseException e) {
            Log.e(TAG, "Error occured while processing remote carrier information", e);
        }
        return UnsupportedCarrier.getInstance();
    }

    // saves carrier in access layer for remote retrieval later
    private void saveRemoteCarrier(final CarrierImpl carrier) {
        final DPMPersistedDataAccessLayer accessLayer = new DPMPersistedDataAccessLayer(mContext);
        accessLayer.putString(carrier.getCarrierKey(), GSON.toJson(carrier));
        Set<String> downloadedCarrierKeys =
                accessLayer.getStringSet(
                        CarrierManager.SETTINGS_KEY_DOWNLOADED_CARRIER_KEYS, new HashSet<String>());
        downloadedCarrierKeys.add(carrier.getCarrierKey());
        accessLayer.putStringSet(
                CarrierManager.SETTINGS_KEY_DOWNLOADED_CARRIER_KEYS, downloadedCarrierKeys);
    }

    /**
     * The service checks the images-downloaded flag itself, so starting it again for the same key
     * costs little.
     */
    private void downloadImages(final String carrierKey) {
        Intent imageDownloadIntent = new Intent(mContext, ImageDownloadService.class);
        imageDownloadIntent.putExtra("carrierKey", carrierKey);
        mContext.startService(imageDownloadIntent);
    }
}
