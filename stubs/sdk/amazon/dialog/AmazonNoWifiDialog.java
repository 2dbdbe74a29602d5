/*
 * Stand-in for the device framework's dialogs: "No Wi-Fi". Its positive button opens the Wi-Fi
 * settings, unless the listener replaces that (AmazonOnDialogButtonClickReplacement); both buttons
 * then tell the listener and dismiss the dialog.
 */
package amazon.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class AmazonNoWifiDialog extends AmazonAlertDialog {
    private AmazonOnDialogButtonClickListener listener;

    public AmazonNoWifiDialog(final Context context) {
        super(context);
        setTitle("No Wi-Fi");
        setMessage("Connect to a Wi-Fi network to continue.");
        setButton(BUTTON_POSITIVE, "Wi-Fi Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!(listener instanceof AmazonOnDialogButtonClickReplacement)) {
                    context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                if (listener != null) {
                    listener.onPositiveButtonClick(dialog);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onNegativeButtonClick(dialog);
                }
            }
        });
    }

    public void setOnButtonClickListener(AmazonOnDialogButtonClickListener listener) {
        this.listener = listener;
    }
}
