/*
 * A ProgressDialog that, when flagged for OOBE before it is created, makes its window fullscreen
 * and passes its progress view to the screen-mode helper.
 */
package com.amazon.dataplanmanager.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.amazon.android.view.AmazonScreenModes;

public class DpmProgressDialog extends ProgressDialog {
	
	private boolean isOobe;
	
	public DpmProgressDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setOobe takes effect only if called before onCreate, which runs when the dialog is first
        // shown. This check runs after super.onCreate so that the progress view already exists for
        // findViewById.
        if (isOobe)
        	configureForOobe();

    }
	
	private void configureForOobe() {
		// Show the dialog window fullscreen
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        
        final View progressView = findViewById(android.R.id.progress);
        AmazonScreenModes.setAmazonSystemUi(progressView, 1);
	}

	public void setOobe(boolean isOobe) {
		this.isOobe = isOobe;
	}


	

}
