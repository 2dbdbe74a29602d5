/*
 * Answers household-role questions about device profiles and sends broadcasts to the adult ones.
 * The running process's role comes from the household API, and other profile ids' roles come from
 * the config helper. Both go through isAdult, which counts a missing role as adult. Each broadcast
 * goes out per profile as a PendingIntent sent as that user.
 */
package com.amazon.dataplanmanager.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.alta.h2contracts.api.AmazonHouseholdAPI;
import com.amazon.alta.h2shared.helpers.AndroidUserHelper;
import com.amazon.alta.h2shared.helpers.ConfigHelper;
import com.amazon.alta.h2shared.helpers.ReflectionHelper;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.android.os.MultipleProfileHelper;

public class DpmMultipleProfileHelper{
	private static final String TAG = "DataPlanManager.MultipleProfilesHelper";
	/**
	 * Static counter giving every broadcast a new request code, starting at 1000. It is shared
	 * across instances and resets with the process.
	 */
	private static int REQUEST_CODE_BROADCAST = 1000;
	
	private Context mContext;
	private AmazonHouseholdAPI householdApi;
	private AndroidUserHelper androidUserHelper;
	private ConfigHelper configHelper;

	public DpmMultipleProfileHelper(Context context) {
		mContext = context;
		androidUserHelper = new AndroidUserHelper(mContext, new ReflectionHelper());
		configHelper = new ConfigHelper(mContext, androidUserHelper);
		householdApi = new AmazonHouseholdAPI(context);
	}
	
	private int[] getProfileIds() {
		return MultipleProfileHelper.getProfileIds(mContext);
	}
	
	private boolean isProfileAnAdult(int profileId){
    	HouseholdRole role = configHelper.getHouseholdRole(profileId);
    	Log.d(TAG, String.format("profileId=%d, role=%s", profileId, role));
        return isAdult(role);
    }
	
    public boolean isProcessingProfileAdult() {
    	HouseholdRole role = householdApi.getProcessUserHouseholdRole();
    	Log.d(TAG, String.format("Processing profile role: %s", role));
        return isAdult(role);
    }

    private boolean isAdult(HouseholdRole role) {
        // A null role counts as adult, so callers such as the receivers proceed when no role is
        // returned.
        return role == null || role == HouseholdRole.ADULT;
    }
    
    public static boolean isProcessingProfilePrimaryProfile() {
		return MultipleProfileHelper.getForegroundProfileId() == MultipleProfileHelper.DEVICE_OWNER_ID;
	}

	public void sendBroadcastToAdultProfiles(Intent intent) {
		for (int id : getProfileIds()) {
			if (isProfileAnAdult(id)) {
				sendBroadcastToProfile(intent, id);
			}
		}
	}
	
	private void sendBroadcastToProfile(Intent intent, int profileId){
		PendingIntent pendingIntent = MultipleProfileHelper.getPendingIntentBroadcastAsUser(mContext, REQUEST_CODE_BROADCAST++, intent, 0, profileId);
		try {
			// A cancelled PendingIntent is logged and skipped, so the loop in
			// sendBroadcastToAdultProfiles moves on to the remaining profiles.
			pendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
			Log.e(TAG, "Error while broadcasting intent", e);
		}
	}

}
