package com.amazon.dataplanmanager.activity;

import amazon.dialog.AmazonNoWifiDialog;
import amazon.dialog.AmazonOnDialogButtonClickListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.amazon.android.softkey.SoftkeyBar;
import com.amazon.android.softkey.SoftkeyBarManager;
import com.amazon.android.view.AmazonScreenModes;
import com.amazon.android.webkit.AmazonWebKitFactories;
import com.amazon.android.webkit.AmazonWebKitFactory;
import com.amazon.android.webkit.AmazonWebView;
import com.amazon.android.webkit.AmazonWebViewClient;
import com.amazon.dataplanmanager.R;
import com.amazon.dataplanmanager.metrics.DataPlanManagerMetrics;
import com.amazon.dataplanmanager.metrics.PageLoadMetrics;
import com.amazon.dataplanmanager.utils.Endpoints;
import com.amazon.dataplanmanager.web.CustomerDeviceInformationProvider;
import com.amazon.dataplanmanager.web.DPMJavascriptInterfaceManager;
import com.amazon.dataplanmanager.web.DPMWebView;
import com.amazon.dataplanmanager.web.InternalPageProvider;
import com.amazon.dataplanmanager.web.PostRequestHelper;
import com.amazon.dcp.settings.SettingString;

import java.io.IOException;

/**
 * Shared Activity initialization code for DataPlanManager Activities.
 */
public class DataPlanManagerBaseActivity extends Activity {

    private static final String TAG = "DataPlanManager.DataPlanManagerBaseActivity";

    public static final String BLANK_PAGE_URL = "file:///android_asset/blank.jsp";

    public static final String EMPTY_NO_CONNECTION_JSP_FILE_NAME = "empty_noconnectivity.jsp";

    /**
     * URLs with this prefix count as local pages and get no loading dialog.
     */
    private static final String FILE_PREFIX = "file://";

    private static final String USE_DEFAULT_USER_AGENT = "use_default_user_agent";

    /**
     * The sentinel default means no custom agent is set; any other value replaces the web view's
     * user agent string.
     */
    private static final SettingString CUSTOM_USER_AGENT = new SettingString("dpm_default_user_agent",
            USE_DEFAULT_USER_AGENT);

    /**
     * Static, so the WebKit factory is set up once per process and shared by every activity. It
     * stays false if the first call ran in the render process.
     */
    private static boolean sFactoryInit = false;

    private AmazonWebKitFactory factory = null;

    /**
     * Subclasses must set this via setContentViewResId before super.onCreate, which reads it to
     * set the content view; the default 0 is not a valid resource id.
     */
    private int contentViewResId;

    private DPMWebView webView = null;

    private Endpoints endpoints;

    private PostRequestHelper postHelper = null;

    protected boolean isOobe;

    // view
    protected AmazonNoWifiDialog noWifiDialog;
    protected ConnectivityManager connectivityManager;
    private ProgressDialog loadingDialog;

    // gesture detector
    private GestureDetectorCompat mDetector;

    // provider of customer and device information
    private CustomerDeviceInformationProvider customerDeviceInformationProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The information provider must exist before configureWindow, which reads the entry point
        // through it.
        Log.d(TAG, "onCreate()");

        // create the provider of customer and device information
        customerDeviceInformationProvider = new CustomerDeviceInformationProvider(this);

        // endpoints and postHelper must exist before initializeAmazonWebView: configureWebview
        // hands postHelper to the view, and the page client checks URLs against endpoints.
        endpoints = new Endpoints(this);

        postHelper = new PostRequestHelper(this);

        // configure content view
        int resId = getContentViewResId();
        // Set up configurations
        configureWindow(resId);

        // Must follow configureWindow, because the web view is looked up by id in the content view
        // set there.
        initializeAmazonWebView();

        // Get connectivity manager
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Gesture detection
        mDetector = new GestureDetectorCompat(this, new DPMGestureListener());
    }

    /**
     * Claims down and double-tap events so the detector reports them as handled; other gestures
     * keep the default behaviour.
     */
    class DPMGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            // TODO: don't just return true. Examine the actual return value
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent");
        // The detector gets the event first; Activity's default handling runs only if the detector
        // returns false. Since onDown returns true, a touch that starts a gesture counts as
        // consumed.
        return this.mDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
         // Soft keys are reset every time the activity becomes visible, not only when it is
         // created.
         configureSoftKeys();
    }

    /**
     * Override of default Activity method. Catches any lower-severity alerts
     * waiting to be displayed and dismisses them.
     *
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");

        // Dismiss the "No Wi-Fi" alert
        dismissNoWiFiDialog();

        // Dismiss the loading dialog if it's showing
        dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Releases the web view while the activity is still intact, before the superclass tears it
        // down.
        getWebView().destroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reached only for configuration changes the manifest declares as handled; the activity
        // and its web view are kept rather than recreated.
        Log.i(TAG, String.format("Skipping activity restart for config: %s", newConfig));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first and exits only when there is none. Returning true
        // consumes the key, so the default back handling doesn't finish the activity as well.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (getWebView().canGoBack()) {
                        Log.i(TAG, "Goback in webview.");
                        getWebView().goBack();
                    } else {
                        Log.i(TAG, "Exiting via back button.");
                        finish();
                    }
                    return true;
                default:
                    // fall back to the activity to handle this
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handle successful DPM action.
     */
    public void finishSuccess() {
        finish();
    }

    /**
     * Handle error scenario from DPM action
     */
    public void finishCancel() {
        finish();
    }

    /**
     * Set up the UX for the application main UX
     *
     * @param resId
     *            the resource identifier for application content view
     */
    protected void configureWindow(int resId) {
        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Keep the activity in portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Set the main view of the user interface for this application.
        setContentView(resId);

        // Reads the entry point through the information provider, so the provider must already be
        // created.
        String entryPoint = getEntryPoint();

        // Is this app started by oobe
        if ("OOBE".equals(entryPoint)) {
            // Exact, case-sensitive match; calling equals on the constant means a null entry point
            // just leaves isOobe false.
            configureViewForOobe();
            isOobe = true;
        }

    }
    /**
     * Obtain entry point from the starting intent and record into metrics.
     */
    protected void recordEntryPoint() {
        // Any entry point other than "OOBE", null included, is recorded as OtherEntry.
        String entryPoint = getEntryPoint();
        // record the entryPoint as part of metric
        if ("OOBE".equals(entryPoint)) {
            // what to record if entry is from oob workflow
            DataPlanManagerMetrics.setEntryPoint("OOBEEntry");
        } else {
            // what to record if entry is other than oob workflow
            DataPlanManagerMetrics.setEntryPoint("OtherEntry");
        }
    }

    public String getEntryPoint() {
        return customerDeviceInformationProvider.extractEntryPointFromIntent(getIntent());
    }

    /**
     * @return the rResId
     */
    protected int getContentViewResId() {
        return contentViewResId;
    }

    /**
     * @param resId
     *            the rResId to set
     */
    protected void setContentViewResId(int resId) {
        contentViewResId = resId;
    }

    /**
     * Configure the View for the OOBE work flow
     */
    private void configureViewForOobe() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Needs the content view already set so that layout_main_activity can be found.
        AmazonScreenModes.setAmazonSystemUi(findViewById(R.id.layout_main_activity), 1);
    }

    // Configure the Softkeys
    private void configureSoftKeys() {
        final SoftkeyBarManager mSoftkeyBarManager = (SoftkeyBarManager) this
                .getSystemService("softkeybar");

                // The softkey service may be absent; in that case the bar is left as it is.
                if (mSoftkeyBarManager != null) {
                // Reset the softkey bar to a single softkey
                    final SoftkeyBar mSoftkeyBar = mSoftkeyBarManager.getSoftkeyBar();
                    mSoftkeyBar.removeAll();
                    mSoftkeyBar.addSoftkey(1000);
                 }
    }

    /**
     * @return the customerDeviceInformationProvider
     */
    protected CustomerDeviceInformationProvider getCustomerDeviceInformationProvider() {
        return customerDeviceInformationProvider;
    }

    /**
     * @return the webView
     */
    protected DPMWebView getWebView() {
        return webView;
    }

    // Create the AmazonWebView and initialize it
    protected void initializeAmazonWebView() {

        // The first instance sets up the factory with the application context, so it is not tied
        // to this activity. Later instances only fetch the default factory. In the render process
        // this returns before any web view setup.
        if (!sFactoryInit) {
            final Context globalContext = getApplicationContext();
            factory = AmazonWebKitFactories.getDefaultFactory();
            // Nothing more to do in the renderer process.
            if (factory.isRenderProcess(globalContext)) {
                return;
            }
            factory.initialize(globalContext);
            factory.getCookieManager().setAcceptCookie(true);
            sFactoryInit = true;
        } else {
            factory = AmazonWebKitFactories.getDefaultFactory();
        }

        // Create a DPMWebView
        webView = (DPMWebView) findViewById(R.id.dpmwebview);
        // The layout must contain dpmwebview, and that view must be a DPMWebView.
        factory.initializeWebView(webView, 0, false, null);

        configureWebview(webView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebview(final DPMWebView webView) {
        webView.setPostHelper(postHelper);
        webView.setMainActivtiy(this);

        webView.setPageLoadMetrics(new PageLoadMetrics(this));

        // Create WebViewClient
        webView.setWebViewClient(new AmazonWebViewClient() {

            // One interface manager per client. onPageStarted sets the JavaScript interface for
            // each URL before the page's script runs.
            final DPMJavascriptInterfaceManager manager =
                    new DPMJavascriptInterfaceManager(DataPlanManagerBaseActivity.this, webView);

            @Override
            public boolean shouldOverrideUrlLoading(AmazonWebView view, String url) {
                // Do not override URL loading for the web view. The URLs are always
                // loaded within the application.
                return false;
            }

            @Override
            public void onPageStarted(AmazonWebView view, String url, Bitmap favicon) {
                // Display the loading dialog unless this is a local file
                if (!url.startsWith(FILE_PREFIX)) {
                    displayLoadingDialog(view);
                }

                manager.setJavascriptInterface(url);
            }

            @Override
            public void onPageFinished(final AmazonWebView view, final String url) {

                // dismiss the loading dialog
                dismissLoadingDialog();

                DataPlanManagerMetrics.stopAppStartupTimer(DataPlanManagerBaseActivity.this);

                // Clearing history once the main URL loads makes back from that page exit the
                // activity instead of returning to earlier pages.
                if (endpoints.isMainUrl(url)) {
                    view.clearHistory();
                }
            }

            @Override
            public void onReceivedError(AmazonWebView view, int errorCode, String description,
                    String failingUrl) {
                Log.e(TAG,
                        String.format("Error with URL: %s, errorCode: %d, description: %s",
                                failingUrl, errorCode, description));
                // Also dismissed on error, so a failed load doesn't leave the non-cancelable
                // dialog on screen.
                dismissLoadingDialog();
                // Record the error code with the startup timer.
                DataPlanManagerMetrics.stopAppStartupTimer(DataPlanManagerBaseActivity.this, errorCode);
            }
        });

        // Configure WebViewSettings
        // enable the use of JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(getResources().getColor(android.R.color.black));
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Disable zoom gestures for the view
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        // Disable wide viewport
        webView.getSettings().setUseWideViewPort(false);
        // Disable save form and password
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        // The user agent is overridden only when the setting differs from the sentinel.
        if (!USE_DEFAULT_USER_AGENT.equals(CUSTOM_USER_AGENT.getValue())) {
            // Set custom user agent string, if one is configured.
            webView.getSettings().setUserAgentString(CUSTOM_USER_AGENT.getValue());
        }

        // ignore any long click
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming every long press suppresses the web view's default long-press
                // handling.
                return true;
            }
        });
    }

    /**
     * Loads failure page into the web view.
     */
    public void loadErrorPage() {
        String failurePageData;
        try {
            // If the failure page asset can't be read, a plain title string is shown instead.
            failurePageData = InternalPageProvider.getFailPageContent(this);
        } catch (IOException e) {
            Log.e(TAG, "Failed to retrieve failure page.");
            failurePageData = getString(R.string.no_connectivity_title);
        }
        // No base URL is given, and "about:blank" is used as the history URL for the error
        // content.
        getWebView().loadDataWithBaseURL(null, failurePageData, "text/html", "utf-8", "about:blank");
    }

    /**
     * Displays loading dialog on top of current view
     *
     * @param view
     *            the view on which the dialog is displayed
     */
    public void displayLoadingDialog(AmazonWebView view) {
        // At most one dialog exists at a time; calls made while it is showing do nothing. It can't
        // be cancelled by the user, so only dismissLoadingDialog removes it, from onPageFinished,
        // onReceivedError or onStop.
        if (loadingDialog == null) {
            // Create ProgressDialog
            loadingDialog = new ProgressDialog(view.getContext());
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(view.getContext().getText(R.string.loading_dialog_message));
            // Show ProgressDialog
            loadingDialog.show();
            Log.i(TAG, "Showing loading dialog.");
        }
    }

    /**
     * Dismisses the loading dialog
     */
    public void dismissLoadingDialog() {
        // Dismiss ProgressDialog
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Reset to null so the next remote page start creates and shows a fresh dialog.
            loadingDialog = null;
            Log.i(TAG, "Dismissing loading dialog.");
        }
    }

    /**
     * Dismisses the "No Wi-Fi" alert.
     */
    public void dismissNoWiFiDialog() {
        if (noWifiDialog != null) {
            Log.i(TAG, "Dismissing no Wi-Fi dialog.");
            noWifiDialog.dismiss();
        }
    }

    /**
     * Show the 'No Wi-Fi' dialog... does not dismiss queued dialogs (loading,
     * progress, etc)
     */
    protected void handleNoWifi() {
        // Load the internal failure page first
        loadErrorPage();
        // The error page is loaded first so it sits behind the dialog.
        noWifiDialog = new AmazonNoWifiDialog(this);
        noWifiDialog.setOnButtonClickListener(new NoWifiClickListener());
        noWifiDialog.show();
    }

    /**
     * Private listener for button clicks on the 'No Wi-Fi' alert.
     */
    private class NoWifiClickListener implements AmazonOnDialogButtonClickListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onNegativeButtonClick(DialogInterface dialog) {
            Log.d(TAG, "Cancel button clicked on wifi error alert.");
            dialog.dismiss();
            // Cancel closes the whole activity, not just the alert.
            finish();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPositiveButtonClick(DialogInterface dialog) {
            // The positive button only logs here; this method neither dismisses the dialog nor
            // finishes the activity.
            Log.d(TAG, "Wireless Settings button clicked on wifi error alert");
        }
    }
}
