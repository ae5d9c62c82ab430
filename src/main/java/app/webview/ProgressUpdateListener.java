/*
 * On each animation frame, copies the animated integer into the owner's progress field and its
 * bar. The owner is a WebPageView in mode 0 or a WebViewController otherwise, and
 * ProgressAnimatorListener later reads that field to decide whether to hide the bar.
 */
package app.webview;

import android.animation.ValueAnimator;

public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    // 0: WebPageView, 1: WebViewController
    public final int mode;
    public final Object target;

    public ProgressUpdateListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, since a float animator would make this cast
        // throw ClassCastException.
        int value = (Integer) animation.getAnimatedValue();
        switch (mode) {
            case 0: {
                WebPageView page = (WebPageView) target;
                page.progress = value;
                page.progressBar.setProgress(value);
                return;
            }
            default: {
                WebViewController controller = (WebViewController) target;
                controller.progressValue = value;
                controller.progressBar.setProgress(value);
            }
        }
    }
}
