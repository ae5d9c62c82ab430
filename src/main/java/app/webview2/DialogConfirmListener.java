/*
 * When the button is pressed, opens the given URL in whatever app handles ACTION_VIEW for it. Any
 * exception from parsing or starting it is dropped, so nothing happens.
 */
package app.webview2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String url;

    public DialogConfirmListener(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // no app can open it
        }
    }
}
