/*
 * Stand-in for the device framework's screen modes. Mode 1 hides the status and navigation bars;
 * the stand-in sets the host's matching system UI flags on the view.
 */
package com.amazon.android.view;

import android.view.View;

public class AmazonScreenModes {
    public static void setAmazonSystemUi(View view, int mode) {
        if (view != null && mode == 1) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
