package app.webview2;

import android.app.Activity;
import android.app.Dialog;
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
            // closes the app as a second back press does
            Activity owner = ((Dialog) dialog).getOwnerActivity();
            if (owner != null) {
                owner.finish();
            }
            System.exit(0);
        }
    }
}
