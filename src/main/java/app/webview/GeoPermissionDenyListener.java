/*
 * Click listener that only closes its dialog, whichever button was pressed.
 */
package app.webview;

import android.content.DialogInterface;

public final class GeoPermissionDenyListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final WebChromeHandler2 handler;

    public GeoPermissionDenyListener(int mode, WebChromeHandler2 handler) {
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
