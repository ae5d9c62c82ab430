/*
 * A dialog button listener whose behaviour is set by the constructor used. The first reruns
 * AppConfig.verify with the activity, key and URL. The second grants geolocation to an origin
 * through the Tencent SDK callback and then dismisses the dialog.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import app.bootstrap.WebBrowserActivity;
import app.config.AppConfig;

public final class CancelListener implements DialogInterface.OnClickListener {
    /**
     * Holds the activity in mode 0 and the chrome handler in mode 1, and is cast to match in
     * onClick.
     */
    public final Object target;
    public final Object value;
    public final String text;
    // 0: verify the licence again, 1: allow a page's geolocation
    public final int mode;

    public CancelListener(WebBrowserActivity activity, String key, String url) {
        this.target = activity;
        this.value = key;
        this.text = url;
        this.mode = 0;
    }

    public CancelListener(WebChromeHandler2 handler, GeolocationPermissionsCallback callback, String origin) {
        this.target = handler;
        this.value = callback;
        this.text = origin;
        this.mode = 1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                AppConfig.verify((WebBrowserActivity) target, (String) value, text);
                // Mode 0 returns here without dismissing the dialog.
                return;
            // Every mode other than 0 ends here: invoke(origin, true, true) sets both the allow
            // flag and the retain flag.
            default:
                ((GeolocationPermissionsCallback) value).invoke(text, true, true);
                dialog.dismiss();
        }
    }
}
