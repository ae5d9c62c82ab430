/*
 * Button listener with two roles fixed by the constructor used: mode 2 loads a stored URL in the
 * browser, and other modes forward a MessageDialog button press to that dialog's own listener and
 * then dismiss it.
 */
package app.browser;

import android.content.DialogInterface;
import android.view.View;

import app.bootstrap.WebBrowserActivity;

public final class ButtonClickListener implements View.OnClickListener {
    /**
     * A MessageDialog for modes 0 and 1, the browser activity for mode 2; onClick casts by mode,
     * so a mismatch throws ClassCastException.
     */
    public final Object target;
    public final String url;
    // 0: the dialog's negative button, 1: its positive button, 2: load url
    public final int mode;

    public ButtonClickListener(MessageDialog dialog, int mode) {
        this.target = dialog;
        this.url = null;
        this.mode = mode;
    }

    public ButtonClickListener(WebBrowserActivity activity, String url, int mode) {
        this.target = activity;
        this.url = url;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 2: {
                ((WebBrowserActivity) target).loadUrl(url);
                return;
            }
            default: {
                MessageDialog dialog = (MessageDialog) target;
                // Every mode except 2 lands here; 0 picks the negative listener and any other
                // value the positive one.
                DialogInterface.OnClickListener listener = mode == 0 ? dialog.negativeListener : dialog.positiveListener;
                if (listener != null) {
                    listener.onClick(dialog, mode == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
                }
                // The dialog is dismissed even when no listener was set.
                dialog.dismiss();
                return;
            }
        }
    }
}
