/*
 * Stand-in for the device framework's dialogs (amazon.dialog), built on the host's
 * android.app.AlertDialog.
 */
package amazon.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public class AmazonAlertDialog extends AlertDialog {
    public AmazonAlertDialog(Context context) {
        super(context);
    }

    public static boolean getTransparentBackgroundDefaultValue(Context context) {
        return false;
    }

    public void setTransparentBackgroundEnabled(boolean enabled) {
        if (enabled) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * A button that only dismisses the dialog.
     */
    public void setButtonText(int whichButton, CharSequence text) {
        setButton(whichButton, text, (DialogInterface.OnClickListener) null);
    }
}
