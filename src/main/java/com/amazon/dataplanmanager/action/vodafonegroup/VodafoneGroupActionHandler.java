/*
 * Turns eligibility and transformation requests into explicit intents and starts the two carrier
 * services through the stored context. Both requests pass the caller's return URL; transformation
 * also passes the local ICCID, MCC and MNC, all as string extras.
 */
package com.amazon.dataplanmanager.action.vodafonegroup;

import android.content.Context;
import android.content.Intent;

import com.amazon.dataplanmanager.carrier.vodafonegroup.VodafoneGroupEligibilityService;
import com.amazon.dataplanmanager.carrier.vodafonegroup.VodafoneGroupTransformationService;

public class VodafoneGroupActionHandler {
    private Context mContext;

    public VodafoneGroupActionHandler(Context context) {
        mContext = context;
    }

    public void checkEligibility(final String returnUrl) {
        Intent i = new Intent(mContext, VodafoneGroupEligibilityService.class);
        // The services receive these values only through the extra keys, so each key here must
        // match the name the receiving service reads.
        i.putExtra("eligibility_return_url", returnUrl);
        mContext.startService(i);
    }

    public void transform(final String returnUrl, final String localIccid, final String localMcc,
            final String localMnc) {
        Intent i = new Intent(mContext, VodafoneGroupTransformationService.class);
        i.putExtra("transformationReturlUrl", returnUrl);
        i.putExtra("transformationLocalIccid", localIccid);
        i.putExtra("transformationLocalMcc", localMcc);
        i.putExtra("transformationLocalMnc", localMnc);

        mContext.startService(i);
    }
}
