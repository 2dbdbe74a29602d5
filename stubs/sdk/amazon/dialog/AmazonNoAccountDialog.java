/*
 * Stand-in for the device framework's dialogs: the device is not registered to an account. Its
 * one button dismisses it.
 */
package amazon.dialog;

import android.content.Context;

public class AmazonNoAccountDialog extends AmazonAlertDialog {
    public AmazonNoAccountDialog(Context context) {
        super(context);
        setTitle("No account");
        setMessage("Register this device to an account to manage its data plan.");
        setButtonText(BUTTON_POSITIVE, "OK");
    }
}
