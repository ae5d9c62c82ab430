/*
 * Dialog button listener that only dismisses the dialog it belongs to.
 */
package app.browser;

import android.content.DialogInterface;

public final class OkClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
