/*
 * Asks a CarouselHelper to update in response to a broadcast. It does this only on a WAN build, in
 * a profile whose household role counts as adult, and when the SIM's MCC/MNC maps to a known
 * Carrier. Its three helpers are created lazily from the first Context and then reused.
 * Package-private setters let a caller supply replacements ahead of onReceive.
 */
package com.amazon.dataplanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.acos.util.AmazonBuild;
import com.amazon.dataplanmanager.carrier.Carrier;
import com.amazon.dataplanmanager.utils.DpmMultipleProfileHelper;
import com.amazon.dataplanmanager.utils.cms.CarouselHelper;
import com.amazon.dataplanmanager.utils.DPMTelephonyManager;

public class AccountAddedReceiver extends BroadcastReceiver {
	
	private static final String TAG = "DataPlanManager.AccountAddedReceiver";
	
	private CarouselHelper carouselHelper;
	private DPMTelephonyManager telephonyManager;
	private DpmMultipleProfileHelper dpmMultipleProfileHelper;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The WAN check comes first, so on other builds the profile helper is never created. A
		// null household role also passes the adult test.
		if(AmazonBuild.WAN && getMultipleProfileHelper(context).isProcessingProfileAdult()){
			String simMccMnc = getTelephonyManager(context).getSimOperator();
			Carrier carrier = Carrier.getCarrierByMccMnc(simMccMnc);
			// An unrecognised MCC/MNC string is only logged, and no update is made.
			if (carrier != Carrier.UNKNOWN) {
				Log.d(TAG, "Adding DPM to CMS");
				getCarouselHelper(context).updateCarousel();
			} else {
				Log.d(TAG, String.format("Unknown carrier: %s", simMccMnc));
			}
		}
		
	}

	/**
	 * Built once on first use. A helper put in place through setCarouselHelper beforehand is
	 * returned instead.
	 */
	CarouselHelper getCarouselHelper(Context context) {
		if (carouselHelper == null) {
			carouselHelper = new CarouselHelper(context);
		}
		return carouselHelper;
	}
	
	DPMTelephonyManager getTelephonyManager(Context context) {
		if (telephonyManager == null) {
			telephonyManager = new DPMTelephonyManager(context);
		}
		return telephonyManager;
	}
	
	private DpmMultipleProfileHelper getMultipleProfileHelper(
			Context context) {
		if(dpmMultipleProfileHelper == null){
			dpmMultipleProfileHelper = new DpmMultipleProfileHelper(context);
		}
		return dpmMultipleProfileHelper;
	}

	void setCarouselHelper(CarouselHelper carouselHelper) {
		this.carouselHelper = carouselHelper;
	}
	
	void setDpmMultipleProfileHelper(DpmMultipleProfileHelper dpmMultipleProfileHelper){
		this.dpmMultipleProfileHelper = dpmMultipleProfileHelper;
	}
	
	void setTelephonyManager(DPMTelephonyManager telephonyManager) {
		this.telephonyManager = telephonyManager;
	}

}
