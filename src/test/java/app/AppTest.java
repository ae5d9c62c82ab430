/*
 * A base for Robolectric tests that makes each test start from the same static state. Before every
 * test it records, once, the non-final static fields of the setting classes, resets the back-press
 * time and adds an external directory. After every test it removes any security manager, writes
 * the recorded values back, empties ConfigStore and clears the AppBootstrap flags. Its helpers
 * build the activity, pick whichever WebView shows the page, advance the main looper, find a
 * dialog by its text and turn System.exit into an exception.
 */
package app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.bootstrap.AppBootstrap;
import app.bootstrap.WebBrowserActivity;
import app.config.AppConfig;
import app.main.R;
import app.progress.ProgressListenerBase;
import app.webview2.AppUtils;
import app.webview2.ConfigStore;
import com.umeng.commonsdk.UMConfigure;

// Launches the app as Android does and puts the settings back after each test.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final Map<Field, Object> defaults = new HashMap<>();
    /**
     * Only these classes are recorded, so statics elsewhere need resetting by hand in
     * restoreSettings.
     */
    static final Class<?>[] settingHolders = {AppConfig.class, ProgressListenerBase.class, AppUtils.class, UMConfigure.class};

    @Before
    public void keepSettings() throws Exception {
        // The check keeps later tests from recording values that an earlier test changed.
        if (defaults.isEmpty()) {
            for (Class<?> holder : settingHolders) {
                for (Field field : holder.getDeclaredFields()) {
                    // Final fields are skipped because Field.set cannot write them, and instance
                    // fields because get(null) needs a static field.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        defaults.put(field, field.get(null));
                    }
                }
            }
        }
        // Reset so that a back-press time from an earlier test does not carry over.
        WebBrowserActivity.lastBackPressTime = 0;
        // Gives the shadow environment an external storage directory named sdcard before each
        // test.
        ShadowEnvironment.addExternalDir("sdcard");
    }

    @After
    public void restoreSettings() throws Exception {
        // Removed first, so that a manager left by trapExit no longer turns System.exit into an
        // exception in the next test.
        System.setSecurityManager(null);
        for (Map.Entry<Field, Object> entry : defaults.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        // settings is final, so the field snapshot skipped it, and the table is emptied here
        // instead.
        ConfigStore.settings.clear();
        // AppBootstrap is not among the recorded classes, so its two flags are cleared by hand.
        AppBootstrap.inFullScreen = false;
        AppBootstrap.enabled = false;
    }

    // the activity behind the licence check's refusal, once its page view exists, the splash still running
    public static WebBrowserActivity start(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible. The wait then fails with an
        // AssertionError if no dialog containing "refused" shows within ten seconds.
        WebBrowserActivity activity = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        waitForDialog("refused");
        // Advances the main looper's clock by 100 ms, so work posted with short delays has run
        // before the caller looks.
        idle(100);
        return activity;
    }

    // the same past the splash
    public static WebBrowserActivity launch() {
        WebBrowserActivity activity = start(null);
        // Robolectric's paused looper runs delayed posts only when its clock is advanced, so 4 s
        // of simulated time are added here.
        idle(4000);
        return activity;
    }

    // the system WebView that shows the page, for either engine
    public static android.webkit.WebView page(WebBrowserActivity activity) {
        // With the Tencent engine, its getView() result is cast to the system WebView; otherwise
        // the systemWebView field is returned.
        return activity.x5WebView != null ? (android.webkit.WebView) activity.x5WebView.getView() : activity.systemWebView;
    }

    public static String loaded(WebBrowserActivity activity) {
        // Reads, through the Robolectric shadow, the last URL passed to loadUrl on the WebView
        // returned by page.
        return shadowOf(page(activity)).getLastLoadedUrl();
    }

    public static void allFilesAccess(WebBrowserActivity activity, boolean allowed) {
        // Sets the all-files-access app-op for this app's uid and package: MODE_ALLOWED grants it
        // and MODE_ERRORED refuses it.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    // a click whose listener runs through the main looper, as a dialog's buttons do
    public static void click(View view) {
        view.performClick();
        // Draining the main looper means the posted listener has run by the time click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(long millis) {
        // Moves the simulated clock forward by the given time and runs every task due within it;
        // idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Dialog waitForDialog(String text) {
        // The deadline uses wall-clock time, since the dialog may depend on other threads that the
        // looper clock cannot speed up.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only dialogs still showing count, and they match when their textOf contains the
                // text as a substring.
                if (dialog.isShowing() && textOf(dialog).contains(text)) {
                    return dialog;
                }
            }
            try {
                // Sleeping 20 ms gives other threads time to post their results before the looper
                // is drained again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt stops the wait and falls through to the failure below.
                break;
            }
        }
        throw new AssertionError("no dialog with " + text);
    }

    // an AlertDialog's title and message, or a MessageDialog's heading and body
    public static String textOf(Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            // The two parts are joined with a bar, so title Update and message v2 give Update|v2,
            // and the search text can match either part.
            return shadowOf((AlertDialog) dialog).getTitle() + "|" + shadowOf((AlertDialog) dialog).getMessage();
        }
        // findViewById returns null when a dialog lacks views e8 and d2, and this line then throws
        // NullPointerException.
        return ((TextView) dialog.findViewById(R.id.e8)).getText() + "|" + ((TextView) dialog.findViewById(R.id.d2)).getText();
    }

    // System.exit throws instead, so that a test sees the app close
    public static void trapExit() {
        // checkPermission allows everything, so only exit is refused; the manager stays in place
        // until restoreSettings removes it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message, so System.exit(0) gives the message "exit 0".
                throw new SecurityException("exit " + status);
            }
        });
    }

    /**
     * Passes only when the action ends in a SecurityException, as trapExit's checkExit throws; a
     * normal return fails the test.
     */
    public static void assertExits(Runnable action) {
        trapExit();
        try {
            action.run();
        } catch (SecurityException e) {
            return;
        }
        fail("the app did not close");
    }
}
