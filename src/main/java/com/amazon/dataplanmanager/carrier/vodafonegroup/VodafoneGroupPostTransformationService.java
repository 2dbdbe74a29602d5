/*
 * Checks whether the WAN link works once a transformation is done, and acts on the detected
 * status. A captive portal gets a notification and a full-screen post-transformation activity. A
 * working connection clears the cached local SIM details through VodafoneGroupTransformationCache
 * and starts DPMActionService. Any other status is left alone, and each intent builds a fresh
 * detector and cache from the application context.
 */
package com.amazon.dataplanmanager.carrier.vodafonegroup;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.amazon.dataplanmanager.R;
import com.amazon.dataplanmanager.carrier.Carrier;
import com.amazon.dataplanmanager.service.DPMActionService;
import com.amazon.dataplanmanager.utils.DPMNotificationHelper;
import com.amazon.dataplanmanager.utils.WanConnectivityDetector;
import com.amazon.dcp.settings.SettingLong;

/**
 * A service that checks WAN connectivity after a transformation.
 */
public class VodafoneGroupPostTransformationService extends IntentService {

    public static final int PENDING_INTENT_REQUEST_CODE = 49;

    private static final String TAG = "DataPlanManager."
            + VodafoneGroupPostTransformationService.class.getSimpleName();

    public VodafoneGroupPostTransformationService() {
        super("VodafoneGroupPostTransformationService");
    }

    /**
     * IntentService runs this off the main thread, one intent at a time, so the blocking
     * connectivity check is allowed here; the intent's contents are not read.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        Log.d(TAG, "onHandleIntent");
        final WanConnectivityDetector connectivityDetector = new WanConnectivityDetector(getApplicationContext());
        final WanConnectivityDetector.WanConnectivityStatus wanConnectivityStatus = connectivityDetector.getWanConnectivityStatus();
        final VodafoneGroupTransformationCache transformationCache = new VodafoneGroupTransformationCache(getApplicationContext());
        Log.i(TAG, String.format("Detected status: %s.",wanConnectivityStatus));

        switch (wanConnectivityStatus) {
            case CAPTIVE_PORTAL:
                // Post a captive portal notification.
                createPostTransformationCaptivePortalNotification();
                // Start the post-transformation activity.
                Intent activityIntent = new Intent(this, VodafoneGroupPostTransformationActivity.class);
                // A service has no activity task of its own, so NEW_TASK is needed to start an
                // activity from here; the other flags replace any existing task and keep the
                // screen out of recents and the back stack.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(activityIntent);
                break;
            case CONNECTED:
                // Clearing first resets the stored verify flag to false, so checks that run after
                // DPMActionService starts see no pending transformation.
                transformationCache.clearTransformationLocalSimInformation();
                getApplicationContext().startService(new Intent(getApplicationContext(), DPMActionService.class));
                break;
            default:
                break;
        }
    }

    /**
     * Uses the Wi-Fi-off captive portal title and message strings and tags the notification with
     * Carrier.VODAFONE_DE.
     */
    private void createPostTransformationCaptivePortalNotification() {
        final DPMNotificationHelper notificationHelper = new DPMNotificationHelper(getApplicationContext());
        notificationHelper.createDPMServerNotification(getApplicationContext().getString(R.string.captive_wan_portal_dialog_wifi_off_title),
                getApplicationContext().getString(R.string.captive_wan_portal_dialog_wifi_off_message),
                Carrier.VODAFONE_DE);
    }

    /*
     * Re-probe interval (in milliseconds)
     */
    public static final SettingLong VODAFONE_DE_RE_PROBE_TIME_IN_MILLISECONDS =
                                        new SettingLong("vodafone_de_re_probe_time_in_milliseconds", 5000L);
}
