package app.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchOpensHomePageAfterSplash() {
        WebBrowserActivity activity = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        String loaded = shadowOf(activity.systemWebView).getLastLoadedUrl();
        System.out.println(loaded);
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1:8080/?"));
        assertEquals(View.GONE, activity.splashLayout.getVisibility());
    }
}
