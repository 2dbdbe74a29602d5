/*
 * Gives page JavaScript a closeWebview call. The call power-cycles the modem through
 * ModemPowerCycleHelper and then finishes the activity, both on the UI thread.
 */
package com.amazon.dataplanmanager.web.interfaces;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.amazon.dataplanmanager.activity.DataPlanManagerBaseActivity;
import com.amazon.dataplanmanager.utils.ModemPowerCycleHelper;
import com.amazon.dataplanmanager.web.DPMWebView;

public class ATTJavascriptInterface extends DPMAbstractJavascriptInterface {

    private static final String TAG = "DataPlanManager.AttJavascriptInterface";

    public ATTJavascriptInterface(DataPlanManagerBaseActivity activity, DPMWebView webView) {
        super(activity, webView);
    }

    @JavascriptInterface
    public void closeWebview() {
        Log.i(TAG, "Closing Webview");
        // JavascriptInterface methods are called on a WebView background thread, so activity work
        // is posted to the UI thread; the power cycle is started before finish.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ModemPowerCycleHelper powerCycler = new ModemPowerCycleHelper(mActivity);
                powerCycler.powerCycle();
                mActivity.finish();
            }
        });
    }

}
