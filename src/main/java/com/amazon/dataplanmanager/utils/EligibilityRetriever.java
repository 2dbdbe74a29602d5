/*
 * Decides OOBE eligibility by sending an authenticated POST with device information to the main
 * endpoint. It then checks whether the response body contains a token taken from settings. The
 * request is answered in the calling thread, which is why the eligibility service calls it from
 * its worker thread. A network failure, a null result or a null body all count as not eligible.
 */
package com.amazon.dataplanmanager.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.dataplanmanager.model.PostResult;
import com.amazon.dataplanmanager.web.CustomerDeviceInformationProvider;
import com.amazon.dataplanmanager.web.PostRequestHelper;
import com.amazon.dcp.settings.SettingString;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;

public class EligibilityRetriever {

    /**
     * Matched as a plain substring anywhere in the response; the setting can replace the default
     * token.
     */
    private static final SettingString OOBE_ELIGIBILITY_TOKEN = new SettingString(
            "oobe_eligibility_token", "SHOW3157930315DPM");

    private static final String TAG = "DataPlanManager.EligibilityRetriever";

    public EligibilityRetriever() {
    }

    public boolean getEligibility(Context context) {
        // Passes no intent on to the payload builder.
        return getEligibility(context, null);
    }

    public boolean getEligibility(Context context, Intent action) {
        CustomerDeviceInformationProvider cdip = new CustomerDeviceInformationProvider(context);
        Endpoints endpoints = new Endpoints(context);

        Log.i(TAG, "Checking eligibility.");

        PostRequestHelper helper = new PostRequestHelper(context);
        HttpPost httpPost = helper.newAuthenticatedPost(endpoints.mainUrl());

        PostResult result;
        try {
            result = helper.getResult(cdip.setPayload(httpPost, action));
        } catch (IOException e) {
            Log.i(TAG, "Failed to receive the page from the server."
                    + " Defaulting to not eligible in OOBE.");
            return false;
        }

        boolean shouldShow = extractEligibilityFromResult(context, result);

        Log.i(TAG, String.format("Is eligible: %s", shouldShow));

        return shouldShow;
    }

    private boolean extractEligibilityFromResult(Context context, PostResult result) {
        boolean showOobe = false;

        // A missing result or body leaves showOobe false.
        if (result != null && result.getData() != null) {
            showOobe = result.getData().contains(OOBE_ELIGIBILITY_TOKEN.getValue());
        }
        return showOobe;
    }
}
