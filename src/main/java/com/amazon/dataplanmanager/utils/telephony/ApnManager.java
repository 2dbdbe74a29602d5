package com.amazon.dataplanmanager.utils.telephony;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.amazon.dataplanmanager.utils.DPMPersistedDataAccessLayer;

/**
 * Controls the carrier's APN modifications
 */
public class ApnManager {
    private static final String TAG = "DataPlanManager."+ ApnManager.class.getSimpleName();
    private static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
    private static final Uri APN_PREFER_URI = Uri.parse("content://telephony/carriers/preferapn");
    /**
     * The APN name fills "%s". For example, "broadband" gives the key
     * "received_pdp_reject_for_apn_broadband".
     */
    private static final String RECEIVED_PDP_REJECT_FOR_APN_KEY = "received_pdp_reject_for_apn_%s";

    private Context mContext;
    private DPMPersistedDataAccessLayer dpmAccessLayer;

    public ApnManager(Context context) {
        this.mContext = context;
        dpmAccessLayer = new DPMPersistedDataAccessLayer(mContext);
    }

    /**
     * @return primary apn of the mobile network, or "unknown" if it cannot be read
     */
    public String getAPN() {
        // If we can't read the type, go with unknown
        String apn = "unknown";
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // For a mobile network the extra info holds the APN name. Missing network info or missing
        // extra info leaves "unknown".
        if (mobileNetworkInfo != null && mobileNetworkInfo.getExtraInfo() != null) {
            apn = mobileNetworkInfo.getExtraInfo();
        }
        return apn;
    }

    /**
     * Set the preferred APN for this device.  Return false if the APN was unable
     * to be set.
     *
     * @param apn the APN name to look up in the APN table
     * @return true if exactly one preferred APN row was updated
     */
    public boolean setPreferredApn(String apn) {
        String[] projection = { "_id", "name" };
        String selection = "apn = ?";
        String[] selectionArgs = { apn };
        String sortOrder = null;

        Cursor cur = mContext.getContentResolver().query(APN_TABLE_URI, projection, selection, selectionArgs, sortOrder);
        // close the cursor on exit
        try {
            if (cur != null) {
                // When several rows share this apn, only the first is used. Its _id is column 0 of
                // the projection and becomes the preferred APN id.
                if (cur.moveToFirst()) {
                    ContentValues values = new ContentValues(1);
                    values.put("apn_id", cur.getLong(0));

                    int count = mContext.getContentResolver().update(APN_PREFER_URI, values, null, null);
                    // Any update count other than exactly one, including zero, is reported as
                    // failure.
                    if (count == 1) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        } finally {
            // This runs on every return path above, so the cursor is always closed.
            if (cur != null) {
                cur.close();
            }
        }
    }

    public void recordApnRejected(String apn){
        recordApnRejectStatus(apn, true);
    }

    /**
     * Returns false for an APN that was never recorded.
     */
    public boolean apnPreviouslyRejected(String apn){
        return dpmAccessLayer.getBoolean(String.format(RECEIVED_PDP_REJECT_FOR_APN_KEY, apn), false);
    }

    /**
     * Only these two APN names are reset. Reject flags stored for any other APN remain, and reset
     * entries are written as false rather than removed.
     */
    public void clearApnRejectHistory() {
        Log.i(TAG, "Clearing APN reject history");
        recordApnRejectStatus("broadband",false);
        recordApnRejectStatus("lwaactivate",false);
    }

    private void recordApnRejectStatus(String apn, boolean hasRejected){
        dpmAccessLayer.putBoolean(String.format(RECEIVED_PDP_REJECT_FOR_APN_KEY, apn), hasRejected);
    }
}
