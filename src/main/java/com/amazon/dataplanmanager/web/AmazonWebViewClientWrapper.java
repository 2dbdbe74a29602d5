/*
 * Forwards every web view client callback it overrides to a replaceable inner client, passing
 * arguments and return values through unchanged. Subclasses can override a callback, add their own
 * work and call super to keep the delegation, as DPMWebView's nested client does. Each call reads
 * the inner field at the moment it runs, so setInner takes effect from the next callback on. No
 * method checks for a missing inner client, so one must be set before the web view delivers any
 * callback, or the call throws NullPointerException.
 */
package com.amazon.dataplanmanager.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;

import com.amazon.android.webkit.AmazonHttpAuthHandler;
import com.amazon.android.webkit.AmazonSslErrorHandler;
import com.amazon.android.webkit.AmazonUrlRequest;
import com.amazon.android.webkit.AmazonWebResourceResponse;
import com.amazon.android.webkit.AmazonWebView;
import com.amazon.android.webkit.AmazonWebViewClient;
import com.amazon.android.webkit.PrerenderStatus;

public class AmazonWebViewClientWrapper extends AmazonWebViewClient {

    /**
     * Target of all forwarding; null until supplied by the constructor or setInner, and
     * replaceable at any time.
     */
    private AmazonWebViewClient inner;

    /**
     * Leaves the inner client null, so setInner has to follow before this wrapper is attached to a
     * view that can raise callbacks.
     */
    public AmazonWebViewClientWrapper(){
        this(null);
    }
    public AmazonWebViewClientWrapper(AmazonWebViewClient inner){
        this.inner = inner;
    }

    public void setInner(AmazonWebViewClient inner) {
        this.inner = inner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(AmazonWebView view, String url) {
        // The inner client's answer is returned as is, so it alone decides whether the navigation
        // is taken over.
        return inner.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onLoadResource(AmazonWebView view, String url) {
        inner.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(AmazonWebView view, String url) {
        inner.onPageFinished(view, url);
    }

    @Override
    public void onDocumentLoadFinished(AmazonWebView view) {
        inner.onDocumentLoadFinished(view);
    }

    @Override
    public void onPageStarted(AmazonWebView view, String url, Bitmap favicon) {
        inner.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(AmazonWebView view, int errorCode, String description, String failingUrl) {
        inner.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void doUpdateVisitedHistory(AmazonWebView view, String url, boolean isReload) {
        inner.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onReceivedHttpAuthRequest(AmazonWebView view, AmazonHttpAuthHandler handler, String host, String realm) {
        inner.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedSslError(AmazonWebView webView, AmazonSslErrorHandler sslErrorHandler, SslError sslError) {
        // Neither proceeding nor cancelling happens here; the SSL error handler goes to the inner
        // client, which alone decides the outcome.
        inner.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    @Override
    public void onReceivedLoginRequest(AmazonWebView view, String realm, String account, String args) {
        inner.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onFormResubmission(AmazonWebView view, Message dontResend, Message resend) {
        inner.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void onTooManyRedirects(AmazonWebView view, Message cancelMsg, Message continueMsg) {
        inner.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    public boolean shouldOverrideKeyEvent(AmazonWebView view, KeyEvent event) {
        return inner.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onUnhandledKeyEvent(AmazonWebView view, KeyEvent event) {
        inner.onUnhandledKeyEvent(view, event);
    }

    @Override
    public void onScaleChanged(AmazonWebView view, float oldScale, float newScale) {
        inner.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public AmazonWebResourceResponse shouldInterceptRequest(AmazonWebView webview, String url) {
        // Whatever the inner client returns, including null, is handed back to the web view
        // without change.
        return inner.shouldInterceptRequest(webview, url);
    }

    @Override
    public void onPrerenderingPageLoadFinished(AmazonWebView webView, String url, String referrer) {
        inner.onPrerenderingPageLoadFinished(webView, url, referrer);
    }

    @Override
    public void onPrerenderingStarted(AmazonWebView webView, String url, String referrer) {
        inner.onPrerenderingStarted(webView, url, referrer);
    }

    @Override
    public boolean shouldAllowPrerender(String url, String referrer) {
        // The prerender decision likewise comes from the inner client; this wrapper adds no rule
        // of its own.
        return inner.shouldAllowPrerender(url, referrer);
    }

    @Override
    public void onPrerenderingComplete(AmazonWebView webview, String url, String referrer, PrerenderStatus prerenderStatus) {
        inner.onPrerenderingComplete(webview, url, referrer, prerenderStatus);
    }

    @Override
    public void onBeforeUrlRequest(AmazonUrlRequest request) {
        inner.onBeforeUrlRequest(request);
    }

    @Override
    public void onCompletedUrlRequest(AmazonUrlRequest request) {
        inner.onCompletedUrlRequest(request);
    }


}
