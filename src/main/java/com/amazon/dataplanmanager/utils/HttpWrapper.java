package com.amazon.dataplanmanager.utils;

import android.util.Log;

import com.amazon.identity.auth.device.api.AuthenticationAwareHttpClient;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A wrapper class for standard android http apis
 */
public class HttpWrapper {
    private static final String TAG = "DataPlanManager.HttpWrapper";
    /**
     * Executes the http request
     * @param httpRequestBase http request that needs to be executed
     * @return the http response for the request
     * @throws IOException if there was an error executing the request
     */
    public static HttpResponse executeHttpRequest(
            HttpUriRequest httpRequestBase) throws IOException {
        // Each call builds a fresh client, so no connection state is shared between requests.
        HttpClient httpClient =  getNewHttpClient();

        // Execute the request

        Log.d(TAG, "Starting HTTP request");
        // The response is returned with its entity unread. The caller must consume or close the
        // content stream.
        HttpResponse response = httpClient.execute(httpRequestBase);
        return response;
    }

    private static HttpClient getNewHttpClient() {
        HttpClient httpClient = new DefaultHttpClient();
        // This wraps the plain client in AuthenticationAwareHttpClient, so requests go through
        // that authenticating client.
        HttpClient authenticationAwareClient = new AuthenticationAwareHttpClient(httpClient);
        return authenticationAwareClient;
    }
}
