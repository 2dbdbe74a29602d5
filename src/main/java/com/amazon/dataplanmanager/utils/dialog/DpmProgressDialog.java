package com.amazon.dataplanmanager.utils.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.amazon.android.view.AmazonScreenModes;

/**
 * Extends ProgressDialog.
 * Mainly it checks for oobe and sets a flag to hide the navigation/status bars and stop the key press
 * to show it until the next UI interaction.
 */
public class DpmProgressDialog extends ProgressDialog {
    private boolean isOobe;

    public DpmProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs when the dialog is first shown. setOobe must therefore be called before
        // show() for these changes to apply.
        if (isOobe) {
            configureForOobe();
        }
    }

    /**
    * 1) Sets the WindowManager.LayoutParams.FLAG_FULLSCREEN flag to make the status bar go away
    * 2) Sets the Amazon system UI mode 1 on the progress view to make the nav bar go away
    */
    private void configureForOobe() {
        // 1) Set the full screen flag so the status bar will go away
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // OR-ing keeps the window flags already set and adds fullscreen.
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);

        // The screen mode is applied to the progress view itself, so it needs that view to exist
        // after super.onCreate.
        AmazonScreenModes.setAmazonSystemUi(findViewById(android.R.id.progress), 1);
    }

    public void setOobe(boolean isOobe) {
        this.isOobe = isOobe;
    }
}
