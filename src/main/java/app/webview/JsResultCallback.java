/*
 * The same mapping as JsDialogListener, but for the system WebView's JsResult. Modes 1 and 3
 * confirm, every other mode cancels, and the dialog is dismissed afterwards.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsResultCallback implements DialogInterface.OnClickListener {
    public final JsResult result;
    // 1, 3: confirm; 0, 2: cancel
    public final int mode;

    public JsResultCallback(JsResult result, int mode) {
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 1:
            case 3:
                result.confirm();
                break;
            default:
                result.cancel();
                break;
        }
        dialog.dismiss();
    }
}
