package com.amazon.dataplanmanager.action;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.dataplanmanager.service.DPMActionService;

/**
 * Handles the retry alarm that triggers getNextAction.
 */
public class GetNextActionAlarmManager {
	/**
	 * The private request code used to wrap retry intents.
	 */
	private static final int RETRY_REQUEST_CODE = 99;

	/**
	 * The extra key for storing the retry number for a retry alarm.
	 */
	public static final String RETRY_KEY = "get_next_action_retry_key";

	private static final String TAG = "DataPlanManager.GetNextActionAlarmManager";

	private Context mContext;

	public GetNextActionAlarmManager(final Context context) {
		this.mContext = context;
	}

	/**
	 * Sets the alarm to call getNextAction after waitTimeMillis milliseconds and indicates that this is the zero-th
	 * retry.
	 */
	public void setupAlarmAndResetRetryNumber(final long waitTimeMillis) {
		setupAlarmWithRetryNumber(waitTimeMillis, 0);
	}

	/**
	 * Sets the alarm to call getNextAction after waitTimeMillis milliseconds and indicates that this is the retryNumber-th retry.
	 */
	public void setupAlarmWithRetryNumber(final long waitTimeMillis, final int retryNumber) {
		final AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP counts in wall-clock time and wakes the device. For example, a waitTimeMillis
		// of 10000 fires ten seconds from now.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + waitTimeMillis, getNextActionPendingIntent(retryNumber));
		Log.i(TAG, String.format("Set up alarm for retry %d to fire in %d milliseconds.", retryNumber, waitTimeMillis));
	}

	/**
	 * Removes the alarm for getNextAction.
	 */
	public void removeAlarm() {
		final AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// PendingIntent matching ignores extras, so retry number 0 still finds and cancels an
		// alarm set with any retry number.
		alarmManager.cancel(getNextActionPendingIntent(0));
		Log.i(TAG, "Removed retry alarm.");
	}

	private PendingIntent getNextActionPendingIntent(final int retryNumber) {
		final Intent getNextActionIntent = new Intent(this.mContext, DPMActionService.class);
		getNextActionIntent.putExtra(RETRY_KEY, retryNumber);
		// The same request code and target are used every time, so at most one retry alarm exists.
		// FLAG_UPDATE_CURRENT overwrites the retry extra, and set() replaces the earlier alarm.
		return PendingIntent.getService(mContext, RETRY_REQUEST_CODE, getNextActionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

}
