/*
 * Keeps a small persisted record of the SIM a transformation is expected to land on, so a later
 * check can tell whether the current SIM is that one. Storing a complete ICCID, MCC and MNC also
 * raises a verify flag; a later comparison checks a current ICCID and MCC-MNC against the stored
 * pair, and clearing drops the flag and nulls both values. Every read and write group holds one
 * static lock, so calls made through different instances in the process do not interleave.
 */
package com.amazon.dataplanmanager.carrier.vodafonegroup;

import android.content.Context;
import android.util.Log;

import com.amazon.dataplanmanager.utils.DPMPersistedDataAccessLayer;

import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;

/**
 * Class to cache the SIM information for transformation.
 * 
 */
public class VodafoneGroupTransformationCache {
    private static final String TAG = "DataPlanManager."
            + VodafoneGroupTransformationCache.class.getSimpleName();

    private Context mContext;
    private DPMPersistedDataAccessLayer persistenceLayer;
    private static final String SHOULD_VERIFY_TRANSFORMATION =
        "shouldVerifyTransformation";

    private static final String LOCAL_ICCID_KEY = "localIccidKey";
    private static final String LOCAL_MCC_MNC_KEY = "localMccMncKey";

    /**
     * Static, so the lock is shared by every instance of this cache, each of which builds its own
     * persistence layer from its context.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    public VodafoneGroupTransformationCache(Context context) {
        this.mContext = context;
        this.persistenceLayer = new DPMPersistedDataAccessLayer(mContext);
    }

    public void setTransformationLocalSimInformation(String destinationIccid,
                                                     String destinationMcc,
                                                     String destinationMnc) {
        Log.d(TAG, String.format("DestinationIccid: %s, DestinationMcc: %s, DestinationMnc: %s",
                                destinationIccid, destinationMcc, destinationMnc));
        // All three values must be non-blank; otherwise nothing is stored and the earlier state,
        // including the verify flag, stays as it was.
        if ((StringUtils.isNotBlank(destinationIccid) &&
            StringUtils.isNotBlank(destinationMcc) &&
            StringUtils.isNotBlank(destinationMnc))) {
            lock.lock();
            try {
                this.persistenceLayer.putBoolean(SHOULD_VERIFY_TRANSFORMATION, true);
                this.persistenceLayer.putString(LOCAL_ICCID_KEY, destinationIccid);
                // StringUtils.join with no separator concatenates the parts, so MCC "123" and MNC
                // "45" are stored as "12345"; the match check must be given the MCC-MNC in that
                // same joined form.
                this.persistenceLayer.putString(LOCAL_MCC_MNC_KEY,
                                                  StringUtils.join(
                                                      new String[] {destinationMcc, destinationMnc}));
            } finally {
                lock.unlock();
            }
            Log.i(TAG, "Set transformation local sim information.");
        }
    }

    public void clearTransformationLocalSimInformation() {
        lock.lock();
        try {
            this.persistenceLayer.putBoolean(SHOULD_VERIFY_TRANSFORMATION, false);
            // Both values become null, so after a clear no non-blank ICCID or MCC-MNC can match.
            this.persistenceLayer.putString(LOCAL_ICCID_KEY, null);
            this.persistenceLayer.putString(LOCAL_MCC_MNC_KEY, null);
        } finally {
            lock.unlock();
        }
        Log.i(TAG, "Cleared transformation local sim information.");
    }

    public boolean
    matchesTransformationLocalSimInformation(final String iccid,
                                             final String mccMnc) {
        boolean ret = false;
        lock.lock();
        try {
            // Blank or null input returns false without reading storage; otherwise both the ICCID
            // and the joined MCC-MNC must equal the stored strings exactly.
            if (!StringUtils.isBlank(iccid) && !StringUtils.isBlank(mccMnc)) {
                ret =
                    (StringUtils
                         .equals(iccid,
                                 this.persistenceLayer.getString(LOCAL_ICCID_KEY,
                                                                   null)) &&
                     StringUtils
                         .equals(mccMnc,
                                 this.persistenceLayer.getString(LOCAL_MCC_MNC_KEY,
                                                                   null)));
            }
        } finally {
            lock.unlock();
        }

        return ret;
    }

    public boolean shouldVerifyTransformation() {
        lock.lock();
        try {
            // Reads false when the flag was never written.
            return this.persistenceLayer.getBoolean(SHOULD_VERIFY_TRANSFORMATION, false);
        } finally {
            lock.unlock();
        }
    }

}
