/*
 * Handles a PDP reject broadcast carrying "apn", "status" and "type" extras. After logging them,
 * and only for an AT&T SIM, it switches the preferred APN between "broadband" and "lwaactivate"
 * when the status is a known reject code for the APN that was rejected. setPreferredApn finds the
 * target APN's row id in the telephony carriers table and writes it to the preferred-APN URI.
 * Rejects on any other APN are only logged.
 */
package com.amazon.dataplanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.amazon.dataplanmanager.carrier.Carrier;
import com.amazon.dataplanmanager.utils.DPMTelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PDPRejectReceiver extends BroadcastReceiver {
    private static final String TAG = "DataPlanManager.PDPRejectReceiver";
    private static final String BROADBAND = "broadband";
    private static final String LWAACTIVATE = "lwaactivate";

    private static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
    private static final Uri APN_PREFER_URI = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * Code 33 is in both lists, so repeated 33 rejects move the preference back and forth between
     * the two APNs.
     */
    private static final List<Integer> KNOWN_LWAACTIVATE_REJECT_CODES = new ArrayList<Integer>();
    private static final List<Integer> KNOWN_BROADBAND_REJECT_CODES = new ArrayList<Integer>();

    static {
        KNOWN_LWAACTIVATE_REJECT_CODES.add(10);
        KNOWN_LWAACTIVATE_REJECT_CODES.add(33);

        KNOWN_BROADBAND_REJECT_CODES.add(36);
        KNOWN_BROADBAND_REJECT_CODES.add(33);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String apn = intent.getStringExtra("apn");
        // A missing status defaults to 0, which is in neither list, so it only produces the
        // unknown-code warning.
        int status = intent.getIntExtra("status", 0);
        String typesArray[] = intent.getStringArrayExtra("type");

        StringBuilder types = new StringBuilder();
        // Each type is followed by a comma; for example, {"default","supl"} logs "default,supl,".
        for (String type: typesArray) {
            types.append(type).append(",");
        }

        String message = String.format(Locale.getDefault(), "PDP Reject: status=<%d> apn=<%s> type=<%s>", status, apn, types.toString());
        Log.d(TAG, message);

        if (isAttSim(context)) {
            // SIM is from ATT: switch between the two known APNs on known reject codes
            if (BROADBAND.equals(apn)) {
                // The int status is autoboxed, so contains compares it by Integer value.
                if (KNOWN_BROADBAND_REJECT_CODES.contains(status)) {
                    setPreferredApn(context, LWAACTIVATE);
                    Log.d(TAG, "Setting APN to lwaactivate");
                } else {
                    Log.w(TAG, "Unknown Network Cause Code: " + status);
                }
            } else if (LWAACTIVATE.equals(apn)) {
                if (KNOWN_LWAACTIVATE_REJECT_CODES.contains(status)) {
                    setPreferredApn(context, BROADBAND);
                    Log.d(TAG, "Setting APN to broadband");
                } else {
                    Log.w(TAG, "Unknown Network Cause Code: " + status);
                }
            }
        }
    }

    private boolean isAttSim(Context context) {
        DPMTelephonyManager dpmTelephonyManager = new DPMTelephonyManager(context);
        return Carrier.ATT == Carrier.getCarrierByMccMnc(dpmTelephonyManager.getRealSimOperator());
    }

    /**
     * Returns true only when a row with the given apn exists and the update reports exactly one
     * changed row. A null cursor, no match or any other count returns false.
     */
    public boolean setPreferredApn(Context context, String ianaApn) {
        boolean success = false;

        String projections[] = new String[] {"_id", "name"};
        String selection = "apn = ?";
        String selectionArgs[] = new String[] {ianaApn};
        String sortOrder = null;

        Cursor c = context.getContentResolver().query(APN_TABLE_URI, projections, selection, selectionArgs, sortOrder);
        if (c != null) {
            // When several rows share the apn, only the first one returned is used.
            if (c.moveToFirst()) {
                ContentValues values = new ContentValues(1);
                // Column 0 is "_id", following the projection order above.
                values.put("apn_id", c.getLong(0));
                int updated = context.getContentResolver().update(APN_PREFER_URI, values, null, null);
                if (updated == 1) {
                    success = true;
                }
            }

            // The cursor is closed whether or not a row was found.
            c.close();
        }

        return success;
    }


}
