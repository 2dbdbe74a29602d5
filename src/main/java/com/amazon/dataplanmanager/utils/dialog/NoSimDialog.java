package com.amazon.dataplanmanager.utils.dialog;

import amazon.dialog.AmazonAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.amazon.dataplanmanager.R;

/**
 * An {@link AmazonAlertDialog} that 
 * tells the user there is no SIM in this device.
 * 
 * It has an OK button; dismissing the dialog finishes the calling activity.
 */
public class NoSimDialog extends AmazonAlertDialog {

    private Activity callingActivity;

    /**
     * The activity is kept so the dismiss listener can finish it.
     */
    public NoSimDialog(Activity activity) {
        super(activity);
        callingActivity = activity;
        setTransparentBackgroundEnabled(getTransparentBackgroundDefaultValue(activity));
        setTitle(activity.getText(R.string.no_sim_dialog_title));
        setMessage(activity.getText(R.string.no_sim_dialog_message));
        setButtonText(DialogInterface.BUTTON_POSITIVE, activity.getText(R.string.ok));
        
        // This runs on every dismissal, not only the OK button, so closing the dialog in any way
        // ends the calling activity.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                callingActivity.finish();
            }
        });
    }
}
