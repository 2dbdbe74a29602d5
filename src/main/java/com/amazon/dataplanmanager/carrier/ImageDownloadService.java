/*
 * Background service that downloads a carrier's large, small and notification images from URLs
 * held in per-carrier remote settings, records their file paths in the carrier's persisted JSON,
 * and marks the carrier as done. Each intent carries a carrier key, and a persisted per-carrier
 * flag turns further requests into no-ops once a download has completed. After saving, it
 * refreshes the carousel thumbnail only when the device's SIM operator matches the carrier's
 * MCC/MNC regex.
 */
package com.amazon.dataplanmanager.carrier;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.amazon.android.util.PiiUtil;
import com.amazon.dataplanmanager.utils.DPMPersistedDataAccessLayer;
import com.amazon.dataplanmanager.utils.cms.CarouselHelper;
import com.amazon.dataplanmanager.utils.cms.ImageWriter;
import com.amazon.dataplanmanager.utils.telephony.DPMTelephonyManager;
import com.amazon.dcp.settings.SettingString;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

/**
 * Downloads Carrier Images for a given remote Carrier
 */
public class ImageDownloadService extends IntentService {

    private static final String TAG = "DataPlanManager.ImageDownloadService";

    public ImageDownloadService() {
        super("ImageDownloadService");
    }

    /**
     * IntentService runs this on a worker thread one intent at a time, so the network work stays
     * off the main thread and two requests for the same key never overlap.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        final String carrierKey =
                workIntent.getStringExtra("carrierKey");
        Log.i(TAG, String.format("Recieved intent for carrier: %s", carrierKey));

        final DPMPersistedDataAccessLayer accessLayer = new DPMPersistedDataAccessLayer(this);
        // The flag is set only after a complete update, so a failed attempt leaves it false and a
        // later request retries.
        if (!accessLayer.getBoolean(CarrierConstants.getRemoteSettingKey("%s_images_downloaded", carrierKey),
                false)) {
            getCarrierImages(carrierKey);
        } else {
            Log.i(TAG, String.format("Already downloaded images for %s", carrierKey));
        }
    }

    private void getCarrierImages(final String carrierKey) {
        Log.i(TAG, String.format("Downloading images for carrier: %s", carrierKey));

        final SettingString largeCmsImageUrlSetting =
                new SettingString(
                        CarrierConstants.getRemoteSettingKey("%s_cms_image_large_url", carrierKey), "");
        final SettingString smallCmsImageUrlSetting =
                new SettingString(
                        CarrierConstants.getRemoteSettingKey("%s_cms_image_small_url", carrierKey), "");
        final SettingString notificationImageUrlSetting =
                new SettingString(
                        CarrierConstants.getRemoteSettingKey("%s_notification_image_url", carrierKey), "");
        // All three downloads finish before anything is persisted. A failure in any one skips the
        // whole update, including an empty URL from an unset setting, because new URL("") throws
        // MalformedURLException, an IOException.
        try {
            final Bitmap cmsImageLarge = downloadImage(largeCmsImageUrlSetting.getValue());
            final Bitmap cmsImageSmall = downloadImage(smallCmsImageUrlSetting.getValue());
            final Bitmap notificationImage = downloadImage(notificationImageUrlSetting.getValue());

            String cmsImageLargeFilePath = ImageWriter.filePathForBitmap(cmsImageLarge,
                    Carrier.IMAGE_FOLDER,
                    String.format("%s_large", carrierKey));
            String cmsImageSmallFilePath = ImageWriter.filePathForBitmap(cmsImageSmall,
                    Carrier.IMAGE_FOLDER,
                    String.format("%s_small", carrierKey));
            String notificationImageFilePath = ImageWriter.filePathForBitmap(notificationImage,
                    Carrier.IMAGE_FOLDER,
                    String.format("%s_notification_image", carrierKey));

            final Gson gson = new Gson();

            final DPMPersistedDataAccessLayer accessLayer = new DPMPersistedDataAccessLayer(this);
            // The carrier is re-read from the access layer rather than passed in; an empty stored
            // string makes Gson return null, which leads to the else branch.
            final CarrierImpl carrier = gson.fromJson(accessLayer.getString(carrierKey, ""), CarrierImpl.class);

            if (carrier != null) {
                Log.i(TAG, "Updating carrier images");
                carrier.setCmsImageLargeFilePath(cmsImageLargeFilePath);
                carrier.setCmsImageSmallFilePath(cmsImageSmallFilePath);
                carrier.setNotificationImageFilePath(notificationImageFilePath);
                // The flag and the updated JSON are written before the carousel update, so a
                // problem there does not trigger a second download.
                accessLayer.putBoolean(CarrierConstants.getRemoteSettingKey("%s_images_downloaded", carrierKey), true);
                accessLayer.putString(carrierKey, gson.toJson(carrier));
                updateCarousel(carrier);
            } else {
                Log.i(TAG, "No carrier information found");
            }
        } catch (IOException e) {
            Log.e(TAG, "Error occured while downloading carrier image", e);
        } catch (JsonParseException e) {
            Log.e(TAG, "Error occured while processing JSON carrier information", e);
        }
    }

    /**
     * Decodes the response body straight into a Bitmap, which is null when the data is not a
     * decodable image; the finally block disconnects whether decoding succeeds or throws.
     */
    private Bitmap downloadImage(final String downloadUrl) throws IOException {
        Log.d(TAG, String.format("Downloading image at URL: %s",
                PiiUtil.maskString(downloadUrl)));
        URL url = new URL(downloadUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try {
            return BitmapFactory.decodeStream(new BufferedInputStream(urlConnection.getInputStream()));
        } finally {
            urlConnection.disconnect();
        }
    }

    private void updateCarousel(final Carrier carrier) {
        DPMTelephonyManager telephonyManager = new DPMTelephonyManager(this);
        String simMccMnc = telephonyManager.getSimOperator();
        Log.d(TAG, String.format("simMccMnc:%s", simMccMnc));
        // A blank SIM operator skips the match; getMccMncRegex reads the remote regex setting on
        // each call.
        if (!StringUtils.isBlank(simMccMnc)
                && simMccMnc.matches(carrier.getMccMncRegex())) {
            Log.d(TAG, "Updating carousel icon");
            CarouselHelper carouselHelper = new CarouselHelper(this);
            carouselHelper.updateThumbnailTo(carrier);
        }
    }
}
