/*
 * Stand-in for the device framework's dialogs: a button click listener that also implements this
 * replaces the dialog's own button actions instead of running after them.
 */
package amazon.dialog;

public interface AmazonOnDialogButtonClickReplacement {
}
