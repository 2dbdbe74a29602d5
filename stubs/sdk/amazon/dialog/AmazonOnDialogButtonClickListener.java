/*
 * Stand-in for the device framework's dialogs: told of a click on a dialog's buttons.
 */
package amazon.dialog;

import android.content.DialogInterface;

public interface AmazonOnDialogButtonClickListener {
    void onNegativeButtonClick(DialogInterface dialog);

    void onPositiveButtonClick(DialogInterface dialog);
}
