package app.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

import app.AppTest;

public class StartTest extends AppTest {
    @Test
    public void launchOpensHomePageAfterSplash() {
        WebBrowserActivity activity = start(null);
        assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
        idle(4000);
        String loaded = shadowOf(activity.systemWebView).getLastLoadedUrl();
        // The loaded URL doubles as the assertion message, so a failure reports the actual URL.
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1:8080/?"));
        assertTrue(loaded, loaded.contains(activity.getPackageName()));
        assertEquals(View.GONE, activity.splashLayout.getVisibility());
    }
}
