package com.amazon.dataplanmanager.carrier;

import android.content.Context;

import com.amazon.android.webkit.AmazonWebView;
import com.amazon.dataplanmanager.carrier.att.AttUrlGenerator;
import com.amazon.dataplanmanager.utils.DPMPersistedDataAccessLayer;
import com.amazon.dataplanmanager.utils.Endpoints;

import org.apache.http.util.EncodingUtils;

/**
 * A enumeration class to keep track of mobile network carriers for which we want to
 * launch a landing page.
 */
public enum Carrier {
    ATT(CarrierConstants.ATT_MCCMNC.getValue(),"AT&T", "AT&T") {
        @Override
        public void populateWebView(Context context, AmazonWebView webView, boolean isOobn) {
            // The ATT URL comes from a persisted template if one was stored, otherwise from the
            // default template.
            AttUrlGenerator attUrlGenerator = new AttUrlGenerator(
                    new CarrierUrlGeneratorHelper(context),
                    new DPMPersistedDataAccessLayer(context)
            );

            webView.loadUrl(attUrlGenerator.getAttUrl());
        }
    },
    VERIZON(CarrierConstants.VERIZON_MCCMNC.getValue(),"Verizon","Verizon") {
        @Override
        public void populateWebView(Context context, AmazonWebView webView, boolean isOobn) {
            final String url = CarrierConstants.VERIZON_LANDING_PAGE_URL.getValue();
            final CarrierUrlGeneratorHelper urlGenerator  = new CarrierUrlGeneratorHelper(context);
            // The Verizon landing page is posted to rather than loaded. The form body is the
            // payload template with mdn, iccid and imei filled in for this device.
            webView.postUrl(url, EncodingUtils.getBytes(
                    urlGenerator.substituteValues(CarrierConstants.VERIZON_LANDING_PAGE_DATA.getValue(), VERIZON), "BASE64"));
        }
    },
    VODAFONE_GROUP(CarrierConstants.VODAFONE_GROUP_MCCMNC.getValue(), "Vodafone Group", "Vodafone") {
        @Override
        public void populateWebView(Context context, AmazonWebView webView, boolean isOobn) {
            defaultPopulateWebView(context, webView);
        }

    },
    VODAFONE_UK(CarrierConstants.VODAFONE_UK_MCCMNC.getValue(), "Vodafone UK", "Vodafone") {
        @Override
        public void populateWebView(Context context, AmazonWebView webView, boolean isOobn) {
            // When isOobn is set, Vodafone UK goes to the default main URL instead of its own
            // landing page. Vodafone DE behaves the same way.
            if (isOobn) {
                defaultPopulateWebView(context, webView);
            } else {
                webView.loadUrl(CarrierConstants.VODAFONE_UK_LANDING_PAGE_URL.getValue());
            }
        }
    },
    VODAFONE_DE(CarrierConstants.VODAFONE_DE_MCCMNC.getValue(), "Vodafone DE", "Vodafone") {
        @Override
        public void populateWebView(Context context, AmazonWebView webView, boolean isOobn) {
            if (isOobn) {
                defaultPopulateWebView(context, webView);
            } else {
                webView.loadUrl(CarrierConstants.VODAFONE_DE_LANDING_PAGE_URL.getValue());
            }
        }
    },
    /**
     * UNKNOWN is the fallback that both lookups return when nothing matches. Its "-1" pattern only
     * ever matches the literal "-1".
     */
    UNKNOWN("-1","Unknown","Unkown") {
        @Override
        public void populateWebView(Context context, AmazonWebView webView, boolean isOobn) {
            defaultPopulateWebView(context, webView);
        }
    };

    /**
     * This is shared by Vodafone Group, UNKNOWN, and the isOobn path of Vodafone UK and DE.
     */
    private static void defaultPopulateWebView(Context context, AmazonWebView webView) {
        final Endpoints endpoints = new Endpoints(context);
        webView.loadUrl(endpoints.mainUrl());
    }

    /**
     * Method to retrieve the carrier corresponding to the given MCCMNC.
     * @param mccmnc A MCC MNC numeric from either a SIM card or a network provider.
     * @return the corresponding carrier for the given MCC MNC.
     */
    public static Carrier getCarrierByMccMnc(final String mccmnc) {
        Carrier currentCarrier = UNKNOWN;
        for (Carrier carrier : values()) {
            // String.matches must match the whole MCCMNC, so the patterns act as if anchored.
            // Constants are tried in declaration order and the first match wins, so an earlier
            // constant takes any code that overlapping patterns share. A null mccmnc throws
            // NullPointerException.
            if (mccmnc.matches(carrier.mccMncRegex)) {
                currentCarrier = carrier;
                break;
            }
        }
        return currentCarrier;
    }

    /**
     * Method to retrieve the carrier corresponding to the given carrier name retrieved from the
     * device's notification service.
     * @param notificationCarrier the carrier name from the device's notification service.
     * @return the corresponding carrier for the given carrier name.
     */
    public static Carrier getCarrierFromServerNotificationCarrierName(
            final String notificationCarrier) {
        Carrier currentCarrier = UNKNOWN;
        for (Carrier carrier : values()) {
            // The comparison is exact and case-sensitive against the second constructor argument,
            // and the first constant in declaration order wins. A null name throws
            // NullPointerException.
            if (notificationCarrier.equals(carrier.serverNotificationCarrierName)) {
                currentCarrier = carrier;
                break;
            }
        }
        return currentCarrier;
    }

    /**
     * Every constant must supply its own body. The isOobn flag is ignored by ATT, Verizon,
     * Vodafone Group and UNKNOWN.
     */
    public abstract void populateWebView(Context context, AmazonWebView webView, boolean isOobn);

    Carrier(String mccMncRegex, String notificationCarrierName,
            String androidNotificationCarrierName) {
        this.mccMncRegex = mccMncRegex;
        serverNotificationCarrierName = notificationCarrierName;
        this.androidNotificationCarrierName = androidNotificationCarrierName;
    }

    public String mccMncRegex;
    public String serverNotificationCarrierName;
    public String androidNotificationCarrierName;
}
