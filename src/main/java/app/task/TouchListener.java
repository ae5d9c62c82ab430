/*
 * Gives a touched view focus and returns false, so the touch still reaches the view's own
 * handling, such as scrolling or clicks.
 */
package app.task;

import android.view.MotionEvent;
import android.view.View;

import app.bootstrap.WebBrowserActivity;

public final class TouchListener implements View.OnTouchListener {
    public final int mode;
    public final WebBrowserActivity activity;

    public TouchListener(int mode, WebBrowserActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // requestFocus can fire focus listeners such as FocusChangeListener.
        v.requestFocus();
        return false;
    }
}
