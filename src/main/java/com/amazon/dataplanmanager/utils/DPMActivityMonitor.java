/*
 * Tracks whether the app's main activity is in the foreground as one persisted boolean, stored
 * through DPMPersistedDataAccessLayer under a single key. The two setters write true or false, and
 * the reader returns false if the flag has never been written.
 */
package com.amazon.dataplanmanager.utils;

import android.content.Context;

public class DPMActivityMonitor {

    private static final String IS_DPM_MAIN_ACTIVITY_FOREGROUND = "is_dpm_main_activity_foreground";
    private DPMPersistedDataAccessLayer accessLayer;
    private Context mContext;

    public DPMActivityMonitor(Context context) {
        this.mContext = context;
        accessLayer = new DPMPersistedDataAccessLayer(mContext);
    }

    public boolean isDpmMainActivityActive() {
        return accessLayer.getBoolean(IS_DPM_MAIN_ACTIVITY_FOREGROUND, false);
    }

    public void setDpmMainActivityActive() {
        accessLayer.putBoolean(IS_DPM_MAIN_ACTIVITY_FOREGROUND, true);
    }

    public void setDpmMainActivityInactive() {
        accessLayer.putBoolean(IS_DPM_MAIN_ACTIVITY_FOREGROUND, false);
    }
}
