/*
 * Turns a broadcast into a start of DPMActionService, but only when the running profile's
 * household role is adult or missing. The received intent's action and extras are not checked. The
 * profile helper is created on first use unless one was supplied through the setter first.
 */
package com.amazon.dataplanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.dataplanmanager.service.DPMActionService;
import com.amazon.dataplanmanager.utils.DpmMultipleProfileHelper;

public class CallGetNextActionReceiver extends BroadcastReceiver {

	private static final String TAG = "DataPlanManager.CallGetNextActionReceiver";
	protected static final String ACTION_CALL_GET_NEXT_ACTION = "com.amazon.dataplanmanager.action.CALL_GET_NEXT_ACTION";

	private DpmMultipleProfileHelper dpmMultipleProfileHelper;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "Received intent to call getNextAction");

		if(getMultipleProfileHelper(context).isProcessingProfileAdult()){
			// Explicit component intent carrying no action or extras.
			Intent getNextActionIntent = new Intent(context,
					DPMActionService.class);
			context.startService(getNextActionIntent);
		}
	}

	/**
	 * Lazily creates the helper from the receiving Context and keeps it in the field for later
	 * calls.
	 */
	private DpmMultipleProfileHelper getMultipleProfileHelper(Context context) {
		if (dpmMultipleProfileHelper == null) {
			dpmMultipleProfileHelper = new DpmMultipleProfileHelper(context);
		}
		return dpmMultipleProfileHelper;
	}

	void setDpmMultipleProfileHelper(
			DpmMultipleProfileHelper dpmMultipleProfileHelper) {
		this.dpmMultipleProfileHelper = dpmMultipleProfileHelper;
	}
}
