/*
 * Handles data connection state broadcasts by logging their "apn" and "state" extras. Only when
 * the state is exactly "CONNECTED" does it pass the whole intent to a WanEventHandler. The
 * receiver builds that handler on first use and keeps it in a field for later broadcasts. A
 * package-private setter can supply the handler in advance instead.
 */
package com.amazon.dataplanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.dataplanmanager.utils.telephony.waneventhandler.WanEventHandler;

/**
 * Listens for data connection state changed event
 */
public class DataConnectionStateChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "DataPlanManager."+ DataConnectionStateChangedReceiver.class.getSimpleName();
    public static final String EXTRA_KEY_APN = "apn";
    public static final String EXTRA_KEY_STATE = "state";
    public static final String CONNECTED = "CONNECTED";

    private WanEventHandler wanEventHandler;

    @Override
    public void onReceive(Context context, Intent intent) {
        String apn = intent.getStringExtra(EXTRA_KEY_APN);
        String state = intent.getStringExtra(EXTRA_KEY_STATE);

        Log.d(TAG, String.format("Data connection state change: apn=%s, state=%s", apn, state));

        // Calling equals on the constant makes a missing state extra (null) fail the test rather
        // than throw; any other state, such as "DISCONNECTED", is only logged.
        if(CONNECTED.equals(state)) {
            getWanEventHandler(context).handle(intent);
        }
    }
    
    /**
     * Builds the handler from the context of the first qualifying broadcast and reuses it for
     * later broadcasts on this receiver instance.
     */
    private WanEventHandler getWanEventHandler(Context context) {
        if(wanEventHandler == null) {
            wanEventHandler = new WanEventHandler(context);
        }

        return wanEventHandler;
    }

    /**
     * A non-null handler set here is used in place of one created in getWanEventHandler.
     */
    void setWanEventHandler(WanEventHandler wanEventHandler) {
        this.wanEventHandler = wanEventHandler;
    }
}
