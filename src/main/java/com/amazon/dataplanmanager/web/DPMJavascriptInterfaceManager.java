/*
 * Decides which JavaScript bridge object the web view exposes, based on the host of the URL about
 * to load. Three bridge objects are built once at construction, each stored under a compiled host
 * pattern together with the name it is exposed as; patterns and names come from settings with
 * built-in defaults. setJavascriptInterface first removes every known name from the view and then
 * adds at most one bridge, so a page never keeps the bridge of the page before it.
 */
package com.amazon.dataplanmanager.web;

import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.amazon.android.webkit.AmazonWebView;
import com.amazon.dataplanmanager.activity.DataPlanManagerBaseActivity;
import com.amazon.dataplanmanager.utils.Endpoints;
import com.amazon.dataplanmanager.web.interfaces.ATTJavascriptInterface;
import com.amazon.dataplanmanager.web.interfaces.DPMAbstractJavascriptInterface;
import com.amazon.dataplanmanager.web.interfaces.DPMInternalPageJavascriptInterface;
import com.amazon.dataplanmanager.web.interfaces.VerizonJavascriptInterface;
import com.amazon.dcp.settings.SettingString;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class DPMJavascriptInterfaceManager
{

    /**
     * first holds the name the bridge is exposed as in JavaScript, second the bridge object
     * itself.
     */
    private class JsPair extends Pair<String, DPMAbstractJavascriptInterface>
    {
        public JsPair(String first, DPMAbstractJavascriptInterface second)
        {
            super(first, second);
        }
    }

    private static final String TAG = "DataPlanManager.DPMJavascriptInterfaceManager";
    /**
     * Each pattern is applied with matches() to the host alone, so it has to cover the whole host
     * name, not just part of it.
     */
    private static final SettingString DPM_DOMAIN_REGEX = new SettingString("dpm_domain_regex", "^(dpm-ilaw[.]integ[.]amazon[.]com)|(dataplanmanager-na[.]amazonpmi[.]com)|(dataplanmanager-na[.]amazon[.]com)|dataplanmanager-eu[.]amazon[.]com$");
    private static final SettingString ATT_DOMAIN_REGEX = new SettingString("att_domain_regex", "^.*[.]att[.]com$");
    private static final SettingString VERIZON_DOMAIN_REGEX = new SettingString("verizon_domain_regex", "^.*[.]verizonwireless[.]com$");

    private static final SettingString VERIZON_JAVASCRIPT_INTERFACE_NAME = new SettingString("dpm_verizon_javascript_interface_name", "orderStatus");
    private static final SettingString ATT_JAVASCRIPT_INTERFACE_NAME = new SettingString("dpm_att_javascript_interface_name", "NativeApp");
    private static final SettingString DPM_INTERNAL_JAVASCRIPT_INTERFACE_NAME = new SettingString("dpm_internal_javascript_interface_name", "DPMInterface");

    final DPMWebView mWebView;
    final DataPlanManagerBaseActivity mActivity;
    Endpoints endpoints;

    /**
     * Keyed by Pattern, which keeps Object's identity equality, so two entries never replace each
     * other even when their regex text is equal.
     */
    Map<Pattern, JsPair> jsInterfaceMap;

    public DPMJavascriptInterfaceManager(DataPlanManagerBaseActivity activity, DPMWebView webView)
    {
        mActivity = activity;
        mWebView = webView;
        endpoints = new Endpoints(activity);
        setupMaps();
    }

    /**
     * Setting values are read here once, so a later change to a setting does not affect this
     * manager.
     */
    private void setupMaps()
    {
        jsInterfaceMap = new HashMap<Pattern, JsPair>();

        addJsInterfaceToMaps(new VerizonJavascriptInterface(mActivity, mWebView), VERIZON_DOMAIN_REGEX.getValue(), VERIZON_JAVASCRIPT_INTERFACE_NAME.getValue());
        addJsInterfaceToMaps(new ATTJavascriptInterface(mActivity, mWebView),  ATT_DOMAIN_REGEX.getValue(), ATT_JAVASCRIPT_INTERFACE_NAME.getValue());
        addJsInterfaceToMaps(new DPMInternalPageJavascriptInterface(mActivity, mWebView),  DPM_DOMAIN_REGEX.getValue(), DPM_INTERNAL_JAVASCRIPT_INTERFACE_NAME.getValue());
    }

    private void addJsInterfaceToMaps(DPMAbstractJavascriptInterface jsInterface, String domainRegex, String interfaceName)
    {
        JsPair jsEntry = new JsPair(interfaceName, jsInterface);
        jsInterfaceMap.put(Pattern.compile(domainRegex), jsEntry);
    }

    public void setJavascriptInterface(String url)
    {
        //Remove all interfaces to ensure prior page interfaces aren't exposed
        removeAllInterfaces(mWebView);

        //Add new interface (if necessary)
        addInterface(url);
    }

    /**
     * Uri.parse yields a null host for a string without an authority, such as a bare path; then no
     * bridge is added and the log shows null.
     */
    private void addInterface(String url)
    {
        String interfaceName;
        DPMAbstractJavascriptInterface jsInterface;
        Uri parsed = Uri.parse(url);
        if(parsed.getHost() != null)
        {
            // HashMap iteration order is unspecified, so if one host matched several patterns,
            // which bridge wins is not fixed.
            for (Map.Entry<Pattern, JsPair> jsInterfaceEntry : jsInterfaceMap.entrySet())
            {
                if (jsInterfaceEntry.getKey().matcher(parsed.getHost()).matches())
                {
                    interfaceName = jsInterfaceEntry.getValue().first;
                    Log.i(TAG, String.format("Loading javascript interface with interfaceName:<%s> for domain <%s>", interfaceName, parsed.getHost()));
                    jsInterface = jsInterfaceEntry.getValue().second;
                    mWebView.addJavascriptInterface(jsInterface, interfaceName);
                    // Returning here stops the search after the first match, so at most one bridge
                    // is added per load.
                    return;
                }
            }
        }

        Log.i(TAG, String.format("No javascript interface necessary for domain <%s>", parsed.getHost()));
    }

    private void removeAllInterfaces(AmazonWebView webView)
    {
        for (Map.Entry<Pattern, JsPair> jsInterfaceEntry : jsInterfaceMap.entrySet()) {
            webView.removeJavascriptInterface(jsInterfaceEntry.getValue().first);
        }
    }

}
