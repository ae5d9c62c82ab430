/*
 * Tests start-up services of WebBrowserActivity against a local HTTP server that is started for
 * each test and handed an update properties file. AppConfig's update and verify URLs point at that
 * server, so notices, update checks, licence verification, the stored expiry date and analytics
 * start-up are driven end to end. announce rewrites the properties file, and storeExpiry writes a
 * date into the activity's shared preferences before the activity is built.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.umeng.commonsdk.UMConfigure;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.AppTest;
import app.bootstrap.WebBrowserActivity;
import app.webview2.UpdateTask;
import server.StandInServer;

public class StartupServicesTest extends AppTest {
    HttpServer server;
    Path updateFile;
    String base;

    @Before
    public void startStandIn() throws Exception {
        // The temp file is created per test and deleted after it, so each test announces its own
        // version. The server's actual port is read back from its address to build base.
        updateFile = Files.createTempFile("update", ".properties");
        server = StandInServer.start(0, updateFile);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        AppConfig.updateUrl = base + "/update";
        AppConfig.verifyUrl = base + "/verify";
    }

    @After
    public void stopStandIn() throws Exception {
        server.stop(0);
        Files.deleteIfExists(updateFile);
    }

    void announce(int version) throws Exception {
        // For example, announce(2) writes version=2, url=base/app.apk and message=A new version,
        // the message later used to find the dialog.
        Files.writeString(updateFile, "version=" + version + "\nurl=" + base + "/app.apk\nmessage=A new version\n");
    }

    static void storeExpiry(String date) {
        // Uses the preferences file named after WebBrowserActivity. commit writes synchronously,
        // unlike apply, so the date is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(WebBrowserActivity.class.getName(), Context.MODE_PRIVATE)
                .edit().putString("", date).commit();
    }

    @Test
    public void noticeOpensItsUrlOrIsDismissed() {
        AppConfig.showNotice = true;
        AppConfig.noticeMessage = "Welcome";
        WebBrowserActivity activity = launch();
        AlertDialog notice = (AlertDialog) waitForDialog("Welcome");
        // Positive on the notice must open noticeUrl in a VIEW intent. On a second launch,
        // negative only dismisses it and the activity keeps running.
        click(notice.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(AppConfig.noticeUrl), opened.getData());
        WebBrowserActivity again = launch();
        notice = (AlertDialog) waitForDialog("Welcome");
        click(notice.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(notice.isShowing());
        assertFalse(again.isFinishing());
    }

    @Test
    public void noticeThatCannotBeCancelledClosesTheApp() {
        AppConfig.showNotice = true;
        AppConfig.noticeMessage = "Welcome";
        // With noticeCancelable false, the negative button must close the app instead of merely
        // dismissing the notice.
        AppConfig.noticeCancelable = false;
        launch();
        AlertDialog notice = (AlertDialog) waitForDialog("Welcome");
        assertExits(new Runnable() {
            public void run() {
                click(notice.getButton(DialogInterface.BUTTON_NEGATIVE));
            }
        });
    }

    @Test
    public void updateCheckAtStartShowsANewerVersion() throws Exception {
        // Version 2 is announced with checkUpdate on, so the start-up check must show a dialog
        // naming the APK URL, and positive must open that URL.
        announce(2);
        AppConfig.checkUpdate = true;
        WebBrowserActivity activity = launch();
        AlertDialog update = (AlertDialog) waitForDialog("A new version");
        assertTrue(textOf(update).contains(base + "/app.apk"));
        click(update.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Uri.parse(base + "/app.apk"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void updateTaskShowsNothingForAnOlderVersionOrAFailedFetch() throws Exception {
        WebBrowserActivity activity = launch();
        // Counts the dialogs shown so far. Version 1 and a missing path must add none, while
        // version 3 with the last argument true shows a dialog whose negative button closes the
        // app.
        int dialogs = ShadowDialog.getShownDialogs().size();
        announce(1);
        new UpdateTask(activity, AppConfig.updateUrl, false).run();
        new UpdateTask(activity, base + "/missing", false).run();
        idle(10);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        announce(3);
        new UpdateTask(activity, AppConfig.updateUrl, true).run();
        AlertDialog forced = (AlertDialog) waitForDialog("A new version");
        assertExits(new Runnable() {
            public void run() {
                click(forced.getButton(DialogInterface.BUTTON_NEGATIVE));
            }
        });
    }

    @Test
    public void licenceServerRefusalBlocksAndClosesTheApp() {
        start(null);
        // The verify request gets the refusal text from the server. The resulting dialog is not
        // cancelable, and its positive button exits.
        AlertDialog refusal = (AlertDialog) waitForDialog("403 licence refused");
        assertFalse(shadowOf(refusal).isCancelable());
        assertExits(new Runnable() {
            public void run() {
                click(refusal.getButton(DialogInterface.BUTTON_POSITIVE));
            }
        });
    }

    @Test
    public void noAnswerFromTheLicenceServerBlocksToo() {
        // Stopping the server first leaves verification without an answer, which must still give a
        // dialog that cannot be cancelled.
        server.stop(0);
        start(null);
        assertFalse(shadowOf((AlertDialog) waitForDialog("Connect")).isCancelable());
    }

    @Test
    public void expiredDateBlocksUntilVerifiedAgain() {
        // A past expiry date makes the first AlertDialog non-cancelable and showing. Its negative
        // button then leads to verification and the server's refusal.
        storeExpiry("Sat, 1 Jan 2000 00:00:00 GMT");
        Robolectric.buildActivity(WebBrowserActivity.class).setup();
        AlertDialog expired = ShadowDialog.getShownDialogs().stream().filter(AlertDialog.class::isInstance)
                .map(AlertDialog.class::cast).findFirst().get();
        assertFalse(shadowOf(expired).isCancelable());
        assertTrue(expired.isShowing());
        click(expired.getButton(DialogInterface.BUTTON_NEGATIVE));
        waitForDialog("403 licence refused");
    }

    @Test
    public void validDateIsToldAndTheLicenceIsStillAsked() {
        // A future date must show exactly one toast, and verification still runs.
        storeExpiry("Fri, 1 Jan 2100 00:00:00 GMT");
        start(null);
        assertEquals(1, ShadowToast.shownToastCount());
        waitForDialog("403 licence refused");
    }

    @Test
    public void analyticsStartsOnlyWithAKey() {
        // Without umengKey, start-up must leave UMConfigure uninitialized; after a key is set, a
        // fresh start initializes it.
        start(null);
        assertFalse(UMConfigure.initialized);
        AppConfig.umengKey = "key";
        start(null);
        assertTrue(UMConfigure.initialized);
    }
}
