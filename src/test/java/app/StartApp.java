/*
 * Builds the browser activity through create, start, resume and visible, then runs ten seconds of
 * simulated main-looper time. It then prints the system WebView's last loaded URL and walks the
 * view tree depth-first, printing each non-empty text. It makes no assertions, so it fails only if
 * something throws.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bootstrap.WebBrowserActivity;

// The host's part only: starts the app as Android would and prints what it shows.
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        WebBrowserActivity activity = Robolectric.buildActivity(WebBrowserActivity.class).create().start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        System.out.println("loaded: " + shadowOf(activity.systemWebView).getLastLoadedUrl());
        printTexts(activity.getWindow().getDecorView());
    }

    static void printTexts(View view) {
        // A view that is not shown is skipped together with its whole subtree, since isShown is
        // false when the view or any ancestor is hidden.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
