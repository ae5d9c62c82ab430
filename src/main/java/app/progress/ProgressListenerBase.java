/*
 * Colours the status bar; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to
 * take effect.
 */
package app.progress;

import android.app.Activity;
import android.view.WindowManager;

public final class ProgressListenerBase {
    public static int textSize = 100;

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
