/*
 * On a SIM state broadcast, and only when both the ICCID and the SIM operator are non-blank, keeps
 * the carousel in step with DPM. If the persisted "dpm_added_to_cms_key" flag is set, the
 * thumbnail is switched to the carrier mapped from the SIM operator code. Otherwise DPM is added
 * through updateCarousel.
 */
package com.amazon.dataplanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.dataplanmanager.carrier.Carrier;
import com.amazon.dataplanmanager.utils.DPMPersistedDataAccessLayer;
import com.amazon.dataplanmanager.utils.DPMTelephonyManager;
import com.amazon.dataplanmanager.utils.cms.CarouselHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Receives sim state change events and updates the carousel.
 */
public class SimStateChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "DataPlanManager.DPMSimStateChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        DPMTelephonyManager dpmTelephonyManager = new DPMTelephonyManager(context);
        String iccId = dpmTelephonyManager.getSimSerialNumber();
        String simOperator = dpmTelephonyManager.getSimOperator();

        // Blank values do nothing here, and a later broadcast with both values present does the
        // work.
        if (!StringUtils.isBlank(iccId) && !StringUtils.isBlank(simOperator)) {
            Log.i(TAG, String.format("Sim state changed to iccid: %s, simMccMnc: %s", iccId, simOperator));
            DPMPersistedDataAccessLayer dpmPersistedDataAccessLayer =
                    new DPMPersistedDataAccessLayer(context);
            // Defaults to false, so with no stored flag the add path below runs.
            boolean hasDPMBeenAddedToCarousel =
                    dpmPersistedDataAccessLayer.getBoolean("dpm_added_to_cms_key", false);

            if (hasDPMBeenAddedToCarousel) {
                // DPM icon has been added to the carousel, update the thumbnail image 
                // with icon of current carrier.
                Log.d(TAG, "Updating CMS icon");
                // The carrier comes from getSimOperator, whereas the other receivers map carriers
                // from getRealSimOperator.
                Carrier carrier = Carrier.getCarrierByMccMnc(simOperator);
                CarouselHelper carouselHelper = new CarouselHelper(context);
                carouselHelper.updateThumbnailTo(carrier);
            } else {
                // add DPM icon to the carousel.
                Log.d(TAG, "Adding DPM to CMS");
                CarouselHelper carouselHelper = new CarouselHelper(context);
                carouselHelper.updateCarousel();
            }
        }
    }
}
