/*
 * Stand-in for the device's web engine (a renderer, not rebuilt): AmazonWebView is the host's
 * android.webkit.WebView and hands every call on to it. The host's WebView keeps no record of
 * postUrl, so the stand-in also logs the URL and body it is asked to post.
 */
package com.amazon.android.webkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;

public class AmazonWebView extends WebView {
    private static final String TAG = "AmazonWebView";

    public AmazonWebView(Context context) {
        super(context);
    }

    public AmazonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmazonWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AmazonWebView(Context context, Object dontCreateWindowHandler) {
        super(context);
    }

    /**
     * Installs a host client that forwards the page callbacks to the given client.
     */
    public void setWebViewClient(final AmazonWebViewClient client) {
        super.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(AmazonWebView.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(AmazonWebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(AmazonWebView.this, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                client.onReceivedError(AmazonWebView.this, errorCode, description, failingUrl);
            }
        });
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        Log.i(TAG, String.format("postUrl %s body=%s", url,
                new String(postData, StandardCharsets.UTF_8)));
        super.postUrl(url, postData);
    }

    @Override
    public AmazonWebBackForwardList copyBackForwardList() {
        return new AmazonWebBackForwardList(super.copyBackForwardList());
    }
}
