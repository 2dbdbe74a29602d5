/*
 * Gives page JavaScript an onSuccess call that power-cycles the modem on the UI thread. Unlike the
 * closeWebview call in the other carrier bridge, it leaves the activity open.
 */
package com.amazon.dataplanmanager.web.interfaces;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.amazon.dataplanmanager.activity.DataPlanManagerBaseActivity;
import com.amazon.dataplanmanager.utils.ModemPowerCycleHelper;
import com.amazon.dataplanmanager.web.DPMWebView;

public class VerizonJavascriptInterface extends DPMAbstractJavascriptInterface {

    private static final String TAG = "DataPlanManager.VerizonJavascriptInterface";

    public VerizonJavascriptInterface(DataPlanManagerBaseActivity activity, DPMWebView webView) {
        super(activity, webView);
    }

    @JavascriptInterface
    public void onSuccess() {
        Log.i(TAG, "Verizon Success.");
        // Posted because the call arrives on a WebView background thread, not the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ModemPowerCycleHelper powerCycler = new ModemPowerCycleHelper(mActivity);
                powerCycler.powerCycle();
            }
        });
    }

}
