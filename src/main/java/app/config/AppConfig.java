/*
 * Keeps the app's settings in static fields that other classes read, and runs a licence check
 * against a server. verify starts a background thread running a new instance, whose run sends the
 * key and a device code to the given url. An accepted answer is stored in the activity's
 * preferences. Otherwise run records a refusal and posts itself to the UI thread, where the second
 * pass shows that text in an alert that cannot be cancelled. prepare must run before preferences
 * is used.
 */
package app.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.bootstrap.StringDecoder;
import app.bootstrap.WebBrowserActivity;
import app.main.R;
import app.webview2.UpdateCancelListener;

/*
 * The app's settings. Every URL points at this machine; checkExpiry stays on.
 */
public final class AppConfig implements Runnable {
    public static String homeUrl = "http://127.0.0.1:8080/";
    public static boolean x5Engine = false;
    public static boolean showSplash = true;
    public static boolean showCountdown = true;
    public static boolean guideMode = false;
    public static boolean requireForcedRetry = false;
    public static boolean showTopBar = true;
    public static boolean showBottomBar = true;
    public static boolean fullScreen = false;
    public static boolean fullscreenDisabled = false;
    public static boolean popupEnabled = false;
    public static boolean backNavigation = true;
    public static boolean exitConfirm = false;
    public static boolean allowScreenshot = true;
    public static boolean allowExternal = true;
    public static boolean menuEnabled = true;
    public static boolean cacheEnabled = true;
    public static boolean disableInjectedScript = false;
    public static boolean includeMiddleScript = false;
    public static boolean requestPermissions = false;
    /**
     * Four comma-separated boolean values.
     */
    public static String permissionFlags = "false,false,false,false";
    public static String statusBarColor = "";
    public static String screenOrientation = "";
    public static String userAgent = "";
    public static String customScript = "";
    public static String internalUrlKeywords = "";
    public static String umengKey = "";
    public static boolean showNotice = false;
    public static String noticeMessage = "";
    public static String noticeUrl = "http://127.0.0.1:8080/";
    public static boolean noticeCancelable = true;
    public static boolean checkUpdate = false;
    public static boolean forceUpdate = false;
    public static String updateUrl = "http://127.0.0.1:8765/update";
    public static boolean checkExpiry = true;
    public static String verifyKey = "";
    public static String verifyUrl = "http://127.0.0.1:8765/verify";
    /**
     * Null until prepare has run.
     */
    public static SharedPreferences preferences;

    public final Activity activity;
    public final String key;
    public final String url;
    /**
     * Null on the worker-thread pass; once set by a refusal or a failed request, the next run
     * shows it instead of asking the server again.
     */
    public String refusal;

    public AppConfig(Activity activity, String key, String url) {
        this.activity = activity;
        this.key = key;
        this.url = url;
    }

    public static void prepare(Context context) {
        // The first call opens the preferences; later calls keep that instance and ignore their
        // context.
        if (preferences == null) {
            preferences = context.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
    }

    // the device id recipe of WebBrowserActivity.loadDefaultUrl
    public static String getDeviceCode(Context context) {
        // Joins a secure-settings value, the package name and Build.SERIAL; the setting's name
        // comes from decodeText.
        String uid = Settings.Secure.getString(context.getContentResolver(), StringDecoder.decode(WebBrowserActivity.decodeText(""))) + context.getPackageName() + Build.SERIAL;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("").digest(uid.getBytes())) {
                // Each digest byte becomes two lowercase hex digits; masking gives 0 to 255, so
                // byte -1 prints as ff.
                sb.append(String.format("%02x", b & 0xFF));
            }
            // Keeps the first 10 hex characters, that is the first five digest bytes.
            uid = sb.toString().substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            // the id stays as it is
        }
        return uid;
    }

    public static void verify(Activity activity, String key, String url) {
        // The network request runs off the calling thread.
        new Thread(new AppConfig(activity, key, url)).start();
    }

    public static void saveToFile(String base64Data, String path) throws IOException {
        // Overwrites any file at path with the decoded bytes; the stream is closed even when the
        // write throws.
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(Base64.decode(base64Data, Base64.DEFAULT));
        } finally {
            out.close();
        }
    }

    // asks the licence server on its own thread, then answers a refusal on the UI thread
    @Override
    public void run() {
        // UI-thread pass, reached only through runOnUiThread below.
        if (refusal != null) {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.b6))
                    .setMessage(refusal)
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.ak), new UpdateCancelListener(false))
                    .create();
            dialog.show();
            return;
        }
        String code = getDeviceCode(activity);
        try {
            // The key and the device code are URL-encoded into the key and code query parameters.
            HttpURLConnection conn = (HttpURLConnection) new URL(url + "?key=" + Uri.encode(key) + "&code=" + Uri.encode(code)).openConnection();
            // Five-second connect and read limits, so a stalled server ends in an IOException
            // whose text becomes the refusal.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            int status = conn.getResponseCode();
            // Non-200 answers read the error stream, which may be null and then gives an empty
            // answer.
            InputStream in = status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
            String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            conn.disconnect();
            // Only a 200 with a non-empty body counts as accepted; the code, a decodeText value
            // and the answer are committed under keys from decodeText, and commit writes
            // synchronously on this worker thread.
            if (status == HttpURLConnection.HTTP_OK && !answer.isEmpty()) {
                // an accepting answer is the expiry date
                activity.getPreferences(Context.MODE_PRIVATE).edit()
                        .putString(StringDecoder.decode(WebBrowserActivity.decodeText("")), code)
                        .putString(StringDecoder.decode(WebBrowserActivity.decodeText("")), WebBrowserActivity.decodeText(""))
                        .putString(StringDecoder.decode(WebBrowserActivity.decodeText("")), answer)
                        .commit();
                return;
            }
            // For example a 403 with body "expired" becomes the refusal "403 expired", and a 200
            // with an empty body becomes "200 ".
            refusal = status + " " + answer;
        } catch (IOException e) {
            refusal = String.valueOf(e);
        }
        // Reposts the same object; refusal is now set, so that pass shows the alert.
        activity.runOnUiThread(this);
    }
}
