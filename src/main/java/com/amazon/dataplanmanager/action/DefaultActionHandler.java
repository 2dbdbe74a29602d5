/*
 * Checks whether the device has WAN connectivity and reports the outcome to a server URL. The
 * detector's boolean becomes a connectivityResult header of "success" or "failure" on an
 * authenticated POST that also carries the device information payload. The collaborators are built
 * from the application context in the constructor and can be replaced through the setters.
 */
package com.amazon.dataplanmanager.action;

import android.content.Context;
import android.util.Log;

import com.amazon.dataplanmanager.utils.WanConnectivityDetector;
import com.amazon.dataplanmanager.web.CustomerDeviceInformationProvider;
import com.amazon.dataplanmanager.web.PostRequestHelper;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;

public class DefaultActionHandler {
    private static final String TAG = "DataPlanManager.DefaultActionHandler";
    static final String VERIFICATION_HEADER = "connectivityResult";
    private Context mContext;
    private CustomerDeviceInformationProvider informationProvider;
    private PostRequestHelper postHelper;
    private WanConnectivityDetector detector;
    public DefaultActionHandler(Context mContext) {
        this.mContext = mContext.getApplicationContext();
        this.informationProvider = new CustomerDeviceInformationProvider(this.mContext);
        this.postHelper = new PostRequestHelper(this.mContext);
        this.detector = new WanConnectivityDetector(this.mContext);
    }

    public void verifyWanConnectivity(final String returnUrl) {
        boolean result = detector.hasWanConnectivity();
        Log.i(TAG, String.format("WAN connectivity: %s", result));
        tryReportResult(result, returnUrl);
    }

    private void tryReportResult(final boolean result,
            final String returnUrl) {
        // The authenticated POST for returnUrl is passed through the information provider, and the
        // request it returns is the one sent, so the result header is added after the payload is
        // set.
        final HttpPost httpPost = informationProvider.setPayload(postHelper.newAuthenticatedPost(returnUrl), null);

        final String payload = result ? "success" : "failure";
        httpPost.addHeader(VERIFICATION_HEADER, payload);

        try {
            postHelper.getHttpResponse(httpPost);
        } catch (IOException e) {
            Log.w(TAG, "Failed to report wan connectivity result.");
        }
    }

    /**
     * Each setter replaces a helper built in the constructor, and later calls use the replacement.
     */
    public void setCustomerDeviceInformationProvider(final CustomerDeviceInformationProvider informationProvider) {
    	this.informationProvider = informationProvider;
    }
    
    public void setPostHelper(final PostRequestHelper postHelper) {
    	this.postHelper = postHelper;
    }

    public void setDetector(final WanConnectivityDetector detector) {
    	this.detector = detector;
    }
}
