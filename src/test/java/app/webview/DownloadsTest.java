/*
 * Robolectric tests of how downloads and saved images are handled. A page's download request, the
 * image long-press menu and the page-facing bridge calls are each driven with the system engine
 * and with the x5 engine. Each test checks the resulting toast, dialog, clipboard, loaded URL,
 * DownloadManager request or written file. Work that goes through the WebViewManager executor has
 * to be flushed with drain() before its results are checked. Direct calls such as
 * InitRunnable.run() only need the main looper idled.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.AppTest;
import app.bootstrap.AppBootstrap;
import app.bootstrap.WebBrowserActivity;
import app.config.AppConfig;
import app.main.R;
import app.runner.InitRunnable;
import app.webview2.AppUtils;
import app.webview2.WebViewManager;

public class DownloadsTest extends AppTest {
    static final String FILE_URL = "http://127.0.0.1:8080/files/report.pdf";
    /**
     * These twelve bytes are the whole payload of DATA_URL, and a file saved from it must match
     * them byte for byte.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13};
    /**
     * NO_WRAP keeps the base64 text on one line, so the data URL contains no line breaks.
     */
    static final String DATA_URL = "data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP);

    // lets the background executor finish, then the main looper
    static void drain() throws Exception {
        // An empty task is submitted and awaited, so the test blocks until the executor has
        // reached it. idle(10) then runs whatever the earlier work posted to the main looper.
        WebViewManager.getInstance().executor.submit(new Runnable() {
            public void run() {
            }
        }).get();
        idle(10);
    }

    static WebBrowserActivity launchWith(boolean x5) {
        // The engine flag is static and is read when the activity is built, so it must be set
        // before launch(). Each pass of the engine loops sets it again.
        AppConfig.x5Engine = x5;
        return launch();
    }

    @Test
    public void downloadLinkGoesThroughOpenLinkWithEitherEngine() throws Exception {
        for (boolean x5 : new boolean[]{false, true}) {
            WebBrowserActivity activity = launchWith(x5);
            // The listener is called as a page would call it: URL, empty user agent, empty content
            // disposition, a PDF mime type and a length of 10.
            shadowOf(page(activity)).getDownloadListener().onDownloadStart(FILE_URL, "", "", "application/pdf", 10);
            drain();
            assertEquals(activity.getString(R.string.bb), ShadowToast.getTextOfLatestToast());
            // With external handling allowed, loaded(activity) is expected to report the file URL
            // twice.
            assertEquals(FILE_URL + FILE_URL, loaded(activity));
        }
    }

    @Test
    public void refusedDownloadLoadsInThePageWithEitherEngine() throws Exception {
        // With external handling turned off, the URL is expected once and the toast changes from
        // R.string.bb to R.string.ax.
        AppConfig.allowExternal = false;
        for (boolean x5 : new boolean[]{false, true}) {
            WebBrowserActivity activity = launchWith(x5);
            shadowOf(page(activity)).getDownloadListener().onDownloadStart(FILE_URL, "", "", "application/pdf", 10);
            drain();
            assertEquals(activity.getString(R.string.ax), ShadowToast.getTextOfLatestToast());
            assertEquals(FILE_URL, loaded(activity));
        }
    }

    @Test
    public void checkedDownloadIsEnqueuedUnderItsStoredOrGuessedName() {
        WebBrowserActivity activity = launch();
        // The stored value is a bracketed content-disposition, and putSetting keeps only its
        // filename. That is why the first request's destination ends in annual.pdf.
        AppUtils.putSetting(FILE_URL, "[attachment; filename=\"annual.pdf\"]");
        // run() is called on the test thread rather than through the executor. idle(10) is only
        // needed before the toast is read.
        new InitRunnable(activity, activity, FILE_URL, 3).run();
        idle(10);
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(FILE_URL, shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/annual.pdf"));
        assertEquals(activity.getString(R.string.downloading, "annual.pdf"), ShadowToast.getTextOfLatestToast());
        // No name is stored for this URL, so the name is taken from its last path segment. The
        // request can be read at index 1 with no idle, so it was enqueued within run() itself.
        new InitRunnable(activity, activity, "http://127.0.0.1:8080/files/data.zip", 3).run();
        assertTrue(shadowOf(shadowOf(manager).getRequest(1)).getDestination().toString().endsWith("/data.zip"));
    }

    @Test
    public void putSettingKeepsBareValuesAndTheFirstOne() {
        // A bracketed attachment value is reduced to its filename, while a bare value such as
        // "inline" is kept whole. The second put for key "a" leaves the first name in place.
        AppUtils.putSetting("a", "[attachment; filename=\"a.pdf\"]");
        AppUtils.putSetting("b", "inline");
        AppUtils.putSetting("a", "[attachment; filename=\"other.pdf\"]");
        assertEquals("a.pdf", AppUtils.settings.get("a"));
        assertEquals("inline", AppUtils.settings.get("b"));
    }

    /**
     * Takes a snapshot of the names in the process's working directory. Comparing two snapshots
     * shows whether a call wrote any file there.
     */
    static Set<String> workingDirectory() {
        Set<String> names = new HashSet<>();
        for (String name : new File(".").list()) {
            names.add(name);
        }
        return names;
    }

    @Test
    public void bridgeDownSavesADataUrlAndShowsTheSavedDialog() throws Exception {
        WebBrowserActivity activity = launch();
        // The access helper is set to true before saving. The long-press test shows that false
        // makes the page refuse the action.
        allFilesAccess(activity, true);
        JsBridge bridge = new JsBridge(((WebChromeHandler) shadowOf(activity.systemWebView).getWebChromeClient()).host);
        String saved = "pic.png".replace("", ".png");
        try {
            bridge.down(DATA_URL, "pic.png");
            idle(10);
            assertArrayEquals(PNG, Files.readAllBytes(new File(saved).toPath()));
            assertEquals(String.format(activity.getString(R.string.ar), saved), ShadowToast.getTextOfLatestToast());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(String.format(activity.getString(R.string.ap), new File(saved)), shadowOf(dialog).getMessage().toString());
            click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getData().getPath().endsWith(saved));
            assertFalse(dialog.isShowing());
        } finally {
            // Deleting in finally removes the saved file even when an assertion fails, so later
            // runs start without it.
            new File(saved).delete();
        }
    }

    @Test
    public void bridgeDownRefusesBadNamesAndSavesNothing() {
        AppConfig.x5Engine = true;
        WebBrowserActivity activity = launch();
        allFilesAccess(activity, true);
        // The x5 engine's bridge is used here: JsBridge2 is built from the state of
        // WebChromeHandler2.
        JsBridge2 bridge = new JsBridge2(((WebChromeHandler2) activity.x5WebView.getWebChromeClient()).state);
        Set<String> before = workingDirectory();
        // Dialogs may already have been shown during launch, so the count is taken first and
        // compared afterwards.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The three calls cover a name that climbs out of the directory, a name with no extension
        // and an empty name. Each must leave the directory unchanged and open no dialog.
        bridge.down(DATA_URL, "../outside.png");
        bridge.down(DATA_URL, "noextension");
        bridge.down(DATA_URL, "");
        idle(10);
        assertEquals(before, workingDirectory());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeGetSourceSetsTheFlag() {
        WebBrowserActivity activity = launch();
        JsBridge bridge = new JsBridge(((WebChromeHandler) shadowOf(activity.systemWebView).getWebChromeClient()).host);
        // The string argument is turned into the static AppBootstrap.enabled flag, so "true" and
        // "false" switch it both ways.
        bridge.getSource("true");
        assertTrue(AppBootstrap.enabled);
        bridge.getSource("false");
        assertFalse(AppBootstrap.enabled);
    }

    // the page's long-click listener, as Android calls it
    static boolean longPress(WebBrowserActivity activity) {
        // The listener may sit on currentView or only on the page WebView, depending on the
        // engine. Whichever is found is then called with currentView.
        View.OnLongClickListener listener = shadowOf(activity.currentView).getOnLongClickListener();
        if (listener == null) {
            listener = shadowOf(page(activity)).getOnLongClickListener();
        }
        // The return value tells whether the long press was handled.
        return listener.onLongClick(activity.currentView);
    }

    @Test
    public void imageLongPressMenuWithEitherEngine() throws Exception {
        for (boolean x5 : new boolean[]{false, true}) {
            WebBrowserActivity activity = launchWith(x5);
            WebView page = page(activity);
            String image = "http://127.0.0.1:8080/img.png";
            // The hit-test result stays set on the page for every long press below, until it is
            // replaced with an anchor.
            shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
            allFilesAccess(activity, false);
            // Without the access flag, the press is not handled.
            assertFalse(longPress(activity));
            allFilesAccess(activity, true);
            assertTrue(longPress(activity));
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            // Menu order matters because the clicks below pick items by index: 1 copies, 2 loads
            // the image in the page, and 0 goes through the executor.
            assertArrayEquals(new CharSequence[]{activity.getString(R.string.b4), activity.getString(R.string.b8), activity.getString(R.string.b7), activity.getString(R.string.ai)}, shadowOf(menu).getItems());
            shadowOf(menu).clickOnItem(1);
            assertEquals(image, activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
            assertFalse(menu.isShowing());
            longPress(activity);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            assertEquals(image, loaded(activity));
            longPress(activity);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            // Item 0 does its work on the executor, so drain() is needed before loaded(activity)
            // reports the image URL twice.
            drain();
            assertEquals(image + image, loaded(activity));
            shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.ANCHOR_TYPE, image));
            // An anchor hit is not handled, even though access is still granted.
            assertFalse(longPress(activity));
        }
    }
}
