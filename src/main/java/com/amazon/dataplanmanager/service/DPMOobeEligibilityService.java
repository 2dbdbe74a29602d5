/*
 * Answers each queued intent on the IntentService worker thread by asking the eligibility
 * retriever, which waits on a server call. It then broadcasts the boolean result under the
 * eligibility action with the ELIGIBILITY extra. Callers get the answer by listening for that
 * broadcast rather than from a return value.
 */
package com.amazon.dataplanmanager.service;

import android.app.IntentService;
import android.content.Intent;

import com.amazon.dataplanmanager.utils.EligibilityRetriever;

public class DPMOobeEligibilityService extends IntentService {

    private static final String ELIGIBILITY_BROADCAST_ACTION_NAME = "com.amazon.dataplanmanager.eligibilityBroadcast";
    private static final String ELIGIBILITY_INTENT_KEY = "ELIGIBILITY";

    private final EligibilityRetriever eligibilityRetriever;

    public DPMOobeEligibilityService() {
        super("DPMOobeEligibilityService");
        eligibilityRetriever = new EligibilityRetriever();
    }

    @Override
    protected void onHandleIntent(Intent action) {
        // The incoming intent is handed to the retriever so it can go into the request payload.
        Boolean isEligible = eligibilityRetriever.getEligibility(this, action);
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ELIGIBILITY_BROADCAST_ACTION_NAME);
        broadcastIntent.putExtra(ELIGIBILITY_INTENT_KEY, isEligible);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        this.sendBroadcast(broadcastIntent);
    }

}
