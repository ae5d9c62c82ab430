/*
 * Countdown with two uses chosen by mode. Mode 0 shows the seconds left on the splash screen and
 * loads the home page at the end, and only if the splash is still visible. Any other mode ignores
 * ticks and calls enableX5Features when time runs out.
 */
package app.browser;

import android.os.CountDownTimer;
import android.view.View;

import app.bootstrap.WebBrowserActivity;

public final class PageCountdownTimer extends CountDownTimer {
    public final WebBrowserActivity activity;
    // 0: splash countdown, 1: X5 features once a video is full screen
    public final int mode;

    public PageCountdownTimer(WebBrowserActivity activity, long total, long interval, int mode) {
        super(total, interval);
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        switch (mode) {
            case 0:
                // Rounds up to whole seconds, for example 2300 ms left shows "3 s" and exactly
                // 1000 ms shows "1 s".
                activity.hintView.setText(((millisUntilFinished + 999) / 1000) + " s");
                return;
            // Modes other than 0 do nothing on a tick.
            default:
                return;
        }
    }

    @Override
    public void onFinish() {
        switch (mode) {
            case 0:
                // the splash may have been left already by a tap
                if (activity.splashLayout.getVisibility() == View.VISIBLE) {
                    activity.loadDefaultUrl();
                }
                return;
            default:
                // Reached for every mode other than 0.
                activity.enableX5Features();
        }
    }
}
