/*
 * Stand-in for the device's web engine: the base page client. Every callback has the default
 * behaviour: load every URL in the view, ignore the event, intercept nothing.
 */
package com.amazon.android.webkit;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;

public class AmazonWebViewClient {
    public boolean shouldOverrideUrlLoading(AmazonWebView view, String url) {
        return false;
    }

    public void onLoadResource(AmazonWebView view, String url) {
    }

    public void onPageFinished(AmazonWebView view, String url) {
    }

    public void onDocumentLoadFinished(AmazonWebView view) {
    }

    public void onPageStarted(AmazonWebView view, String url, Bitmap favicon) {
    }

    public void onReceivedError(AmazonWebView view, int errorCode, String description,
            String failingUrl) {
    }

    public void doUpdateVisitedHistory(AmazonWebView view, String url, boolean isReload) {
    }

    public void onReceivedHttpAuthRequest(AmazonWebView view, AmazonHttpAuthHandler handler,
            String host, String realm) {
    }

    public void onReceivedSslError(AmazonWebView view, AmazonSslErrorHandler handler,
            SslError error) {
    }

    public void onReceivedLoginRequest(AmazonWebView view, String realm, String account,
            String args) {
    }

    public void onFormResubmission(AmazonWebView view, Message dontResend, Message resend) {
    }

    public void onTooManyRedirects(AmazonWebView view, Message cancelMsg, Message continueMsg) {
    }

    public boolean shouldOverrideKeyEvent(AmazonWebView view, KeyEvent event) {
        return false;
    }

    public void onUnhandledKeyEvent(AmazonWebView view, KeyEvent event) {
    }

    public void onScaleChanged(AmazonWebView view, float oldScale, float newScale) {
    }

    public AmazonWebResourceResponse shouldInterceptRequest(AmazonWebView view, String url) {
        return null;
    }

    public void onPrerenderingPageLoadFinished(AmazonWebView view, String url, String referrer) {
    }

    public void onPrerenderingStarted(AmazonWebView view, String url, String referrer) {
    }

    public boolean shouldAllowPrerender(String url, String referrer) {
        return false;
    }

    public void onPrerenderingComplete(AmazonWebView view, String url, String referrer,
            PrerenderStatus status) {
    }

    public void onBeforeUrlRequest(AmazonUrlRequest request) {
    }

    public void onCompletedUrlRequest(AmazonUrlRequest request) {
    }
}
