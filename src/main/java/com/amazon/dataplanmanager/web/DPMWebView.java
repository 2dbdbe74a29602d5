/*
 * Web view that sends URLs accepted by endpoints.isDpmUrl as authenticated POSTs carrying the
 * device payload and renders the response itself, while other URLs load normally. setMainActivtiy
 * must run before loadUrl or goBack because it creates the endpoints, payload provider and
 * JavaScript interface manager; setPostHelper must precede a POST and setPageLoadMetrics any page
 * event. Any client passed to setWebViewClient is wrapped by the nested WebViewClient, which
 * records page load metrics and then forwards.
 */
package com.amazon.dataplanmanager.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;

import com.amazon.android.webkit.AmazonWebBackForwardList;
import com.amazon.android.webkit.AmazonWebView;
import com.amazon.android.webkit.AmazonWebViewClient;
import com.amazon.dataplanmanager.activity.DataPlanManagerBaseActivity;
import com.amazon.dataplanmanager.metrics.PageLoadMetrics;
import com.amazon.dataplanmanager.model.PostResult;
import com.amazon.dataplanmanager.utils.Endpoints;
import com.amazon.dataplanmanager.web.interfaces.DPMPostListenerInterface;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

public class DPMWebView extends AmazonWebView {

    private static final String TAG = "DataPlanManager.DPMWebView";

    private DataPlanManagerBaseActivity mainActivity;
    private CustomerDeviceInformationProvider customerDeviceInformationProvider;
    private Endpoints endpoints;
    private PostRequestHelper postHelper;
    private DPMJavascriptInterfaceManager javaScriptManager;
    private PageLoadMetrics pageLoadMetrics;
    /**
     * One instance per view; setWebViewClient always installs it and puts the given client inside,
     * so the given client only sees callbacks through it.
     */
    private final WebViewClient client = new WebViewClient();
    @Override
    public void setWebViewClient(final AmazonWebViewClient webViewClient){
        super.setWebViewClient(client);
        client.setInner(webViewClient);
    }

    public DPMWebView(Context context) {
        super(context);
    }

    public DPMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DPMWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DPMWebView(Context context, Object dontCreateWindowHandler) {
        super(context, dontCreateWindowHandler);
    }

    @Override
    public void loadUrl(String url) {
        // The bridge is switched before the POST is sent, so the rendered response gets only the
        // interface its host matches.
        if(endpoints.isDpmUrl(url)) {
            mainActivity.displayLoadingDialog(this);
            javaScriptManager.setJavascriptInterface(url);
            try {
                postUrlAuthenticated(url, "application/json", customerDeviceInformationProvider.getPayloadAsBytes(mainActivity.getIntent()));
            } catch (JSONException e) {
                // If the payload cannot be built the error is only logged and no request is sent
                // for this URL.
                Log.e(TAG, String.format("Error generating JSON payload: %s", e.getMessage()), e);
            }
        }
        else{
            super.loadUrl(url);
        }
    }
    public void setPostHelper(PostRequestHelper postHelper){
        this.postHelper = postHelper;
    }

    public void setPageLoadMetrics(final PageLoadMetrics pageLoadMetrics){
        this.pageLoadMetrics = pageLoadMetrics;
        client.setPageLoadMetrics(pageLoadMetrics);
    }

    public void setMainActivtiy(final DataPlanManagerBaseActivity mainActivity) {
        this.mainActivity = mainActivity;
        customerDeviceInformationProvider = new CustomerDeviceInformationProvider(this.mainActivity);
        endpoints = new Endpoints(this.mainActivity);
        javaScriptManager = new DPMJavascriptInterfaceManager(this.mainActivity, this);
    }

    /**
     * The response is loaded with url as both base and history URL, so relative links resolve
     * against it and the back-forward list shows it; a failed request shows the fail page instead.
     * The load is timed from before the task starts.
     */
    public void postUrlAuthenticated(final String url, final String contentType, final byte[] payload){

        RetrieveContentTask retrieveTask = new RetrieveContentTask(postHelper, new DPMPostListenerInterface() {
            @Override
            public void onListen(PostResult result) {
                loadDataWithBaseURL(url, result.getData(), result.getMimeType(), result.getEncoding(), url);
            }

            @Override
            public void onFail(PostResult result) {
                onListen(getFailPagePostResult());
            }
        }, false);

        HttpPost httpPost = postHelper.newAuthenticatedPost(url);
        httpPost.setHeader(HTTP.CONTENT_TYPE, contentType);
        httpPost.setEntity(new ByteArrayEntity(payload));

        pageLoadMetrics.startPageLoad(url);

        retrieveTask.execute(httpPost);

    }

    /**
     * Falls back to an empty PostResult when the fail page cannot be built from its assets.
     */
    protected PostResult getFailPagePostResult(){
        PostResult result;
        try {
            result = new PostResult(InternalPageProvider.getFailPageContent(getContext()), "text/html", "utf-8");
        } catch (IOException e) {
            Log.w(TAG, "Failed to create failure page.");
            result = new PostResult();
        }
        return result;
    }

    @Override
    public void goBack() {
        // Example: with history [A, B] and B current, A is checked; if isDpmUrl accepts A, the
        // main endpoint is loaded through loadUrl rather than stepping back to A.
        String previousUrl = getPreviousUrl();
        if(endpoints.isDpmUrl(previousUrl)){
            loadUrl(endpoints.mainUrl());
        }
        else{
            super.goBack();
        }
    }


    /**
     * Returns an empty string when there is no earlier entry, that is when the current index is 0
     * or less.
     */
    private String getPreviousUrl(){
        final AmazonWebBackForwardList history = copyBackForwardList();
        final int currentIndex = history.getCurrentIndex();
        if(currentIndex > 0){
            return history.getItemAtIndex(currentIndex - 1).getUrl();
        }
        else{
            return "";
        }
    }

    /**
     * pageLoadMetrics must be set before the first page event, since each override calls it
     * without a null check. A start is recorded before forwarding, and a finish only after the
     * inner client has returned.
     */
    public static class WebViewClient extends AmazonWebViewClientWrapper {



        private PageLoadMetrics pageLoadMetrics;

        public void setPageLoadMetrics(final PageLoadMetrics pageLoadMetrics) {
            this.pageLoadMetrics = pageLoadMetrics;
        }

        @Override
        public void onPageStarted(AmazonWebView view, String url, Bitmap favIcon){
            pageLoadMetrics.startPageLoad(url);
            super.onPageStarted(view, url, favIcon);
        }

        @Override
        public void onPageFinished(AmazonWebView view, String url) {
            super.onPageFinished(view, url);
            pageLoadMetrics.finishPageLoad(url);
        }

        @Override
        public void onReceivedError(AmazonWebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Errors close the measurement under the failing URL together with the error code.
            pageLoadMetrics.finishPageLoad(failingUrl, errorCode);
        }
    }
}
