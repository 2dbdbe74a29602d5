/*
 * Base for the JavaScript bridge objects; it keeps the activity and web view in package-private
 * fields so that subclasses in this package can use them.
 */
package com.amazon.dataplanmanager.web.interfaces;

import com.amazon.dataplanmanager.activity.DataPlanManagerBaseActivity;
import com.amazon.dataplanmanager.web.DPMWebView;

public abstract class DPMAbstractJavascriptInterface {
    final DataPlanManagerBaseActivity mActivity;
    final DPMWebView mWebView;
    public DPMAbstractJavascriptInterface(DataPlanManagerBaseActivity activity,
            DPMWebView webView) {
        mActivity = activity;
        mWebView = webView;
    }
}
