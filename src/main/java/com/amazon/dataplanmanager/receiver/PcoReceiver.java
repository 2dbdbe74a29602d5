/*
 * Checks a PCO broadcast for its four extras: mcc, mnc, the info int array and a container id. It
 * passes the intent on to a WanEventHandler only when all four are present. It logs which values
 * are present every time, and logs the values themselves only when it forwards the intent. The
 * handler is created lazily from the first forwarding broadcast's context and kept for reuse,
 * unless a package-private setter supplied one first.
 */
package com.amazon.dataplanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.dataplanmanager.utils.telephony.waneventhandler.WanEventHandler;

import org.apache.commons.lang3.StringUtils;

/**
 * Listens for PCO received event
 */
public class PcoReceiver extends BroadcastReceiver {
    private static final String TAG = "DataPlanManager."+ PcoReceiver.class.getSimpleName();
    public static final String ACTION_PCO_UPDATED = "amazon.intent.action.PCO_UPDATED";
    public static final String EXTRA_MCC = "mcc";
    public static final String EXTRA_MNC = "mnc";
    public static final String EXTRA_PCO_INFO = "info";
    public static final String EXTRA_CONTAINER_ID = "containerId";

    /**
     * The minimum length of the info array; only its first element is read, for logging.
     */
    public static final int INFO_LENGTH = 1;
    /**
     * The default when the extra is missing; a container id counts as present only when it is
     * above -1, so 0 is accepted.
     */
    private final static int DEFAULT_CONTAINER_ID = -1;

    private WanEventHandler wanEventHandler;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Received PCO");
        
        String mcc = intent.getStringExtra(EXTRA_MCC);
        String mnc = intent.getStringExtra(EXTRA_MNC);
        int[] pcoInfo = intent.getIntArrayExtra(EXTRA_PCO_INFO);
        int containerId = intent.getIntExtra(EXTRA_CONTAINER_ID, DEFAULT_CONTAINER_ID);

        // isBlank treats null, "" and whitespace as absent. For example, mcc "310" with mnc " "
        // gives mncPresent false, so nothing is forwarded.
        boolean mccPresent = (!StringUtils.isBlank(mcc)),
                mncPresent = !(StringUtils.isBlank(mnc)),
                infoPresent = ((pcoInfo != null) && (pcoInfo.length >= INFO_LENGTH)),
                containerIdPresent = (containerId > DEFAULT_CONTAINER_ID);

        // %B prints TRUE or FALSE for each flag.
        Log.i(TAG, String.format("Present values: Mcc=%B, Mnc=%B, action=%B, containerId=%B",
                mccPresent, mncPresent, infoPresent, containerIdPresent));

        if(mccPresent && mncPresent && infoPresent && containerIdPresent) {
            // Reading pcoInfo[0] relies on infoPresent having confirmed a length of at least 1.
            Log.d(TAG, String.format("Mcc=%s, Mnc=%s, action=%d, containerId=%d",
                    mcc, mnc, pcoInfo[0], containerId));
            
            // The handler receives the whole intent, not the values checked here.
            getWanEventHandler(context).handle(intent);
        }
    }

    private WanEventHandler getWanEventHandler(Context context) {
        if(wanEventHandler == null) {
            wanEventHandler = new WanEventHandler(context);
        }

        return wanEventHandler;
    }

    void setWanEventHandler(WanEventHandler wanEventHandler) {
        this.wanEventHandler = wanEventHandler;
    }
}
