/*
 * Exposes methods to JavaScript on internal pages. The page can close or cancel the activity, load
 * URLs by GET or POST, start DPMActionService, post a notification or open a popup web view. Calls
 * arrive on a WebView background thread, so activity and web view work is mostly posted with
 * runOnUiThread. The authenticated POST and the popup launch run directly on the calling thread.
 * One DPMNotificationHelper is created per bridge and shared by the notification calls.
 */
package com.amazon.dataplanmanager.web.interfaces;

import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.amazon.dataplanmanager.activity.DataPlanManagerBaseActivity;
import com.amazon.dataplanmanager.activity.PopupWebviewActivity;
import com.amazon.dataplanmanager.carrier.Carrier;
import com.amazon.dataplanmanager.metrics.URLSanitizer;
import com.amazon.dataplanmanager.service.DPMActionService;
import com.amazon.dataplanmanager.utils.DPMNotificationHelper;
import com.amazon.dataplanmanager.web.DPMWebView;

import org.apache.http.util.EncodingUtils;

public class DPMInternalPageJavascriptInterface extends DPMAbstractJavascriptInterface {

    private static final String TAG = "DataPlanManager.DPMInternalJavascriptInterface";
    private DPMNotificationHelper notificationHelper;

    public DPMInternalPageJavascriptInterface(DataPlanManagerBaseActivity activity, DPMWebView webView) {
        super(activity, webView);
        notificationHelper = new DPMNotificationHelper(mActivity);
    }

    @JavascriptInterface
    public void closeWebview() {
        Log.i(TAG, "Closing Webview");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing reports success, while backFromDPM reports cancellation through
                // finishCancel.
                mActivity.finishSuccess();
            }
        });
    }

    @JavascriptInterface
    public void getRequestToUrl(final String url) {
        Log.i(TAG, String.format("GET for: %s", URLSanitizer.sanitizeUrl(url)));
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void postRequestToUrl(final String url, final String urlParams) {
        Log.i(TAG, String.format("POST for: %s", URLSanitizer.sanitizeUrl(url)));
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.postUrl(url, EncodingUtils.getBytes(urlParams, "BASE64"));
            }
        });
    }

    @JavascriptInterface
    public void postRequestToInternalUrl(final String url, final String urlParams) {
        Log.i(TAG, String.format("Internal POST: %s", URLSanitizer.sanitizeUrl(url)));
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is only queued here while the POST below starts at once, so the
                // request may begin before the dialog shows.
                mActivity.displayLoadingDialog(mWebView);
            }
        });
        // String.getBytes() encodes the JSON with the platform default charset.
        mWebView.postUrlAuthenticated(url, "application/json", urlParams.getBytes());
    }

    @JavascriptInterface
    public void getNextAction() {
        Log.i(TAG, "Received request to getNextAction");
        // Runs on the calling thread, before the service start is queued.
        notificationHelper.cancelPurchaseAvailableNotification();
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mActivity.startService(new Intent(mActivity, DPMActionService.class));
            }
        });
    }

    @JavascriptInterface
    public void backFromDPM() {
        Log.i(TAG, "Closing and going back");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.finishCancel();
            }
        });
    }

    @JavascriptInterface
    public void closeWebViewAndPostNotification(final String carrier,
            final String title, final String message) {
        Log.i(TAG, String.format("Closing and posting a notification for mccmnc <%s>, title <%s>, message<%s>",
                carrier, title, message));
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The carrier argument is an MCC-MNC string that is resolved to a Carrier before
                // the notification is built; the activity then finishes with success.
                notificationHelper.createDPMServerNotification(title, message, Carrier.getCarrierByMccMnc(carrier));
                mActivity.finishSuccess();
            }
        });
    }

    @JavascriptInterface
    public void openPopupWebview(final String url) {
        Log.i(TAG, String.format("Opening popup webview for url: %s", url));
        Intent popupWebviewIntent = new Intent(mActivity, PopupWebviewActivity.class);
        popupWebviewIntent.putExtra("popup_webview_url_key", url);
        // The popup activity reads the URL under "popup_webview_url_key" and the entry point under
        // "LaunchFrom"; it is started from the calling thread.
        popupWebviewIntent.putExtra("LaunchFrom", mActivity.getEntryPoint());
        mActivity.startActivity(popupWebviewIntent);
    }
}
