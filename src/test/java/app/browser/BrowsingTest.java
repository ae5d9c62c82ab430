/*
 * Exercises the browser chrome of WebBrowserActivity with both page engines, the system WebView
 * and the X5 view, chosen by the static AppConfig.x5Engine flag through launchWith. Tests drive
 * the address bar, toolbar buttons, back key, exit dialog, link routing, external intents,
 * page-finished scripts and progress animation. Results are read back through Robolectric shadows
 * of the activity and its page views. Two recorder subclasses replace the activity's page view so
 * that scripts handed to evaluateJavascript are collected instead of run. Many tests loop over
 * false and true so the same assertions must hold for each engine.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.AppTest;
import app.bootstrap.WebBrowserActivity;
import app.config.AppConfig;
import app.main.R;
import app.task.TouchListener;
import app.webview.WebChromeHandler;
import app.webview.WebChromeHandler2;
import app.webview.WebPageView;
import app.webview.WebViewController;
import app.webview.touch.TouchDecodingWebView;
import app.webview.touch.TouchWebView;
import app.webview2.AppUtils;

public class BrowsingTest extends AppTest {
    /**
     * Loopback address used as a page to load; appending 2 gives a second, distinct address.
     */
    static final String PAGE = "http://127.0.0.1:8080/page";

    /**
     * Sets the engine flag before launch so that the created activity uses that engine. The flag
     * stays set for the rest of the test, so a later plain launch inherits it.
     */
    static WebBrowserActivity launchWith(boolean x5) {
        AppConfig.x5Engine = x5;
        return launch();
    }

    @Test
    public void addressBarLoadsWhatIsTypedWithEitherEngine() {
        for (boolean x5 : new boolean[]{false, true}) {
            WebBrowserActivity activity = launchWith(x5);
            activity.addressBar.setText(PAGE);
            // Enter on the address bar and a click on the search button must each load the typed
            // text unchanged.
            activity.addressBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals(PAGE, loaded(activity));
            activity.addressBar.setText(PAGE + "2");
            activity.searchButton.performClick();
            assertEquals(PAGE + "2", loaded(activity));
        }
    }

    @Test
    public void pagesRefuseMixedContentWithEitherEngine() {
        for (boolean x5 : new boolean[]{false, true}) {
            WebBrowserActivity activity = launchWith(x5);
            // Each engine's page settings must refuse mixed content, read through whichever view
            // page returns.
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page(activity).getSettings().getMixedContentMode());
        }
    }

    @Test
    public void addressBarFocusTextAndTouch() {
        WebBrowserActivity activity = launch();
        // Empty text hides the search button and any text shows it. On focus the whole text must
        // be selected, 0 to 9 being the nine characters of 127.0.0.1.
        activity.addressBar.setText("");
        assertEquals(View.GONE, activity.searchButton.getVisibility());
        activity.addressBar.setText("127.0.0.1");
        assertEquals(View.VISIBLE, activity.searchButton.getVisibility());
        activity.addressBar.requestFocus();
        assertEquals(0, activity.addressBar.getSelectionStart());
        assertEquals(9, activity.addressBar.getSelectionEnd());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(activity.addressBar, 0);
        // Losing focus must hide the keyboard shown just before. A touch-down through
        // TouchListener on a focusable logoView must not consume the event and must move focus to
        // the logo.
        activity.addressBar.getOnFocusChangeListener().onFocusChange(activity.addressBar, false);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        activity.logoView.setFocusableInTouchMode(true);
        assertFalse(new TouchListener(1, activity).onTouch(activity.logoView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        assertTrue(activity.logoView.hasFocus());
    }

    @Test
    public void toolbarMovesThroughHistoryAndDimsWhatCannotMove() {
        for (boolean x5 : new boolean[]{false, true}) {
            WebBrowserActivity activity = launchWith(x5);
            // Two history entries are pushed, so one back click leaves the page on the first
            // entry. Back can then no longer move and is dimmed to alpha 0x78 (120 of 255) while
            // forward stays at 0xFF, and a forward click reverses that.
            shadowOf(page(activity)).pushEntryToHistory(PAGE);
            shadowOf(page(activity)).pushEntryToHistory(PAGE + "2");
            activity.backButton.performClick();
            assertEquals(1, shadowOf(page(activity)).getGoBackInvocations());
            assertEquals(0x78, activity.backButton.getImageAlpha());
            assertEquals(0xFF, activity.forwardButton.getImageAlpha());
            activity.forwardButton.performClick();
            assertEquals(1, shadowOf(page(activity)).getGoForwardInvocations());
            assertEquals(0xFF, activity.backButton.getImageAlpha());
            assertEquals(0x78, activity.forwardButton.getImageAlpha());
        }
    }

    @Test
    public void toolbarHomeShareAndReload() {
        WebBrowserActivity activity = launch();
        activity.loadUrl(PAGE);
        // Share must start a chooser wrapping a SEND intent whose text is the current URL. A logo
        // click reloads once, and home loads the home URL followed by a query string.
        activity.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
        activity.logoView.performClick();
        assertEquals(1, shadowOf(activity.systemWebView).getReloadInvocations());
        activity.homeButton.performClick();
        assertTrue(loaded(activity).startsWith(AppConfig.homeUrl + "?"));
    }

    @Test
    public void headerBarLoadsItsUrlReloadsAndGoesHome() {
        WebBrowserActivity activity = launch();
        // showBottomBar must both reveal the bottom layout and load the given URL. Then
        // rightMenuButton reloads and centerMenuButton loads home.
        AppUtils.showBottomBar(activity, PAGE);
        assertEquals(View.VISIBLE, activity.bottomLayout.getVisibility());
        assertEquals(PAGE, loaded(activity));
        activity.rightMenuButton.performClick();
        assertEquals(1, shadowOf(activity.systemWebView).getReloadInvocations());
        activity.centerMenuButton.performClick();
        assertTrue(loaded(activity).startsWith(AppConfig.homeUrl + "?"));
    }

    @Test
    public void backKeyGoesBackThenAsksTwiceBeforeClosing() {
        WebBrowserActivity activity = launch();
        // With history the back key calls goBack. Without it the first press only shows toast b3
        // and keeps the activity, and the second press, run inside assertExits, finishes it.
        shadowOf(activity.systemWebView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.systemWebView).getGoBackInvocations());
        shadowOf(activity.systemWebView).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.b3), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertExits(new Runnable() {
            public void run() {
                activity.onBackPressed();
            }
        });
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitConfirmDialogKeepsOrClosesTheApp() {
        AppConfig.exitConfirm = true;
        WebBrowserActivity activity = launch();
        // With exitConfirm set, back opens a dialog whose text joins strings b6 and an. View d1
        // dismisses it and keeps the activity, while view e0 in the next dialog exits.
        activity.onBackPressed();
        Dialog dialog = waitForDialog(activity.getString(R.string.an));
        assertEquals(activity.getString(R.string.b6) + "|" + activity.getString(R.string.an), textOf(dialog));
        dialog.findViewById(R.id.d1).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        assertExits(new Runnable() {
            public void run() {
                again.findViewById(R.id.e0).performClick();
            }
        });
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksOutsideTheKeywordsLeaveThePageWithEitherEngine() {
        AppConfig.internalUrlKeywords = "127.0.0.1,localhost";
        for (boolean x5 : new boolean[]{false, true}) {
            WebBrowserActivity activity = launchWith(x5);
            android.webkit.WebViewClient client = shadowOf(page(activity)).getWebViewClient();
            assertFalse(client.shouldOverrideUrlLoading(page(activity), PAGE));
            assertTrue(client.shouldOverrideUrlLoading(page(activity), "https://example.test/"));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void outsideLinksStartTheirIntentAndSurviveWithoutTaker() {
        WebBrowserActivity activity = launch();
        Intent browse = new Intent("", null).addCategory("");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "test.browser";
        browser.activityInfo.name = "test.browser.Main";
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        browser.activityInfo.applicationInfo.packageName = "test.browser";
        // test.browser's Main is registered as the one activity resolving the browse intent, so
        // openInBrowserApp must start exactly that component with the URL as its data.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browse, browser);
        WebBrowserActivity.openInBrowserApp(activity, "https://example.test/");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("test.browser", "test.browser.Main"), started.getComponent());
        assertEquals(Uri.parse("https://example.test/"), started.getData());

        // openExternalUrl must turn a tel: address into a started intent carrying that address as
        // data.
        WebBrowserActivity.openExternalUrl(activity, "tel:123");
        assertEquals(Uri.parse("tel:123"), shadowOf(activity).getNextStartedActivity().getData());
        // a page's intent link names no component of its own choosing
        WebBrowserActivity.openExternalUrl(activity, "intent:#Intent;component=app.main/app.bootstrap.FileChooserActivity;end");
        assertNull(shadowOf(activity).getNextStartedActivity().getComponent());
        // checkActivities(true) makes Robolectric throw when a started intent resolves to no
        // activity, so these calls pass only if that failure is handled. After the browser's
        // resolve info is removed, nothing may be started.
        shadowOf(activity.getApplication()).checkActivities(true);
        WebBrowserActivity.openExternalUrl(activity, "tel:123");
        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(browse, "test.browser");
        WebBrowserActivity.openInBrowserApp(activity, "https://example.test/");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * TouchWebView that keeps every script passed to evaluateJavascript, in order, and runs none,
     * so tests can see what the client injects.
     */
    static class ScriptRecorder extends TouchWebView {
        final List<String> scripts = new ArrayList<>();

        ScriptRecorder(Context context) {
            super(context);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            scripts.add(script);
        }
    }

    @Test
    public void pageFinishedRunsTheCustomAndBuiltInScripts() {
        AppConfig.customScript = "document.title='x'";
        WebBrowserActivity activity = launch();
        android.webkit.WebViewClient client = shadowOf(page(activity)).getWebViewClient();
        ScriptRecorder recorder = new ScriptRecorder(activity);
        // The recorder replaces systemWebView after launch and is passed to onPageFinished. The
        // custom script must come first of three, and disableInjectedScript cuts the list to two.
        activity.systemWebView = recorder;
        client.onPageFinished(recorder, PAGE);
        assertEquals(List.of("document.title='x'", "", ""), recorder.scripts);
        AppConfig.disableInjectedScript = true;
        recorder.scripts.clear();
        client.onPageFinished(recorder, PAGE);
        assertEquals(List.of("document.title='x'", ""), recorder.scripts);
    }

    /**
     * X5 counterpart of ScriptRecorder, overriding the X5 evaluateJavascript signature with that
     * engine's own ValueCallback type.
     */
    static class X5ScriptRecorder extends TouchDecodingWebView {
        final List<String> scripts = new ArrayList<>();

        X5ScriptRecorder(Context context) {
            super(context);
        }

        @Override
        public void evaluateJavascript(String script, com.tencent.smtt.sdk.ValueCallback<String> resultCallback) {
            scripts.add(script);
        }
    }

    @Test
    public void x5PageFinishedRunsTheScriptsAndColoursTheStatusBar() {
        AppConfig.customScript = "document.title='x'";
        WebBrowserActivity activity = launchWith(true);
        com.tencent.smtt.sdk.WebViewClient client = activity.x5WebView.getWebViewClient();
        X5ScriptRecorder recorder = new X5ScriptRecorder(activity);
        activity.x5WebView = recorder;
        // A red background, an enabled drawing cache and a 200 by 50 layout give the recorder a
        // drawn surface. The test can then expect the status bar to turn red once the page
        // finishes.
        recorder.setBackgroundColor(Color.RED);
        recorder.setDrawingCacheEnabled(true);
        recorder.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        recorder.layout(0, 0, 200, 50);
        client.onPageFinished(recorder, PAGE);
        assertEquals(List.of("document.title='x'", "", ""), recorder.scripts);
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void progressBarAnimatesAndHidesForEitherEngine() {
        WebBrowserActivity activity = launch();
        // The system engine's chrome client is a WebChromeHandler whose host is the WebPageView
        // that animates the bar. The X5 engine's WebChromeHandler2 exposes a WebViewController
        // through state instead.
        WebPageView pageView = ((WebChromeHandler) shadowOf(activity.systemWebView).getWebChromeClient()).host;
        activity.progressBar.setVisibility(View.VISIBLE);
        // An animation ending at 100 must finish within 300 ms of idle, leaving progress and the
        // bar at 100 and the bar hidden. One ending at 95 leaves the bar shown.
        pageView.animateProgress(0, 100, 100);
        idle(300);
        assertEquals(100, pageView.progress);
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        activity.progressBar.setVisibility(View.VISIBLE);
        pageView.animateProgress(0, 95, 100);
        idle(300);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        shadowOf(activity.systemWebView).getWebChromeClient().onProgressChanged(activity.systemWebView, 40);
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        WebBrowserActivity x5 = launchWith(true);
        WebViewController controller = ((WebChromeHandler2) x5.x5WebView.getWebChromeClient()).state;
        x5.progressBar.setVisibility(View.VISIBLE);
        controller.animateProgress(0, 100, 100);
        idle(300);
        assertEquals(100, controller.progressValue);
        assertEquals(View.GONE, x5.progressBar.getVisibility());
    }
}
