/*
 * Provides the fallback Carrier for carriers that are not supported, as one shared instance that a
 * holder class creates lazily. Its values are fixed: both notification names are "Unsupported",
 * the carrier key "UNKNOWN" prefixes every image file name, the list of required web parameters is
 * empty, and both modem power queries answer false. The notification bitmap is decoded once from
 * the launcher icon and cached in the instance. The notification image path is then built from
 * that cached bitmap.
 */
package com.amazon.dataplanmanager.carrier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amazon.android.webkit.AmazonWebView;
import com.amazon.dataplanmanager.R;
import com.amazon.dataplanmanager.utils.Endpoints;
import com.amazon.dataplanmanager.utils.cms.ImageWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implementation of {@link com.amazon.dataplanmanager.carrier.Carrier} that uses the unsupported
 * settings as appropriate.
 */
public final class UnsupportedCarrier implements Carrier {

    private UnsupportedCarrier() { }

    /**
     * The JVM initializes this holder only when getInstance first reads INSTANCE, so the instance
     * is built lazily and class initialization creates it only once.
     */
    private static class SingletonHolder {

        private static final UnsupportedCarrier INSTANCE = new UnsupportedCarrier();
    }

    /**
     * Return the singleton instance of {@link com.amazon.dataplanmanager.carrier.Carrier}
     * used for carriers that are not supported.
     *
     * @return Unknown Carrier implementation
     */
    public static UnsupportedCarrier getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final String MCC_MNC_REGEX = "-1";
    private static final String CARRIER_KEY = "UNKNOWN";
    private static final String NOTIFICATION_NAME = "Unsupported";
    private static final List<String> WEB_URL_PARAMETERS = new ArrayList<String>();
    /**
     * Holds the decoded launcher icon once getNotificationBitmap has run; it stays null until
     * then.
     */
    private Bitmap notificationBitmap;

    @Override
    public String getMccMncRegex() {
        return MCC_MNC_REGEX;
    }

    @Override
    public String getServerNotificationCarrierName() {
        return NOTIFICATION_NAME;
    }

    @Override
    public String getAndroidNotificationCarrierName() {
        return NOTIFICATION_NAME;
    }

    @Override
    public Bitmap getNotificationBitmap(Context context) {
        // The icon is decoded only on the first call; later calls return the cached bitmap and
        // ignore the context they pass.
        if (notificationBitmap == null) {
            notificationBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        }
        return notificationBitmap;
    }

    /**
     * Passes the cached bitmap to ImageWriter under IMAGE_FOLDER with the name
     * "UNKNOWN_notification_image", so it decodes the bitmap first if no earlier call has.
     */
    String getNotificationImageFilePath(Context context) {
        return ImageWriter.filePathForBitmap(
                getNotificationBitmap(context),
                Carrier.IMAGE_FOLDER,
                String.format("%s_notification_image", CARRIER_KEY)
        );
    }

    @Override
    public String getCmsImageLargeFilePath(Context context) {
        // The large and small CMS images differ only in drawable and name suffix: generic_562
        // becomes "UNKNOWN_large" and generic_198 becomes "UNKNOWN_small".
        return ImageWriter.filePathForDrawable(
                context,
                R.drawable.generic_562,
                Carrier.IMAGE_FOLDER,
                String.format("%s_large", CARRIER_KEY)
        );
    }

    @Override
    public String getCmsImageSmallFilePath(Context context) {
        return ImageWriter.filePathForDrawable(
                context,
                R.drawable.generic_198,
                Carrier.IMAGE_FOLDER,
                String.format("%s_small", CARRIER_KEY)
        );
    }

    /**
     * This method and powerCycleModemForNetworkCode answer false for every network code without
     * reading it.
     */
    @Override
    public boolean powerOffModemForNetworkCode(int networkCode) {
        return false;
    }

    @Override
    public boolean powerCycleModemForNetworkCode(int networkCode) {
        return false;
    }

    @Override
    public void populateWebView(Context context, AmazonWebView webView, boolean oobe) {
        // The oobe flag is ignored, and the view loads the main URL from Endpoints in every case.
        webView.loadUrl(new Endpoints(context).mainUrl());
    }

    @Override
    public Collection<String> getWebPortalRequiredParameters() {
        // Returns the shared static list itself, which stays empty, so every caller receives the
        // same instance.
        return WEB_URL_PARAMETERS;
    }

    @Override
    public String getDefaultValueForWebPortalParameter(String pramater) {
        // Every parameter name yields an empty string.
        return "";
    }

    @Override
    public String getCarrierKey() {
        return CARRIER_KEY;
    }
}
