/*
 * Dismisses the dialog, and when built as not cancelable then ends the whole process with exit
 * code 0. UpdateTask passes the opposite of its force flag here, so a forced update closes the
 * app.
 */
package app.webview2;

import android.content.DialogInterface;

public final class UpdateCancelListener implements DialogInterface.OnClickListener {
    public final boolean cancelable;

    public UpdateCancelListener(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!cancelable) {
            // closes the app
            System.exit(0);
        }
    }
}
