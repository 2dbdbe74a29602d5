/*
 * Handles two broadcast actions: posting a notification whose title, text, carrier and auto-cancel
 * setting come from intent extras, and cancelling one by id. Any other action is only logged as an
 * error. Posting builds a high-priority notification with expanded text. Only when auto-cancel is
 * requested does it add a tap target that opens DataPlanManagerMainActivity on top of its parent
 * stack.
 */
package com.amazon.dataplanmanager.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.amazon.dataplanmanager.activity.DataPlanManagerMainActivity;
import com.amazon.dataplanmanager.carrier.Carrier;
import com.amazon.dataplanmanager.utils.DPMNotificationHelper;

public class NotificationActionReceiver extends BroadcastReceiver {

	public final static String ACTION_CANCEL_NOTIFICATION = "com.amazon.dataplanmanager.action.CANCEL_NOTIFICATION";
	public final static String ACTION_POST_NOTIFICATION = "com.amazon.dataplanmanager.action.POST_NOTIFICATION";

	public final static String EXTRA_CARRIER = "carrier";
	public final static String EXTRA_MESSAGE = "message";
	public final static String EXTRA_TITLE = "title";
	public final static String EXTRA_AUTO_CANCEL = "autoCancel";
	public final static String EXTRA_NOTIFICATION_ID = "notificationId";

	private static final String TAG = "DataPlanManager.NotificationActionReceiver";
	/**
	 * Static, so it is shared by every instance in the process. It supplies the fallback ids 100,
	 * 101 and so on, and starts over at 100 when the process restarts.
	 */
	private static int DPM_CARRIER_NOTIFICATION_ID = 100;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ACTION_POST_NOTIFICATION)) {
			createNotification(context, intent);
		} else if (intent.getAction().equals(ACTION_CANCEL_NOTIFICATION)) {
			// Without the id extra, id 0 is cancelled rather than any counter-assigned id.
			int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
			cancelNotification(context, notificationId);
		} else {
			Log.e(TAG, String.format("Unkown action: %s", intent.getAction()));
		}
	}

	private NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void cancelNotification(Context context, int notificationId) {
		NotificationManager notificationManager = getNotificationManager(context);
		notificationManager.cancel(notificationId);
	}

	private void createNotification(Context context, Intent intent) {
		String title = intent.getStringExtra(EXTRA_TITLE);
		String message = intent.getStringExtra(EXTRA_MESSAGE);
		Carrier carrier = (Carrier) intent.getSerializableExtra(EXTRA_CARRIER);
		boolean autoCancel = intent.getBooleanExtra(EXTRA_AUTO_CANCEL, false);

		// Java evaluates the default argument before the call, so the counter advances on every
		// post even when the sender supplies an id. For example, after a fresh start a post with
		// id 7 consumes 100, so the next post without an id gets 101.
		int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, DPM_CARRIER_NOTIFICATION_ID++);

		Log.i(TAG, String.format("Creating notification. Carrier: %s Title: %s Message: %s", carrier, title, message));
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(message);
		// The carrier's logo becomes the small icon; a missing carrier gets the launcher icon.
		mBuilder.setSmallIcon(DPMNotificationHelper.getCarrierLogoResourceId(carrier));
		mBuilder.setAutoCancel(autoCancel);
		mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
		// BigTextStyle lets the expanded notification show the whole message instead of one
		// clipped line.
		mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		if (autoCancel) {
			// Launch activity if user clicked notification
			Intent resultIntent = new Intent(context, DataPlanManagerMainActivity.class);
			resultIntent.putExtra("LaunchFrom", "NOTIFICATION");
			
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(DataPlanManagerMainActivity.class);
			// Adds the Intent that starts the Activity to the top of the stack
			stackBuilder.addNextIntent(resultIntent);
			// Request code 0 with FLAG_UPDATE_CURRENT means each post reuses one PendingIntent for
			// this stack and refreshes its extras rather than creating another.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
		}
		NotificationManager notificationManager = getNotificationManager(context);
		notificationManager.notify(notificationId, mBuilder.build());
	}

}
