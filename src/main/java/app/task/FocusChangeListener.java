/*
 * Focus listener for the address bar. On gaining focus it selects all the address text so typing
 * replaces it. On losing focus it hides the soft keyboard for the view's window.
 */
package app.task;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.bootstrap.WebBrowserActivity;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final WebBrowserActivity activity;
    public final int mode;

    public FocusChangeListener(WebBrowserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.addressBar.selectAll();
        } else {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 hide the keyboard with no extra conditions.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
