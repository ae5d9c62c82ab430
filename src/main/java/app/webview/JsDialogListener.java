/*
 * Settles a page's JavaScript dialog for the Tencent engine from a button press. Modes 1 and 3
 * confirm the JsResult, and any other mode cancels it.
 */
package app.webview;

import android.content.DialogInterface;
import com.tencent.smtt.export.external.interfaces.JsResult;

public final class JsDialogListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    // 1, 3: confirm; 0, 2: cancel
    public final int mode;

    public JsDialogListener(JsResult result, int mode) {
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
        // Dismissal happens in every mode, after the JsResult has been answered.
        dialog.dismiss();
    }
}
