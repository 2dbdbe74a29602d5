/*
 * Loads a URL passed in the URL_KEY intent extra into the web view, but only while wifi is
 * connected. A blank URL finishes the activity at once, and without wifi the base class's no-wifi
 * handling runs instead. closeWebView clears the session cookies before finishing.
 */
package com.amazon.dataplanmanager.activity;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amazon.android.webkit.AmazonCookieManager;
import com.amazon.dataplanmanager.R;

import org.apache.commons.lang3.StringUtils;

public class PopupWebviewActivity extends DataPlanManagerBaseActivity {
    /**
     * Extra key callers must use to pass the page URL.
     */
    public static final String URL_KEY = "popup_webview_url_key";
    private static final String TAG = "DataPlanManager.PopupWebViewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentViewResId(R.layout.activity_popup_webview);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        String url = getIntent().getStringExtra(URL_KEY);
        // Null, empty and whitespace-only URLs all count as blank.
        if (StringUtils.isBlank(url)) {
            Log.e(TAG, "Blank URL sent with intent");
            finish();
        } else if (!isConnectedToWifi()) {
            handleNoWifi();
        } else {
            getWebView().loadUrl(url);
        }
    }

    /**
     * Clears the session cookies and closes the web view.
     *
     * @param view
     *            Not used
     */
    public void closeWebView(View view) {
        AmazonCookieManager.getInstance().removeSessionCookie();
        finish();
    }

    private boolean isConnectedToWifi() {
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return wifi.isConnected();
    }

}
