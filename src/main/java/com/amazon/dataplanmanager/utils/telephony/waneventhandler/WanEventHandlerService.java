/*
 * Handles WAN intents one at a time on the IntentService worker thread. For ACTION_DISABLE_WAN it
 * first clears the main activity's flag, then passes every intent, including that one, to a new
 * WanEventHandler.
 */
package com.amazon.dataplanmanager.utils.telephony.waneventhandler;

import android.app.IntentService;
import android.content.Intent;

import com.amazon.dataplanmanager.activity.DataPlanManagerMainActivity;

/**
 * Intent service to handle WAN intents.
 */
public class WanEventHandlerService extends IntentService {
    public static String ACTION_DISABLE_WAN = "com.amazon.dataplanmanager.action.DISABLE_WAN";

    public WanEventHandlerService() {
        super("WanEventHandlerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_DISABLE_WAN.equals(intent.getAction())) {
            DataPlanManagerMainActivity.setDidDpmEnableWanToFalse();
        }

        WanEventHandler wanHelper = new WanEventHandler(this);
        wanHelper.handle(intent);
    }
}
