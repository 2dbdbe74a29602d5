package com.amazon.dataplanmanager.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.Log;

import com.amazon.dcp.settings.SettingLong;

/**
 * A modem power cycle helper class. Ensures WAN data is disable prior to setting it back on.
 */
public class ModemPowerCycleHelper {
    private static final String TAG = "DataPlanManager.ModemPowerCycler";

    /**
     * WAN radio state handled by settings.
     */
    private static final String RADIO_MOBILE_ON = "radio_mobile_on";
    /**
     * Maximum time to wait for Mobile Data to become unavailable after the radio was turned off.
     */
    private static final SettingLong MAX_WAIT_TIME
            = new SettingLong("modem_power_cycle_max_wait_time_in_milli_sec", 1000L);
    /**
     * Sleep time between polls that check for Mobile Data state.
     */
    private static final SettingLong POLL_SLEEP_TIME = new SettingLong(
            "modem_power_cycle_poll_sleep_time", 100L);
    private Context mContext;

    /**
     * Assign local visibility context
     *
     * @param context
     *         Context to retrieve app's resources and meta information.
     */
    public ModemPowerCycleHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Power cycles modem so that radio can be turned on again.
     */
    public void powerCycle() {
        // The order is off, wait, on. Without the wait the radio could be switched back on before
        // mobile data has dropped, and no cycle would happen.
        Settings.Global.putInt(mContext.getContentResolver(), RADIO_MOBILE_ON, 0);
        ensureRadioOff();
        Settings.Global.putInt(mContext.getContentResolver(), RADIO_MOBILE_ON, 1);
        Log.i(TAG, "Power cycled wan modem.");
    }

    /**
     * Get modem selected for power off, so no data can be obtained from Mobile Data interface.
     */
    public void powerOff() {
        Settings.Global.putInt(mContext.getContentResolver(), RADIO_MOBILE_ON, 0);
        Log.i(TAG, "Turned off wan modem.");
    }

    /**
     * Waits until Mobile Data is no longer available or the maximum wait time has passed.
     */
    private void ensureRadioOff() {
        // The deadline uses wall-clock time, so a clock change shortens or stretches the wait.
        // With the defaults the loop makes about ten 100 ms polls within 1000 ms.
        final long timeToStopWaiting = SleepUtils.getAbsoluteTimeFromCurrent(MAX_WAIT_TIME.getValue());
        final ConnectivityManager connMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On timeout the method returns silently, and powerCycle turns the radio back on anyway.
        // No mobile network info counts as Mobile Data unavailable.
        while(SleepUtils.getTimeToCurrent(timeToStopWaiting) > 0
                && connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                && connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable()) {
            try {
                Thread.sleep(POLL_SLEEP_TIME.getValue());
            } catch (InterruptedException e) {
                // An interrupt is only logged. Polling continues until the deadline or until
                // mobile data becomes unavailable.
                Log.e(TAG, String.format("There was an exception while sleeping. Error: %s", e));
            }
        }
    }

}
