/*
 * Closes a popup three seconds after start() is called. The one-second ticks do nothing, so only
 * onFinish has an effect.
 */
package app.webview;

import android.os.CountDownTimer;
import android.widget.PopupWindow;

public final class PopupDismisser extends CountDownTimer {
    public final PopupWindow popupWindow;

    public PopupDismisser(PopupWindow popupWindow) {
        super(3000L, 1000L);
        this.popupWindow = popupWindow;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        popupWindow.dismiss();
    }
}
