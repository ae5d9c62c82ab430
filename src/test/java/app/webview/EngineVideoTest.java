/*
 * Robolectric tests that the chosen engine builds its page and takes its calls. Text zoom below
 * fifty is reset to 100 and saved. Full-screen video is checked through each engine's chrome
 * client, along with its popup and orientation buttons, the back key and the disabled case.
 * Further tests cover WebPageActivity's bridge and what destroy ends. A Video object stands for a
 * page's custom view and its callback, and counts how often it is handed back. fullScreen() checks
 * the window flag together with the two bars, so a test only passes when all three changed
 * together.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.AppTest;
import app.bootstrap.AppBootstrap;
import app.bootstrap.WebBrowserActivity;
import app.bootstrap.WebPageActivity;
import app.browser.BrowserWebViewClient;
import app.browser.X5ExtensionBridge;
import app.config.AppConfig;
import app.main.R;
import app.progress.ProgressListenerBase;
import app.webview.touch.TouchDecodingWebView;

public class EngineVideoTest extends AppTest {
    // a video's view and its callback, as a page hands them over
    static class Video implements android.webkit.WebChromeClient.CustomViewCallback,
            com.tencent.smtt.export.external.interfaces.IX5WebChromeClient.CustomViewCallback {
        final View view;
        /**
         * Counts onCustomViewHidden calls, so a test can tell whether the view was handed back and
         * how many times.
         */
        int hidden;

        Video(Context context) {
            view = new View(context);
        }

        @Override
        public void onCustomViewHidden() {
            hidden++;
        }
    }

    static boolean fullScreen(WebBrowserActivity activity) {
        // All three must hold: the FLAG_FULLSCREEN bit is set, and the views e2 and dn are both
        // GONE.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
                && activity.findViewById(R.id.e2).getVisibility() == View.GONE
                && activity.findViewById(R.id.dn).getVisibility() == View.GONE;
    }

    @Test
    public void x5EngineBuildsItsPageViewAndTakesThePageCalls() {
        AppConfig.x5Engine = true;
        WebBrowserActivity activity = launch();
        assertTrue(activity.currentView instanceof TouchDecodingWebView);
        // With x5, currentView is the x5 page itself and no system WebView is built.
        assertSame(activity.x5WebView, activity.currentView);
        assertNull(activity.systemWebView);
        assertTrue(activity.x5WebView.getWebViewClient() instanceof BrowserWebViewClient);
        assertTrue(activity.x5WebView.getWebChromeClient() instanceof WebChromeHandler2);
        assertTrue(activity.x5WebView.getSettings().getJavaScriptEnabled());
        assertTrue(loaded(activity).startsWith(AppConfig.homeUrl + "?"));
        shadowOf(page(activity)).setCanGoBack(true);
        activity.onBackPressed();
        // With canGoBack set, a back press calls goBack exactly once instead of leaving.
        assertEquals(1, shadowOf(page(activity)).getGoBackInvocations());
    }

    @Test
    public void textZoomBelowFiftyIsResetAndSavedForEitherEngine() {
        Context context = RuntimeEnvironment.getApplication();
        // A stored size of 30 is below fifty. Launching must reset the zoom to 100 and write 100
        // back to the same preference.
        context.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS).edit().putInt("ts", 30).commit();
        WebBrowserActivity activity = launch();
        assertEquals(100, activity.systemWebView.getSettings().getTextZoom());
        assertEquals(100, context.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS).getInt("ts", 0));
        // The cached preferences and ProgressListenerBase.textSize are cleared, so the second
        // launch reads its own stored value of 40 instead of reusing the first result.
        AppConfig.preferences = null;
        ProgressListenerBase.textSize = 100;
        context.getSharedPreferences("", Context.MODE_MULTI_PROCESS).edit().putInt("", 40).commit();
        AppConfig.x5Engine = true;
        WebBrowserActivity x5 = launch();
        assertEquals(100, x5.x5WebView.getSettings().getTextZoom());
        assertEquals(100, context.getSharedPreferences("", Context.MODE_MULTI_PROCESS).getInt("", 0));
    }

    @Test
    public void videoGoesFullScreenOverThePageAndComesBack() {
        WebBrowserActivity activity = launch();
        android.webkit.WebChromeClient chrome = shadowOf(activity.systemWebView).getWebChromeClient();
        Video video = new Video(activity);
        chrome.onShowCustomView(video.view, video);
        assertTrue(AppBootstrap.inFullScreen);
        assertTrue(fullScreen(activity));
        // The video is attached to the window's decor view, and the page is hidden beneath it.
        assertSame(activity.getWindow().getDecorView(), video.view.getParent());
        assertEquals(View.GONE, activity.systemWebView.getVisibility());
        Video second = new Video(activity);
        // A second video arriving while one is shown is handed back at once and never attached. It
        // counts one hide, while the first video stays in place.
        chrome.onShowCustomView(second.view, second);
        assertEquals(1, second.hidden);
        assertNull(second.view.getParent());
        // Hiding hands back only the first video, removes it from the decor view and restores the
        // page and the bars.
        chrome.onHideCustomView();
        assertEquals(1, video.hidden);
        assertNull(video.view.getParent());
        assertEquals(View.VISIBLE, activity.systemWebView.getVisibility());
        assertFalse(fullScreen(activity));
        // Repeated calls return the same loading view, so it is built once and then kept.
        assertSame(chrome.getVideoLoadingProgressView(), chrome.getVideoLoadingProgressView());
    }

    @Test
    public void x5VideoGoesFullScreenAndComesBack() {
        AppConfig.x5Engine = true;
        WebBrowserActivity activity = launch();
        com.tencent.smtt.sdk.WebChromeClient chrome = activity.x5WebView.getWebChromeClient();
        Video video = new Video(activity);
        chrome.onShowCustomView(video.view, video);
        assertTrue(AppBootstrap.inFullScreen);
        assertTrue(fullScreen(activity));
        assertSame(activity.getWindow().getDecorView(), video.view.getParent());
        assertEquals(View.GONE, activity.x5WebView.getVisibility());
        chrome.onHideCustomView();
        assertEquals(1, video.hidden);
        assertNull(video.view.getParent());
        assertEquals(View.VISIBLE, activity.x5WebView.getVisibility());
        assertFalse(fullScreen(activity));
        assertSame(chrome.getVideoLoadingProgressView(), chrome.getVideoLoadingProgressView());
    }

    @Test
    public void disabledFullScreenHandsTheVideoBackAtOnce() {
        // With full screen disabled, each engine calls the callback at once and attaches nothing.
        // The page stays visible and the window is left as it was.
        AppConfig.fullscreenDisabled = true;
        for (boolean x5 : new boolean[]{false, true}) {
            AppConfig.x5Engine = x5;
            WebBrowserActivity activity = launch();
            Video video = new Video(activity);
            if (x5) {
                activity.x5WebView.getWebChromeClient().onShowCustomView(video.view, video);
            } else {
                shadowOf(activity.systemWebView).getWebChromeClient().onShowCustomView(video.view, video);
            }
            assertEquals(1, video.hidden);
            assertNull(video.view.getParent());
            assertEquals(View.VISIBLE, activity.currentView.getVisibility());
            assertFalse(fullScreen(activity));
        }
    }

    @Test
    public void popupOverFullScreenVideoTurnsTheScreenAndCloses() {
        AppConfig.popupEnabled = true;
        WebBrowserActivity activity = launch();
        Video video = new Video(activity);
        shadowOf(activity.systemWebView).getWebChromeClient().onShowCustomView(video.view, video);
        // With popups enabled, entering full screen shows the popup menu.
        assertTrue(activity.popupMenu.isShowing());
        // The e5 button requests landscape and the e6 button requests portrait.
        activity.popupMenu.getContentView().findViewById(R.id.e5).performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.popupMenu.getContentView().findViewById(R.id.e6).performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Advancing the looper by 3100 ms dismisses the popup, so it closes on a timer shorter
        // than that.
        idle(3100);
        assertFalse(activity.popupMenu.isShowing());
    }

    @Test
    public void backKeyInFullScreenLeavesItAndGoesBack() {
        WebBrowserActivity activity = launch();
        Video video = new Video(activity);
        shadowOf(activity.systemWebView).getWebChromeClient().onShowCustomView(video.view, video);
        shadowOf(activity.systemWebView).setCanGoBack(true);
        // One back press both leaves full screen and calls goBack, and the key is reported as
        // handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(AppBootstrap.inFullScreen);
        assertFalse(fullScreen(activity));
        assertEquals(1, shadowOf(activity.systemWebView).getGoBackInvocations());
    }

    @Test
    public void webPageActivityRegistersTheExtensionBridge() {
        WebPageActivity activity = Robolectric.buildActivity(WebPageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8080/x5"))).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) activity.webView.getView();
        assertEquals("http://127.0.0.1:8080/x5", shadowOf(page).getLastLoadedUrl());
        // The interface registered on the page is an X5ExtensionBridge. Its four button callbacks
        // below must show no toast.
        X5ExtensionBridge bridge = (X5ExtensionBridge) shadowOf(page).getJavascriptInterface("");
        bridge.onX5ButtonClicked();
        bridge.onCustomButtonClicked();
        bridge.onLiteWndButtonClicked();
        bridge.onPageVideoClicked();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void destroyEndsTheEngineInUseAndPendingMessages() {
        for (boolean x5 : new boolean[]{false, true}) {
            AppConfig.x5Engine = x5;
            // Each pass builds a fresh activity for one engine.
            ActivityController<WebBrowserActivity> controller = Robolectric.buildActivity(WebBrowserActivity.class).setup();
            // waitForDialog and idle(100) let startup settle before a message is queued.
            waitForDialog("refused");
            idle(100);
            WebBrowserActivity activity = controller.get();
            // A message delayed by 5000 ms is still pending at destroy. hasMessages proves destroy
            // removed it, rather than it having been delivered.
            activity.uiHandler.sendEmptyMessageDelayed(0, 5000);
            controller.pause().stop().destroy();
            // Destroy must be called on the page of whichever engine is in use.
            assertTrue(shadowOf(page(activity)).wasDestroyCalled());
            assertFalse(activity.uiHandler.hasMessages(0));
        }
    }
}
