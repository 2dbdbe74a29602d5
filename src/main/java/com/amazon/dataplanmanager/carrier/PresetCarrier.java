/*
 * Lists the built-in carriers, each with a carrier key, an MCC/MNC regex taken from
 * CarrierConstants and a flag saying whether it supplies its own web-view setup. Lookups by
 * MCC/MNC or by key scan the constants in declaration order and fall back to UNKNOWN.
 * CarrierImpl.populateWebView checks the flag before delegating here, so a constant's own
 * populateWebView is used only when its flag is true.
 */
package com.amazon.dataplanmanager.carrier;

import android.content.Context;

import com.amazon.android.webkit.AmazonWebView;
import com.amazon.dataplanmanager.utils.Endpoints;

import org.apache.http.util.EncodingUtils;

/**
 * An enum that stores information about the
 * initial carriers that are bootstrapped with
 * the Data Plan Manager application.
 */
public enum PresetCarrier {

    ATT(
            "att",
            CarrierConstants.ATT_MCCMNC.getValue(),
            false),
    VERIZON(
            "verizon",
            CarrierConstants.VERIZON_MCCMNC.getValue(),
            true) {
        // Posts rather than loads: the landing-page data template has its placeholders filled from
        // the carrier, and the result is sent as the body of a POST to the landing URL.
        @Override
        public void populateWebView(final Context context, final AmazonWebView webView, final Carrier carrier, final boolean isOobe) {
            final String postUrl = CarrierConstants.VERIZON_LANDING_PAGE_URL.getValue();
            final CarrierUrlGeneratorHelper carrierUrlGeneratorHelper = new CarrierUrlGeneratorHelper(context);
            final String postData =
                    carrierUrlGeneratorHelper.substituteValues(CarrierConstants.VERIZON_LANDING_PAGE_DATA.getValue(), carrier);
            webView.postUrl(postUrl, EncodingUtils.getBytes(postData, "BASE64"));
        }
    },
    VODAFONE_GROUP(
            "vodafone_group",
            CarrierConstants.VODAFONE_GROUP_MCCMNC.getValue(),
            false),
    VODAFONE_UK(
            "vodafone_uk",
            CarrierConstants.VODAFONE_UK_MCCMNC.getValue(),
            true) {
        // During out-of-box setup this loads the main endpoint URL; otherwise it loads this
        // carrier's own landing page.
        @Override
        public void populateWebView(final Context context, final AmazonWebView webView, final Carrier carrier, final boolean isOobe) {
            if (isOobe) {
                defaultPopulateWebView(context, webView);
            } else {
                webView.loadUrl(CarrierConstants.VODAFONE_UK_LANDING_PAGE_URL.getValue());
            }
        }
    },
    VODAFONE_DE(
            "vodafone_de",
            CarrierConstants.VODAFONE_DE_MCCMNC.getValue(),
            true) {
        // Same split as the constant above, with this carrier's landing page.
        @Override
        public void populateWebView(final Context context, final AmazonWebView webView, final Carrier carrier, final boolean isOobe) {
            if (isOobe) {
                defaultPopulateWebView(context, webView);
            } else {
                webView.loadUrl(CarrierConstants.VODAFONE_DE_LANDING_PAGE_URL.getValue());
            }
        }
    },
    /**
     * Its regex matches only the literal text "-1", so lookups mostly reach it through the
     * fallback rather than by matching.
     */
    UNKNOWN(
            "unknown",
            "-1",
            false);


    public String carrierKey;
    public String mccMncRegex;
    public boolean overridePopulateWebView;

    PresetCarrier(final String carrierKey,
                  final String mccMncRegex,
                  final boolean overridePopulateWebView) {
        this.carrierKey = carrierKey;
        this.mccMncRegex = mccMncRegex;
        this.overridePopulateWebView = overridePopulateWebView;
    }

    /**
     * String.matches must match the whole input, and the first matching constant wins, so
     * declaration order decides between overlapping regexes; if none match, UNKNOWN is returned.
     */
    public static PresetCarrier getCarrierByMccMnc(final String mccmnc) {
        PresetCarrier carrier = PresetCarrier.UNKNOWN;
        for (PresetCarrier testCarrier : PresetCarrier.values()) {
            if (mccmnc.matches(testCarrier.mccMncRegex)) {
                carrier = testCarrier;
                break;
            }
        }
        return carrier;
    }

    /**
     * Exact, case-sensitive key comparison; keys that are not presets give UNKNOWN.
     */
    public static PresetCarrier getCarrierFromCarrierKey(String carrierKey) {
        for (PresetCarrier carrier : PresetCarrier.values()) {
            if (carrierKey.equals(carrier.getCarrierKey())) {
                return carrier;
            }
        }

        return PresetCarrier.UNKNOWN;
    }

    /* You can't override this method if you don't also change overridePopulateWebView to true */
    public void populateWebView(final Context context, final AmazonWebView webView, final Carrier carrier, final boolean isOobe) {
        defaultPopulateWebView(context, webView);
    }

    /**
     * Shared by the default populateWebView and by the out-of-box branch of the overriding
     * constants.
     */
    private static void defaultPopulateWebView(final Context context, final AmazonWebView webView) {
        webView.loadUrl(new Endpoints(context).mainUrl());
    }

    public String getCarrierKey() {
        return carrierKey;
    }

    public boolean overridesPopulateWebView() {
        return overridePopulateWebView;
    }

    /**
     * This overloads rather than overrides equals(Object), so it runs only when called with a
     * Carrier-typed argument; it compares this key to the carrier's lowercased name().
     */
    public boolean equals(Carrier carrier) {
        return carrierKey.equals(carrier.name().toLowerCase());
    }

    public String getMccMncRegex() {
        return mccMncRegex;
    }
}
