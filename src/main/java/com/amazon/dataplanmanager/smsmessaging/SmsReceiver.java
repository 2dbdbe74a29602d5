/*
 * Turns an incoming SMS broadcast into notifications. It decodes each PDU and drops class 2 and
 * class 3 messages. It joins the remaining bodies per displayed sender in PDU order, so the parts
 * of a multi-part message become one text. Then it posts one carrier notification per sender, with
 * the carrier picked from the SIM's MCC/MNC.
 */
package com.amazon.dataplanmanager.smsmessaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amazon.dataplanmanager.carrier.Carrier;
import com.amazon.dataplanmanager.utils.DPMNotificationHelper;

import java.util.HashMap;
import java.util.Map;

public class SmsReceiver extends BroadcastReceiver {

    private static final String TAG = "DataPlanManager.SmsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Incoming SMS.");

        final Bundle bundle = intent.getExtras();

        if (bundle != null) {
            // Each entry is the raw PDU of one message segment.
            final Object[] pdus = (Object[]) bundle.get("pdus");
            Map<String, String> messages = new HashMap<String, String>();

            for (int i = 0; i < pdus.length; i++) {
                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);

                //Filter out messages that are not intended to be viewed by the user.
                if (messageIsIntendedForUser(smsMessage)) {

                    // multi-part sms
                    if (!messages.containsKey(smsMessage.getDisplayOriginatingAddress())) {
                        // The first segment from a sender starts an empty body, so the append
                        // below always finds a string to extend.
                        messages.put(smsMessage.getDisplayOriginatingAddress(), "");
                    }
                    String content = messages.get(smsMessage.getDisplayOriginatingAddress());
                    messages.put(smsMessage.getDisplayOriginatingAddress(),
                            content + smsMessage.getMessageBody());

                }
            }

            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            DPMNotificationHelper dpmNfHelper = new DPMNotificationHelper(context);
            // The carrier is resolved once for the whole batch, not per sender.
            final Carrier carrier = Carrier.getCarrierByMccMnc(tm.getSimOperator());

            // Each sender gets its own notification id from the helper's counter, so one sender's
            // notification does not replace another's; the order across senders follows HashMap
            // iteration.
            for (Map.Entry<String, String> incoming : messages.entrySet()) {
                dpmNfHelper.createCarrierNotification(carrier,
                        incoming.getKey(),
                        incoming.getValue());
            }
        }
    }

    /**
     * Every other message class counts as meant for the user, including class 0, class 1 and
     * UNKNOWN.
     */
    private boolean messageIsIntendedForUser(SmsMessage smsMessage) {
        return (smsMessage.getMessageClass() != SmsMessage.MessageClass.CLASS_2
                && smsMessage.getMessageClass() != SmsMessage.MessageClass.CLASS_3);
    }
}
