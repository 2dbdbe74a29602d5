/*
 * Builds and posts the app's notifications through NotificationCompat. Carrier SMS notifications
 * take a new id from a static counter each time, so they stack. Server notifications share one
 * fixed id, so each replaces the last. Purchase-available and plan-expired notices share another
 * fixed id, so either replaces the other. Notifications posted with cancel set open the main
 * activity tagged with the notification entry point and clear themselves when tapped; carrier SMS
 * notifications do neither.
 */
package com.amazon.dataplanmanager.utils;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.amazon.dataplanmanager.R;
import com.amazon.dataplanmanager.activity.DataPlanManagerMainActivity;
import com.amazon.dataplanmanager.carrier.Carrier;
import com.amazon.dataplanmanager.carrier.PurchaseAvailableHelper;

import org.apache.commons.lang3.StringUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DPMNotificationHelper {

    private static final String TAG = "DataPlanManager.DPMNotificationManager";
    /**
     * Static, so the count is shared by every helper instance in the process and restarts at 100
     * with the process; starting at 100 keeps it clear of the fixed ids 1 and 2.
     */
    private static int DPM_CARRIER_NOTIFICATION_ID = 100;
    private static final int DPM_GENERIC_DEVICE_NOTIFICATION_ID = 1;
    private static final int DPM_PURCHASE_NOTIFICATION_ID = 2;
    private Context mContext;
    private NotificationManager mNotificationManager;
    PurchaseAvailableHelper paHelper;

    public DPMNotificationHelper(Context context) {
        mContext = context;

        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        paHelper = new PurchaseAvailableHelper(mContext);
    }

    /**
     * The cancel flag controls both auto-cancel and whether a tap action is attached; posting
     * again with an id already in use replaces that notification.
     */
    public void createNotification(String title, String text, Carrier carrier, boolean cancel,
            int notificationId) {

        Log.i(TAG, String.format("Creating notification. Carrier: %s Title: %s Message: %s",
                carrier, title, text));

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        mBuilder.setSmallIcon(getCarrierLogoResourceId(carrier));
        mBuilder.setAutoCancel(cancel);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // Big-text style lets a long body expand past the single collapsed line.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        if (cancel) {
            Intent resultIntent = new Intent(mContext, DataPlanManagerMainActivity.class);
            resultIntent.putExtra(EntryPointConstants.ENTRY_POINT_KEY,
                    EntryPointConstants.ENTRY_POINT_NOTIFICATION_VALUE);

            // With the parent stack added, Back from the opened activity walks its declared parent
            // activities instead of leaving straight to where the user came from.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            stackBuilder.addParentStack(DataPlanManagerMainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification here share one
            // PendingIntent whose extras are overwritten; the extras are the same each time, so
            // the result does not change.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
        }
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    public void createCarrierNotification(Carrier carrier, String sender, String body) {
        // The sender, formatted as a phone number, becomes the title.
        createNotification(PhoneNumberUtils.formatNumber(sender),
                body,
                carrier,
                false,
                DPM_CARRIER_NOTIFICATION_ID++);
    }

    public void createDPMServerNotification(String title, String body, Carrier dpmCarrier) {
        // A server message first removes any pending purchase prompt.
        cancelPurchaseAvailableNotification();
        createNotification(title, body, dpmCarrier, true, DPM_GENERIC_DEVICE_NOTIFICATION_ID);
    }

    public void createPurchaseAvailableNotification(Carrier dpmCarrier, String iccid) {
        // A blank ICCID, or a null or UNKNOWN carrier, is rejected with IllegalArgumentException
        // before anything is posted.
        if (StringUtils.isBlank(iccid)) {
            throw new IllegalArgumentException("ICCID is unknown. Not posting a notification.");
        }
        if (dpmCarrier == null || dpmCarrier == Carrier.UNKNOWN) {
            throw new IllegalArgumentException("Carrier is unknown. Not posting a notification.");
        }
        // The prompt appears only when the purchase-available helper allows it for this ICCID, and
        // each showing is recorded with that helper afterwards.
        if (paHelper.shouldShowPurchaseAvailableForIccid(iccid)) {
            Log.i(TAG, String.format("Creating a purchase notification for carrier: %s",
                    dpmCarrier.name()));
            createNotification(mContext.getString(R.string.no_dataplan_notification_title),
                    mContext.getString(R.string.no_dataplan_notification_message,
                            dpmCarrier.androidNotificationCarrierName),
                    dpmCarrier,
                    true,
                    DPM_PURCHASE_NOTIFICATION_ID);
            paHelper.recordPurchaseAvailableShownForIccid(iccid);
        }
    }

    /**
     * Tells the user that the carrier's data plan has expired. Posted under the purchase
     * notification's id, so a later purchase prompt replaces it.
     */
    public void createPlanExpiredNotification(Carrier dpmCarrier) {
        Log.i(TAG, String.format("Creating a plan expired notification for carrier: %s",
                dpmCarrier.name()));
        createNotification(mContext.getString(R.string.plan_expired_notification_title),
                mContext.getString(R.string.plan_expired_notification_message,
                        dpmCarrier.androidNotificationCarrierName),
                dpmCarrier,
                true,
                DPM_PURCHASE_NOTIFICATION_ID);
    }

    public void cancelPurchaseAvailableNotification() {
        // Also removes a plan-expired notice, since it uses the same id.
        mNotificationManager.cancel(DPM_PURCHASE_NOTIFICATION_ID);
    }

    /**
     * Picks the small icon: the three Vodafone variants share one logo, and any other carrier,
     * including null or UNKNOWN, gets the launcher icon.
     */
    public static int getCarrierLogoResourceId(Carrier carrier) {
        if (carrier == Carrier.ATT) {
            return R.drawable.att_logo;
        } else if (carrier == Carrier.VERIZON) {
            return R.drawable.verizon_logo;
        } else if (carrier == Carrier.VODAFONE_GROUP
                || carrier == Carrier.VODAFONE_DE
                || carrier == Carrier.VODAFONE_UK) {
            return R.drawable.vodafone_logo;
        } else {
            return R.drawable.ic_launcher;
        }
    }
}
