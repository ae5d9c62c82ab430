/*
 * When a dialog is cancelled, by the back key or a tap outside, this calls the activity's
 * cancelFileCallbacks, the same step the upload menu's cancel item takes.
 */
package app.browser;

import android.content.DialogInterface;

import app.bootstrap.WebBrowserActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final WebBrowserActivity activity;

    public DialogCancelListener(WebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.cancelFileCallbacks();
    }
}
