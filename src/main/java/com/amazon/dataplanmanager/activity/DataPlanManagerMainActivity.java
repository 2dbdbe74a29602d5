/*
 * Shows a carrier web page chosen from the SIM's MCC/MNC, after checks for parental controls,
 * connectivity and device registration. onStart is the main decision path. On a forced-WAN launch
 * with no active network, it waits for a mobile data connection or a timeout. onWaitDone then runs
 * onStart again, with an AtomicBoolean letting only the first of those two triggers do so. onStop
 * records a lock-screen entry point in the intent, which the next onStart swaps back, and after a
 * forced-WAN launch it turns wifi back on and schedules a service. During OOBE a wifi-state
 * receiver raises a non-cancelable no-wifi dialog, and the finish methods report results back to
 * OOBE.
 */
package com.amazon.dataplanmanager.activity;

import amazon.dialog.AmazonNoAccountDialog;
import amazon.dialog.AmazonNoWifiDialog;
import amazon.dialog.AmazonOnDialogButtonClickListener;
import amazon.dialog.AmazonOnDialogButtonClickReplacement;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.amazon.dataplanmanager.R;
import com.amazon.dataplanmanager.carrier.Carrier;
import com.amazon.dataplanmanager.carrier.vodafonegroup.VodafoneGroupPostTransformationActivity;
import com.amazon.dataplanmanager.carrier.vodafonegroup.VodafoneGroupPostTransformationService;
import com.amazon.dataplanmanager.utils.DPMActivityMonitor;
import com.amazon.dataplanmanager.utils.DPMTelephonyManager;
import com.amazon.dataplanmanager.utils.cms.CarouselHelper;
import com.amazon.dataplanmanager.web.CustomerDeviceInformationProvider;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.policy.AmazonPolicyManager;
import com.amazon.policy.Policy;

import java.util.concurrent.atomic.AtomicBoolean;

public class DataPlanManagerMainActivity extends DataPlanManagerBaseActivity {
    /**
     * Request code that links the parental-control password screen started in
     * checkParentalControls to the check in onActivityResult.
     */
    private static final int REQUEST_CODE_PWD = 123456;
    private static final String TAG = "DataPlanManager.MainActivity";
    /**
     * Set true before a WAN wait and cleared by compareAndSet in onWaitDone, so the data-connected
     * callback and the timeout together rerun onStart at most once per wait.
     */
    private AtomicBoolean shouldCallOnStartAfterWaitingForWanConnection = new AtomicBoolean();
    /**
     * True from a forced-WAN launch until the next onStop, which uses it to re-enable wifi and
     * then clears it.
     */
    private boolean connectionForcedOverWan = false;
    private AmazonNoAccountDialog noAccountDialog;
    private BroadcastReceiver mWifiStateChangedReceiver;
    private DPMPhoneStateListener phoneStateListener;
    private static boolean didDpmEnableWan = false;

    public static void setDidDpmEnableWanToFalse() {
        didDpmEnableWan = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, String.format("Activity created with configuration: %s", getResources().getConfiguration()));
        // The layout id is stored before super.onCreate, so it is already set when the base
        // class's onCreate runs.
        setContentViewResId(R.layout.activity_data_plan_manager_main);
        super.onCreate(savedInstanceState);
        recordEntryPoint();
    }

    private void loadCarrierPage() {
        DPMTelephonyManager tm = new DPMTelephonyManager(this);
        String mccMnc = tm.getSimOperator();
        // The SIM operator string selects the Carrier, and isOobe is passed through so the page
        // can differ during setup.
        Carrier.getCarrierByMccMnc(mccMnc).populateWebView(this, getWebView(), isOobe);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with setDpmMainActivityInactive in onStop.
        new DPMActivityMonitor(this).setDpmMainActivityActive();
        // May start the password activity. onStart keeps running, and a cancelled result later
        // finishes the activity in onActivityResult.
        checkParentalControls();
        Log.d(TAG, "onStart()");
        // Update Carousal
        CarouselHelper carouselHelper = new CarouselHelper(this);
        carouselHelper.updateCarousel();
        if (isOobe) {
            configureNoWifiForOobe();
        }
        if ("ENTRY_POINT_FORCED_WAN_BY_TURNING_OFF_WIFI_VALUE".equals(getCustomerDeviceInformationProvider()
                .extractEntryPointFromIntent(getIntent()))) {
            Log.i(TAG, "Forced wan connection requested. Waiting for wan connection to establish.");
            connectionForcedOverWan = true;
            // We reset the intent so that if we are resumed without new intents (user-level launch) we don't think that we forced a wan connection.
            setIntent(new Intent());
            // If a network is already active, the wait is skipped and the normal flow below runs
            // at once.
            if (hasNoConnectivity()) {
                tryWaitForWanConnectivity();
                // The rest of onStart is deferred to the rerun from onWaitDone. The intent was
                // already reset, so that rerun no longer sees the forced-WAN entry point and goes
                // straight to the checks below.
                return;
            }
        }
        // Outside OOBE, airplane mode counts as no connection even when a network is active.
        // During OOBE this branch is skipped because the wifi receiver shows the no-wifi dialog
        // instead.
        if (!isOobe && (hasNoConnectivity() || airplaneModeIsOn())) {
            handleNoWifi();
        } else if (!deviceIsRegistered()) {
            handleDeviceNotRegistered();
        } else {
            CustomerDeviceInformationProvider cdiProvider = new CustomerDeviceInformationProvider(this);
            String entryPoint = cdiProvider.extractEntryPointFromIntent(getIntent());
            Log.d(TAG, String.format("entryPoint: %s", entryPoint));
            // If triggered by lockscreen, refer back to referer
            if (!entryPoint.equals("LOCK_SCREEN")) {
                loadCarrierPage();
            } else {
                // Restore the entry point that was active before the lock screen.
                restorePreviousEntryPoint();
            }
        }
    }

    private void tryWaitForWanConnectivity() {
        displayLoadingDialog(getWebView());
        shouldCallOnStartAfterWaitingForWanConnection.set(true);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new DPMPhoneStateListener();
        // This registration is undone with LISTEN_NONE in onWaitDone.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        Handler h = new Handler(Looper.getMainLooper());
        // The timeout is not cancelled when the connection arrives first. When it fires later,
        // onWaitDone finds a null listener and a false flag and does nothing.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Timeout while waiting for wan connectivity.");
                onWaitDone();
            }
        }, VodafoneGroupPostTransformationActivity.TIME_TO_WAIT_FOR_WAN_CONNECTIVITY.getValue());
    }

    /**
     * Reached from both the listener and the delayed runnable. Unregistering under
     * synchronization, plus the compareAndSet, makes whichever call comes second harmless.
     */
    private synchronized void onWaitDone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneStateListener != null) {
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        if(shouldCallOnStartAfterWaitingForWanConnection.compareAndSet(true, false)) {
            onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        new DPMActivityMonitor(this).setDpmMainActivityInactive();
        clearNoAccountDialog();
        if (!isOobe) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            KeyguardManager kgMgr = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // A screen-off or keyguard stop records the lock screen as the entry point, so the
            // next onStart restores the earlier entry point rather than reloading.
            if (!pm.isScreenOn() || kgMgr.inKeyguardRestrictedInputMode()) {
                setEntryPointToLockScreen();
            }
        }
        // Only after a forced-WAN launch. Wifi is re-enabled, and an RTC_WAKEUP alarm starts the
        // service after the re-probe delay. FLAG_UPDATE_CURRENT with a fixed request code reuses
        // any existing PendingIntent for that service.
        if (connectionForcedOverWan) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            boolean success = wifiManager.setWifiEnabled(true);
            Log.i(TAG, String.format("Reconnecting to wifi: %b", success));
            connectionForcedOverWan = false;

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                    + VodafoneGroupPostTransformationService.VODAFONE_DE_RE_PROBE_TIME_IN_MILLISECONDS.getValue(),
                    PendingIntent.getService(this,
                            VodafoneGroupPostTransformationService.PENDING_INTENT_REQUEST_CODE,
                            new Intent(this, VodafoneGroupPostTransformationService.class),
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The receiver exists only if OOBE ran configureNoWifiForOobe. The unregister helper
        // tolerates a receiver that was already removed by the positive dialog button.
        unRegisterWifiReceiver();
        super.onDestroy();
    }

    @Override
    public void finishSuccess() {
        Log.i(TAG, "Finishing successfully.");
        if (isOobe) {
            // The OK result is set only when OOBE started this activity. Otherwise the activity
            // just finishes.
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void finishCancel() {
        Log.i(TAG, "Cancel.");
        if (isOobe) {
            // set a boolean to tell oobe to handle the backward navigation
            Intent backwardIntent = new Intent();
            // OOBE reads this extra with RESULT_OK to navigate backward, not as a success.
            backwardIntent.putExtra("Backward", true);
            setResult(RESULT_OK, backwardIntent);
        }
        finish();
    }

    private void setEntryPointToLockScreen(){
        Intent intent = getIntent();
        // The current entry point is saved before it is overwritten. For example, LaunchFrom=X
        // becomes PreviousLaunchFrom=X and LaunchFrom=LOCK_SCREEN.
        intent.putExtra("PreviousLaunchFrom", getCustomerDeviceInformationProvider().extractEntryPointFromIntent(intent));
        intent.putExtra("LaunchFrom", "LOCK_SCREEN");
        setIntent(intent);
    }

    private void restorePreviousEntryPoint(){
        Intent intent = getIntent();
        // Inverse of setEntryPointToLockScreen. Continuing the example, this gives LaunchFrom=X
        // and PreviousLaunchFrom=LOCK_SCREEN.
        intent.putExtra("LaunchFrom", intent.getStringExtra("PreviousLaunchFrom"));
        intent.putExtra("PreviousLaunchFrom", "LOCK_SCREEN");
        setIntent(intent);
    }

    private void checkParentalControls() {
        AmazonPolicyManager policyManager = AmazonPolicyManager.newInstance(this);
        final Policy policy = policyManager.getPolicy("POLICY_PURCHASE");
        // This is false when the policy or the attribute is missing, so the password screen
        // appears only when PASSWORD_PROTECT is explicitly true.
        if (isPolicyEnabled(policy, "PASSWORD_PROTECT")) {
            startActivityForResult(policy.getIntentForDeviceAdmin("PASSWORD_PROTECT", true), REQUEST_CODE_PWD);
        }
    }

    /**
     * Helper function to check whether a Policy object is null, an attribute is null,
     * and whether the attribute is set as "true" or "false".
     */
    private boolean isPolicyEnabled(Policy policy, String policyAttribute)
    {
        //First check that the policy object is not null
        if (policy != null)
            //Check whether the requested policy attribute is null
            if (policy.getAttribute(policyAttribute) != null)
                //At this point all we have to do is use the getBoolean() method to verify whether the policy attribute
                //is true or false
                return policy.getAttribute(policyAttribute).getBoolean();
        //If anything else is found, then automatically return false (i.e. no parental controls have been set).
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //This handles the results from the parental controls screens...
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, String.format("onActivityResult requestCode=%d resultCode=%d", requestCode, resultCode));
        // Only a cancelled password check closes the activity. Any other result lets the
        // already-running flow continue.
        if (requestCode == REQUEST_CODE_PWD) {
            if (resultCode == RESULT_CANCELED) {
                Log.i(TAG, "Parental controls check failed.");
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being displayed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_debug_preferences:
                startActivity(new Intent(this, DPMDebugPreferencesActivity.class));
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private boolean hasNoConnectivity() {
        // Any active network counts, wifi or mobile. Only a null result means no connectivity.
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        return ni == null;
    }

    private boolean airplaneModeIsOn() {
        boolean enabled = false;
        try {
            // The global airplane-mode key is read through Settings.System. Any non-zero value
            // counts as on, and a missing setting is treated as off.
            int isAirplaneMode = Settings.System.getInt(this.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
            if (isAirplaneMode != 0) {
                enabled = true;
            }
        } catch (Settings.SettingNotFoundException snfe) {
            Log.d(TAG, "Could not find setting string for Airplan Mode");
        }
        return enabled;
    }

    private boolean deviceIsRegistered() {
        MAPAccountManager mAccountManager = new MAPAccountManager(this);
        return mAccountManager.isDeviceRegistered();
    }

    private void configureNoWifiForOobe() {
        // The receiver is built once and reused, but it is registered again on every OOBE onStart.
        if (mWifiStateChangedReceiver == null) {
            mWifiStateChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    switch (wifiState) {
                        // Only disabling or disabled states raise the dialog. Enabling, enabled
                        // and unknown states are ignored.
                        case WifiManager.WIFI_STATE_DISABLING:
                        case WifiManager.WIFI_STATE_DISABLED:
                            handleNoWifiInOobe();
                            break;
                    }
                }
            };
        }
        registerReceiver(mWifiStateChangedReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        // A fresh dialog is built on each call. It cannot be cancelled by back or an outside
        // touch, so the user must press a button.
        noWifiDialog = new AmazonNoWifiDialog(this);
        noWifiDialog.setOnButtonClickListener(new OobeNoWifiClickListener());
        noWifiDialog.setCancelable(false);
        noWifiDialog.setCanceledOnTouchOutside(false);
    }

    private void unRegisterWifiReceiver() {
        if (mWifiStateChangedReceiver != null) {
            try {
                unregisterReceiver(mWifiStateChangedReceiver);
            } catch (IllegalArgumentException iae) {
                Log.d(TAG, "WifiStateChangedReceiver already unregisgtered.");
            }
        }
    }

    private class OobeNoWifiClickListener implements AmazonOnDialogButtonClickListener, AmazonOnDialogButtonClickReplacement {
        @Override
        public void onNegativeButtonClick(DialogInterface dialog) {
            dialog.dismiss();
            // The negative button leaves setup of this screen by finishing without setting a
            // result.
            finish();
        }

        @Override
        public void onPositiveButtonClick(DialogInterface dialog) {
            dialog.dismiss();
            // this should open Kindle wifi setup dialog
            final Intent wifiIntent = new Intent("com.amazon.kindle.otter.oobe.NO_WIFI");
            wifiIntent.putExtra("ReasonForLaunch", "NO_WIFI");
            unRegisterWifiReceiver(); // Remove the receiver so that DataPlanManager can return to its fragment.
            startActivity(wifiIntent);
        }
    }

    private void handleNoWifiInOobe() {
        noWifiDialog.show();
    }

    private void handleDeviceNotRegistered() {
        // raise dialog
        getWebView().loadUrl("file:///android_asset/blank.jsp");
        noAccountDialog = new AmazonNoAccountDialog(this);
        // Any dismissal finishes the activity, including the one clearNoAccountDialog triggers
        // from onStop.
        noAccountDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(final DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
        noAccountDialog.show();
    }

    private void clearNoAccountDialog() {
        if (noAccountDialog != null) {
            noAccountDialog.dismiss();
        }
    }

    private class DPMPhoneStateListener extends PhoneStateListener {
        @Override
        public void onDataConnectionStateChanged (int state) {
            super.onDataConnectionStateChanged(state);
            // Only DATA_CONNECTED ends the wait early. Other states leave it to the timeout.
            if (state == TelephonyManager.DATA_CONNECTED) {
                Log.i(TAG, "Detected WAN connection.");
                onWaitDone();
            }
        }
    }

}
