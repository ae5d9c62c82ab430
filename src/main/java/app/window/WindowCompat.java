/*
 * Lets the window's content extend into the display cutout along the short edges; this field
 * exists only from API 28.
 */
package app.window;

import android.view.WindowManager;

public final class WindowCompat {
    public static void applyCutoutMode(WindowManager.LayoutParams lp) {
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
