package com.amazon.dataplanmanager.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.amazon.dcp.settings.SettingInteger;
import com.amazon.dcp.settings.SettingString;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Detects WAN connectivity and captive portals by fetching a known file over HIPRI.
 */
public class WanConnectivityDetector {
    private static final String TAG = "DataPlanManager.WanConnectivityDetector";

    /**
     * Possible values returned from file fetch
     */
    public enum WanConnectivityStatus {
        CONNECTED(HTTP_SUCCESS),
        /**
         * CAPTIVE_PORTAL does not reflect an HTTP 302 response. HTTP_REDIRECT is returned whenever
         * the fetched body lacks the verification string.
         */
        CAPTIVE_PORTAL(HTTP_REDIRECT),
        DISCONNECTED(HTTP_FAIL);

        /**
         * Any code that no constant matches maps to DISCONNECTED.
         */
        public static WanConnectivityStatus getConnectivityStatus(int statusCode) {
            for (WanConnectivityStatus connectivityStatus : WanConnectivityStatus.values()) {
                if (statusCode == connectivityStatus.statusCode) {
                    return connectivityStatus;
                }
            }
            return DISCONNECTED;
        }
        private int statusCode;

        private WanConnectivityStatus(int statusCode) {
            this.statusCode = statusCode;
        }
    }

    // Return codes from file fetch
    static final int HTTP_SUCCESS = HttpURLConnection.HTTP_OK;
    static final int HTTP_FAIL = -1;
    static final int HTTP_REDIRECT = HttpURLConnection.HTTP_MOVED_TEMP;

    // Http File fetch url.
    static final SettingString HTTP_FILE_FETCH_URL
            = new SettingString("captive_portal_url", "http://portal-check.example/stub.html");

    //Verification string that will be found at the url above.
    static final SettingString VERIFICATION_STRING
            = new SettingString("captive_portal_verification_string", "81ce4465-7167-4dcb-835b-dcc9e44c112a");

    // Constants for http requests
    static final SettingInteger CONNECT_TIMEOUT_MILLIS
            = new SettingInteger("captive_portal_connect_timeout_millis", 5000);

    static final SettingInteger READ_TIMEOUT_MILLIS
            = new SettingInteger("captive_portal_read_timeout_millis", 5000);


    private final Context mContext;
    private ConnectivityManager connectivityManager;
    private HIPRILauncher launcher;

    /**
     * Assign local visibility Context and initialize local visibility variables
     *
     * @param context Context to retrieve app's resources and meta information.
     */
    public WanConnectivityDetector(Context context) {
        // The application context is kept, so the detector does not hold on to the caller's
        // context.
        this.mContext = context.getApplicationContext();
        connectivityManager = (ConnectivityManager) mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        launcher = new HIPRILauncher();
    }

    /**
     * Should return false if the real connectivity is not available or if connectivity is available
     * but the user is behind a captive portal.
     *
     * @return True if we are connected to the Internet
     */
    public boolean hasWanConnectivity() {
        // Each call runs a full HIPRI setup and file fetch. Calling this and isInWanCaptivePortal
        // means two fetches, which may disagree.
        return isMobileAvailable() && getFileFetchStatus() == HTTP_SUCCESS;
    }

    /**
     * If there is an Internet connection but it's behind a captive portal, this will return
     * true. It will return false if there is a real connection.
     *
     * @return True if we are connected to the Internet and behind a captive portal.
     */
    public boolean isInWanCaptivePortal() {
        return isMobileAvailable() && getFileFetchStatus() == HTTP_REDIRECT;
    }

    /**
     * @return The WAN connectivity status derived from the file fetch.
     */
    public WanConnectivityStatus getWanConnectivityStatus() {
        if (!isMobileAvailable()) {
            return WanConnectivityStatus.DISCONNECTED;
        } else {
            return WanConnectivityStatus.getConnectivityStatus(getFileFetchStatus());
        }

    }

    private boolean isMobileAvailable() {
        // This checks only that a mobile NetworkInfo exists, not that it is connected. A null
        // manager reports no mobile.
        return connectivityManager != null && connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null;
    }

    private int getFileFetchStatus() {
        String fetchedFile = fetchFile();

        // Null covers a failed HIPRI route as well as any IO failure.
        if (fetchedFile == null) {
            // If fetch has failed, we can't be sure if we are connect to WAN so we assume we return
            // failure.
            return HTTP_FAIL;
        } else if (fetchedFile.contains(VERIFICATION_STRING.getValue())) {
            // We are able to fetch and contents match, we are online
            return HTTP_SUCCESS;
        } else {
            // We are able to fetch without error but the contents don't match, we are under
            // a captive portal
            return HTTP_REDIRECT;
        }
    }

    /**
     * @return fetched content at {@link #HTTP_FILE_FETCH_URL} if successful.
     *         Null if failure.
     */
    String fetchFile() {
        InputStream contentStream = null;
        String ret = null;
        try {
	    // Routing the fetch host over HIPRI comes first. If that fails, null is returned and no
	    // request is made.
	    if(!launcher.useWanHipriForAddress(HTTP_FILE_FETCH_URL.getValue(), mContext)) {
                return ret;
            }

            HttpUriRequest request = new HttpGet(HTTP_FILE_FETCH_URL.getValue());
            // The HTTP status code is not checked. Any body returned, including an error or
            // redirect page, is searched for the verification string.
            HttpResponse response = HttpWrapper.executeHttpRequest(request);
            contentStream = response.getEntity().getContent();
	    // The body is decoded with the platform default charset.
	    ret = IOUtils.toString(contentStream);
        } catch (MalformedURLException e) {
            Log.w(TAG, String.format("Could not perform file fetch: %s", e.getMessage()));
        } catch (IOException e) {
            Log.w(TAG, String.format("Could not perform file fetch: %s", e.getMessage()));
        } finally {
            if(contentStream != null) {
                IOUtils.closeQuietly(contentStream);
            }

        }



        return ret;
    }

    /**
     * @param launcher
     *         HIPRILauncher
     * setter for local visibility variable
     */
    public void setLauncher(HIPRILauncher launcher) {
        this.launcher = launcher;
    }

    /**
     * setter for local visibility variable
     *
     * @param connectivityManager
     *         Used to fetch mobile network connectivity status.
     */
    public void setConnectivityManager(ConnectivityManager connectivityManager) {
        // A null manager makes every check report DISCONNECTED without fetching.
        this.connectivityManager = connectivityManager;
    }
}
