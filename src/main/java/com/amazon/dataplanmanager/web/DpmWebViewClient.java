/*
 * Runs side effects around each page load in a web view. When a page starts, it shows a loading
 * dialog for non-local pages, sets up the JavaScript interface for that URL and starts load
 * timing. When a page finishes or fails, it ends the timing, dismisses the dialog and stops the
 * app startup timer. The callbacks use the four collaborators without null checks, so every setter
 * must be called before the first page loads.
 */
package com.amazon.dataplanmanager.web;

import android.graphics.Bitmap;
import android.util.Log;

import com.amazon.android.webkit.AmazonWebView;
import com.amazon.android.webkit.AmazonWebViewClient;
import com.amazon.dataplanmanager.activity.DataPlanManagerBaseActivity;
import com.amazon.dataplanmanager.metrics.DataPlanManagerMetrics;
import com.amazon.dataplanmanager.metrics.PageLoadMetrics;
import com.amazon.dataplanmanager.utils.Endpoints;

/**
 * DpmWebViewClient provides custom page load handling for the Data Plan Manager web site, including
 * the loading dialog, javascript interface setup and page load metrics.
 *
 */
public class DpmWebViewClient extends AmazonWebViewClient {

    private static final String  TAG = "DataPlanManager.DpmWebViewClient";
    private DataPlanManagerBaseActivity mainActivity;
    private DPMJavascriptInterfaceManager javaScriptManager;
    private Endpoints endpoints;
    private PageLoadMetrics pageLoadMetrics;

    @Override
    public boolean shouldOverrideUrlLoading(AmazonWebView webview, String url) {
        // Returning false lets the web view load every URL itself, so all navigation stays inside
        // this view.
        return false;
    }

    @Override
    public void onPageStarted(AmazonWebView view, final String url, Bitmap favicon) {
        if (!url.startsWith("file://")) {
            mainActivity.displayLoadingDialog(view);
        }

        javaScriptManager.setJavascriptInterface(url);
        pageLoadMetrics.startPageLoad(url);
    }

    @Override
    public void onPageFinished(AmazonWebView view, String url) {
        pageLoadMetrics.finishPageLoad(url);

        mainActivity.dismissLoadingDialog();
        DataPlanManagerMetrics.stopAppStartupTimer(mainActivity);
        // Clearing history once the main URL has finished means back navigation cannot return to
        // pages loaded before it.
        if (endpoints.isMainUrl(url)) {
            view.clearHistory();
        }
    }

    @Override
    public void onReceivedError(AmazonWebView view, int errorCode, String description, String failingUrl) {
        // Records the load as failed with its error code.
        pageLoadMetrics.finishPageLoad(failingUrl, errorCode);
        Log.e(TAG, String.format("Error with URL: %s, errorCode: %d, description: %s", failingUrl, errorCode, description));

        // Dismisses the dialog here too, so a failed load does not leave it showing.
        mainActivity.dismissLoadingDialog();
        DataPlanManagerMetrics.stopAppStartupTimer(mainActivity, errorCode);
    }

    /**
     * Must be set before any page finishes loading.
     */
    public void setEndpoints(Endpoints endpoints) {
        this.endpoints = endpoints;
    }

    public void setJavaScriptManager(DPMJavascriptInterfaceManager javaScriptManager) {
        this.javaScriptManager = javaScriptManager;
    }

    public void setMainActivity(DataPlanManagerBaseActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setPageLoadMetrics(PageLoadMetrics pageLoadMetrics) {
        this.pageLoadMetrics = pageLoadMetrics;
    }

}
