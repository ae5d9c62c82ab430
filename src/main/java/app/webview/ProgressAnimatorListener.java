/*
 * When a progress animation ends, hides the bar of a WebPageView in mode 0, or of a
 * WebViewController in any other mode. The bar is hidden only if that owner's recorded progress
 * has reached 100.
 */
package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ProgressAnimatorListener extends AnimatorListenerAdapter {
    // 0: WebPageView, 1: WebViewController
    public final int mode;
    public final Object target;

    public ProgressAnimatorListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (mode) {
            case 0: {
                WebPageView page = (WebPageView) target;
                // A load that stopped short, for example at 80, keeps the bar visible for the next
                // animation.
                if (page.progress == 100) {
                    page.progressBar.setVisibility(View.GONE);
                }
                return;
            }
            default: {
                WebViewController controller = (WebViewController) target;
                if (controller.progressValue == 100) {
                    controller.progressBar.setVisibility(View.GONE);
                }
            }
        }
    }
}
