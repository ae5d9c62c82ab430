/*
 * Tests how WebBrowserActivity answers page dialogs and permission requests from both engines, and
 * how it asks the user for storage and start-up permissions. Small receiver classes record what
 * the chrome clients do with a JS result, a geolocation callback or a PermissionRequest. Dialogs
 * are found through ShadowDialog and driven by clicking views e0 and d1 or AlertDialog buttons,
 * and permission requests are read back from the activity's shadow. One test changes the SDK level
 * by reflection and restores it in finally so that later code sees the real value.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.webkit.PermissionRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.AppTest;
import app.bootstrap.WebBrowserActivity;
import app.config.AppConfig;
import app.main.R;

public class DialogsPermissionsTest extends AppTest {
    /**
     * Receiver for a real android.webkit.JsResult. answer moves from none to confirm whenever the
     * result reports completion, so a cancel is checked separately through the shadow's
     * wasCancelled.
     */
    static class Result implements android.webkit.JsResult.ResultReceiver {
        final android.webkit.JsResult result = new android.webkit.JsResult(this);
        String answer = "none";

        @Override
        public void onJsResultComplete(android.webkit.JsResult completed) {
            answer = "confirm";
        }
    }

    /**
     * One object serves as both the X5 JS result and the geolocation callback, so a test can see
     * which method the chrome client called.
     */
    static class X5Result implements com.tencent.smtt.export.external.interfaces.JsResult,
            com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback {
        String answer = "none";

        @Override
        public void confirm() {
            answer = "confirm";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }

        @Override
        public void invoke(String origin, boolean allow, boolean retain) {
            answer = origin + " " + allow + " " + retain;
        }
    }

    /**
     * PermissionRequest for video capture from the local origin. granted stays null unless grant
     * is called, and deny records nothing.
     */
    static class Request extends PermissionRequest {
        String[] granted;

        @Override
        public Uri getOrigin() {
            return Uri.parse("http://127.0.0.1:8080/");
        }

        @Override
        public String[] getResources() {
            return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
        }
    }

    @Test
    public void jsAlertAndConfirmAnswerThroughTheMessageDialog() {
        WebBrowserActivity activity = launch();
        android.webkit.WebChromeClient chrome = shadowOf(activity.systemWebView).getWebChromeClient();
        Result alert = new Result();
        // onJsAlert must return true and show a dialog of string au plus the message, and view e0
        // must complete the result and close the dialog. A confirm shows string av, and view d1
        // must cancel it.
        assertTrue(chrome.onJsAlert(activity.systemWebView, "", "hello", alert.result));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.au) + "|hello", textOf(dialog));
        dialog.findViewById(R.id.e0).performClick();
        assertEquals("confirm", alert.answer);
        assertFalse(dialog.isShowing());
        Result confirm = new Result();
        chrome.onJsConfirm(activity.systemWebView, "", "sure?", confirm.result);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.av) + "|sure?", textOf(dialog));
        dialog.findViewById(R.id.d1).performClick();
        assertTrue(shadowOf(confirm.result).wasCancelled());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void x5JsDialogsAndGeolocationPrompt() {
        AppConfig.x5Engine = true;
        WebBrowserActivity activity = launch();
        com.tencent.smtt.sdk.WebChromeClient chrome = activity.x5WebView.getWebChromeClient();
        X5Result alert = new X5Result();
        chrome.onJsAlert(activity.x5WebView, "", "hello", alert);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.au) + "|hello", textOf(dialog));
        // In the X5 dialogs, d1 cancels an alert and e0 confirms a confirm, matching the system
        // engine's use of the same views.
        dialog.findViewById(R.id.d1).performClick();
        assertEquals("cancel", alert.answer);
        X5Result confirm = new X5Result();
        chrome.onJsConfirm(activity.x5WebView, "", "sure?", confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.e0).performClick();
        assertEquals("confirm", confirm.answer);

        X5Result geo = new X5Result();
        // The geolocation prompt must name the origin. e0 must invoke the callback allowing and
        // retaining it, and d1 must close the prompt.
        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1:8080", geo);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(textOf(dialog).contains("127.0.0.1"));
        dialog.findViewById(R.id.e0).performClick();
        assertEquals("http://127.0.0.1:8080 true true", geo.answer);
        assertFalse(dialog.isShowing());
        X5Result denied = new X5Result();
        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1:8080", denied);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.d1).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pagePermissionRequestIsGranted() {
        WebBrowserActivity activity = launch();
        Request request = new Request();
        shadowOf(activity.systemWebView).getWebChromeClient().onPermissionRequest(request);
        // After a short idle, the request must be granted exactly the resources it asked for.
        idle(10);
        assertArrayEquals(request.getResources(), request.granted);
    }

    @Test
    public void storagePermissionOnAndroid11OffersTheSettingsPage() {
        WebBrowserActivity activity = launch();
        // With allFilesAccess false, checkStoragePermission returns false and shows dialog as. Its
        // positive button must open the all-files access settings screen.
        allFilesAccess(activity, false);
        assertFalse(activity.checkStoragePermission());
        AlertDialog dialog = (AlertDialog) waitForDialog(activity.getString(R.string.as));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        allFilesAccess(activity, true);
        assertTrue(activity.checkStoragePermission());
        allFilesAccess(activity, false);
        // Asking again shows a new dialog, and the earlier one must no longer be showing; negative
        // closes the new one.
        activity.checkStoragePermission();
        AlertDialog second = (AlertDialog) waitForDialog(activity.getString(R.string.as));
        assertFalse(dialog.isShowing());
        click(second.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(second.isShowing());
    }

    @Test
    public void storagePermissionOnAndroid7To10IsRequestedAndRecorded() {
        WebBrowserActivity activity = launch();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 so that the request path for older releases runs. The finally
        // block restores it even when an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            assertFalse(activity.checkStoragePermission());
            click(((AlertDialog) waitForDialog(activity.getString(R.string.as))).getButton(DialogInterface.BUTTON_POSITIVE));
            // Positive must request WRITE_EXTERNAL_STORAGE alone, with request code 1.
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
            shadowOf(activity.getApplication()).grantPermissions("");
            assertTrue(activity.checkStoragePermission());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // onRequestPermissionsResult for code 1 sets hasStoragePermission from the grant result:
        // true on GRANTED and false on DENIED.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.hasStoragePermission);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(activity.hasStoragePermission);
    }

    @Test
    public void startupPermissionsFollowTheFlagGroups() {
        // Four flags each enable a group. The first alone asks for 2 permissions, the second and
        // third together for 2, and all four for 6, while a two-flag list or all false asks for
        // nothing.
        AppConfig.requestPermissions = true;
        AppConfig.permissionFlags = "true,false,false,false";
        assertEquals(2, shadowOf(start(null)).getLastRequestedPermission().requestedPermissions.length);
        AppConfig.permissionFlags = "false,true,true,false";
        assertEquals(2, shadowOf(start(null)).getLastRequestedPermission().requestedPermissions.length);
        AppConfig.permissionFlags = "true,true,true,true";
        assertEquals(6, shadowOf(start(null)).getLastRequestedPermission().requestedPermissions.length);
        AppConfig.permissionFlags = "true,true";
        assertNull(shadowOf(start(null)).getLastRequestedPermission());
        AppConfig.permissionFlags = "false,false,false,false";
        assertNull(shadowOf(start(null)).getLastRequestedPermission());
    }
}
