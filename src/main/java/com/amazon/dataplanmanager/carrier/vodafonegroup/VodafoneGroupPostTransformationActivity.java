/*
 * Shows a dialog asking the user to move to the WAN, with the title and message chosen by whether
 * Wi-Fi is on when the activity is created. OK turns Wi-Fi off if it is still on and marks the
 * launch intent with a LaunchFrom extra, then opens DataPlanManagerMainActivity and finishes.
 * Cancel clears the local SIM information held by VodafoneGroupTransformationCache and finishes
 * without opening anything. The dialog cannot be dismissed any other way, so one of these two
 * paths always ends the activity.
 */
package com.amazon.dataplanmanager.carrier.vodafonegroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.amazon.dataplanmanager.R;
import com.amazon.dataplanmanager.activity.DataPlanManagerMainActivity;
import com.amazon.dcp.settings.SettingLong;

public class VodafoneGroupPostTransformationActivity extends Activity {
    public static final SettingLong TIME_TO_WAIT_FOR_WAN_CONNECTIVITY
            = new SettingLong("time_to_wait_for_wan_connectivity", 3000L);

    private static final String TAG = "DataPlanManager.VodafoneGroupPostTransformationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        promptUser();

        super.onCreate(savedInstanceState);
    }

    private void promptUser() {
        // Dialog theme resource id
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(this, 34209914);

        final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi state is read here only to pick the wording; the OK handler reads it again because
        // it can change while the dialog is open.
        if (wifiManager.isWifiEnabled()) {
            // Select WAN on WiFi
            builder.setTitle(R.string.captive_wan_portal_dialog_wifi_on_title);
            builder.setMessage(R.string.captive_wan_portal_dialog_wifi_on_message);
        } else {
            // No network activated
            builder.setTitle(R.string.captive_wan_portal_dialog_wifi_off_title);
            builder.setMessage(R.string.captive_wan_portal_dialog_wifi_off_message);
        }

        builder.setPositiveButton(
                R.string.captive_wan_portal_dialog_ok_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Log.i(TAG, "Clicked Ok");

                        Intent mainIntent = new Intent(
                                VodafoneGroupPostTransformationActivity.this,
                                DataPlanManagerMainActivity.class
                        );

                        // Force WAN connection by turning off WiFi
                        if (wifiManager.isWifiEnabled()) {
                            // setWifiEnabled reports whether the request was accepted; the result
                            // is only logged, and the extra below is added either way.
                            boolean returnValue = wifiManager.setWifiEnabled(false);
                            Log.i(TAG, String.format("Turning off wifi for wan captive portal: %b", returnValue));
                            // When Wi-Fi is already off at click time, mainIntent carries no
                            // LaunchFrom extra.
                            mainIntent.putExtra("LaunchFrom", "ENTRY_POINT_FORCED_WAN_BY_TURNING_OFF_WIFI_VALUE");
                        }

                        // The dialog is dismissed before the activity finishes, so it is not left
                        // attached to a window that is going away.
                        dialog.dismiss();
                        VodafoneGroupPostTransformationActivity.this.startActivity(mainIntent);
                        VodafoneGroupPostTransformationActivity.this.finish();
                    }
                });

        builder.setNegativeButton(
                R.string.captive_wan_portal_dialog_cancel_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Log.i(TAG, "Clicked Cancel.");
                        final VodafoneGroupTransformationCache vodafoneGroupTransformationCache =
                                new VodafoneGroupTransformationCache(getApplicationContext());
                        // Only the cached local SIM information is cleared, and no other activity
                        // is started on this path.
                        vodafoneGroupTransformationCache.clearTransformationLocalSimInformation();

                        VodafoneGroupPostTransformationActivity.this.finish();
                    }
                });

        final AlertDialog promptDialog = builder.create();
        // Because the dialog is not cancelable, back presses and outside touches cannot close it;
        // the activity finishes only through one of the two buttons.
        promptDialog.setCancelable(false);
        promptDialog.show();
    }
}
