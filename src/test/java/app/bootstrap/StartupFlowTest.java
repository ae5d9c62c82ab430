/*
 * Checks the splash and start-up flow of WebBrowserActivity using the AppTest helpers start,
 * launch, idle and loaded. Each test sets static AppConfig fields before the activity is started,
 * so they are in place when it is created. It then asserts on views, window attributes and loaded
 * URLs. Cases cover the countdown, leaving the splash by tap, guide mode with forced retry,
 * starting with no splash, intents and events that choose the page, the loading overlay delay and
 * window settings.
 */
package app.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import app.AppTest;
import app.config.AppConfig;
import app.main.R;
import app.webview2.AnalyticsEvent;
import app.webview2.ConfigStore;

public class StartupFlowTest extends AppTest {
    @Test
    public void countdownShowsSecondsThenOpensHome() {
        WebBrowserActivity activity = start(null);
        idle(1000);
        assertEquals(View.VISIBLE, activity.hintView.getVisibility());
        assertTrue(activity.hintView.getText().toString().startsWith("2"));
        assertEquals(null, loaded(activity));
        idle(3000);
        assertTrue(loaded(activity).startsWith(AppConfig.homeUrl));
        assertEquals(View.GONE, activity.splashLayout.getVisibility());
    }

    @Test
    public void tapOnCountdownLeavesSplashOnceAndCountdownDoesNotReopenHome() {
        WebBrowserActivity activity = start(null);
        // A tap on the hint leaves the splash at once. Loading /next and then idling past the
        // countdown's end checks that the countdown does not load home over it.
        activity.hintView.performClick();
        assertEquals(View.GONE, activity.splashLayout.getVisibility());
        assertTrue(loaded(activity).startsWith(AppConfig.homeUrl));
        activity.loadUrl("http://127.0.0.1:8080/next");
        idle(4000);
        assertEquals("http://127.0.0.1:8080/next", loaded(activity));
    }

    @Test
    public void guideModeWithForcedRetryBlocksTheTap() {
        ConfigStore.settings.put("", "guide");
        AppConfig.guideMode = true;
        AppConfig.requireForcedRetry = true;
        WebBrowserActivity activity = start(null);
        assertEquals(View.VISIBLE, activity.offlineContainer.getVisibility());
        // Clicking view dd and then idling 4000 ms must leave the splash visible and load nothing,
        // so forced retry blocks both the tap and the countdown.
        activity.findViewById(R.id.dd).performClick();
        idle(4000);
        assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
        assertEquals(null, loaded(activity));
    }

    @Test
    public void withoutSplashHomeOpensAtOnce() {
        AppConfig.showSplash = false;
        WebBrowserActivity activity = start(null);
        assertEquals(View.GONE, activity.splashLayout.getVisibility());
        assertTrue(loaded(activity).startsWith(AppConfig.homeUrl));
    }

    @Test
    public void splashViewsOpenTheirAddressOrHome() {
        WebBrowserActivity activity = start(null);
        // Clicking the e3 text view loads whatever address it shows. A second activity checks that
        // clicking cw loads home instead, and both clicks hide the splash.
        TextView webUrl = activity.findViewById(R.id.e3);
        webUrl.setText("http://127.0.0.1:8080/offer");
        webUrl.performClick();
        assertEquals("http://127.0.0.1:8080/offer", loaded(activity));
        assertEquals(View.GONE, activity.splashLayout.getVisibility());

        WebBrowserActivity other = start(null);
        other.findViewById(R.id.cw).performClick();
        assertTrue(loaded(other).startsWith(AppConfig.homeUrl));
        assertEquals(View.GONE, other.splashLayout.getVisibility());
    }

    @Test
    public void loadingOverlayHidesFiveSecondsAfterPageFinished() {
        WebBrowserActivity activity = launch();
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        // onPageFinished is called by hand. The checks at 4900 ms and 5100 ms bracket a
        // five-second delay before the overlay hides.
        shadowOf(activity.systemWebView).getWebViewClient().onPageFinished(activity.systemWebView, loaded(activity));
        idle(4900);
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        idle(200);
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
    }

    @Test
    public void webIntentChoosesTheStartPage() {
        // The VIEW intent's address replaces home as the start page. Later onNewIntent calls load
        // new http addresses, while a mailto intent leaves the current page in place.
        WebBrowserActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://127.0.0.1:8443/start")));
        idle(4000);
        assertEquals("https://127.0.0.1:8443/start", loaded(activity));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8080/new")));
        assertEquals("http://127.0.0.1:8080/new", loaded(activity));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:someone@127.0.0.1")));
        assertEquals("http://127.0.0.1:8080/new", loaded(activity));
    }

    @Test
    public void analyticsEventLoadsItsUrl() {
        WebBrowserActivity activity = launch();
        AnalyticsEvent event = new AnalyticsEvent(33221);
        event.data = "http://127.0.0.1:8080/event";
        // Posting an AnalyticsEvent on the default EventBus must load its data field as the page
        // URL.
        EventBus.getDefault().post(event);
        assertEquals("http://127.0.0.1:8080/event", loaded(activity));
    }

    @Test
    public void windowSettingsAreReadAtStart() {
        AppConfig.fullScreen = true;
        AppConfig.statusBarColor = "#336699";
        AppConfig.screenOrientation = "landscape";
        AppConfig.allowScreenshot = false;
        AppConfig.showTopBar = false;
        AppConfig.showBottomBar = false;
        WebBrowserActivity activity = start(null);
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // Full screen must show as FLAG_LAYOUT_NO_LIMITS with short-edge cutout mode, and
        // allowScreenshot false as FLAG_SECURE. The status bar colour is compared after
        // Color.parseColor of the same string, and views e2 and cu must both end up GONE.
        assertNotEquals(0, attributes.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attributes.layoutInDisplayCutoutMode);
        assertNotEquals(0, attributes.flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals(Color.parseColor("#336699"), activity.getWindow().getStatusBarColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.e2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cu).getVisibility());
    }
}
