/*
 * Holds an anchor view and a showing flag; show only sets the flag, and its position and mode
 * arguments are not used.
 */
package app.task;

import android.view.View;

public final class BrowserHost {
    public View anchorView;
    public boolean showing;

    public boolean isShowing() {
        return showing;
    }

    public void show(int x, int y, boolean focusable, boolean modal) {
        showing = true;
    }
}
