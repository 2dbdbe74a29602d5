/*
 * On receiving a broadcast, makes the carousel entry fit the device type. WAN devices add DPM to
 * the carousel unless the persisted "dpm_added_to_cms_key" flag says it is already there.
 * Wi-Fi-only devices have DPM removed from CMS.
 */
package com.amazon.dataplanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.acos.util.AmazonBuild;
import com.amazon.dataplanmanager.utils.DPMPersistedDataAccessLayer;
import com.amazon.dataplanmanager.utils.cms.CarouselHelper;

public class PackageReplacedReciever extends BroadcastReceiver {
    private static final String TAG = "DataPlanManager.PackageReplacedReciever";

    @Override
    public void onReceive(Context context, Intent intent) {
        CarouselHelper carouselHelper = new CarouselHelper(context);

        if (AmazonBuild.WAN) {
            Log.d(TAG, "Is WAN device");
            DPMPersistedDataAccessLayer dpal = new DPMPersistedDataAccessLayer(context);
            // Defaults to false, so a device with no stored flag gets the carousel update.
            boolean hasDPMBeenAddedToCarousel = dpal.getBoolean("dpm_added_to_cms_key", false);
            if (!hasDPMBeenAddedToCarousel) {
                carouselHelper.updateCarousel();
            }
        } else {
            Log.d(TAG, "Is Wi-Fi only device");
            carouselHelper.removeFromCms();
        }
    }
}
