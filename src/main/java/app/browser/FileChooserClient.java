/*
 * Routes a web page's file-picker requests to a FileChooserActivity. Both callbacks first store
 * the page's ValueCallback on that activity and only then ask it to open its chooser, so the
 * callback is in place before openFileChooser runs. The static decodeText follows the same steps
 * as the download handler's, with its own separator: it decodes Base64 to text, keeps the second
 * segment and restores escaped quotes and line breaks.
 */
package app.browser;

import android.os.Parcel;
import android.util.Base64;
import android.view.VelocityTracker;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.bootstrap.FileChooserActivity;

public final class FileChooserClient extends WebChromeClient {
    // Decodes Base64 text, keeps the part after the separator and unescapes quotes and line breaks; returns the input on failure.
    public static String decodeText(String encoded) {
        String payload;
        try {
            Collections.emptySet();
            byte[] bytes = Base64.decode(encoded, 0);
            Runtime.getRuntime();
            String decoded = new String(bytes);
            marker();
            traceCall("\u01d4\u01d6\u010b", "\u01d4\u01d6\u010b");
            String[] parts = decoded.split("\u01d4\u01d6\u010b");
            Calendar.getInstance();
            // A bad Base64 string, or decoded text that lacks the separator, throws by this point,
            // and the catch hands back the input unchanged.
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        VelocityTracker.obtain();
        marker();
        Thread.yield();
        marker();
        traceCall("'", "'");
        String unquoted = payload.replace("\\'", "'");
        Calendar.getInstance();
        marker();
        traceCall("\\n", "\\n");
        marker();
        Locale.getDefault();
        String withNewlines = unquoted.replace("\\n", "\n");
        marker();
        Parcel.obtain();
        marker();
        traceCall("", "");
        // Order matters: quotes are unescaped before backslash-n becomes a newline, and a literal
        // backslash-r is removed last.
        String result = withNewlines.replace("\\r", "");
        Locale.getDefault();
        marker();
        return result;
    }

    public static void traceCall(String first, String second) {
    }

    public static String marker() {
        return "h1g10lgcnwfo3lnf6pxf2m9py6zmnv3fmqv";
    }

    public final FileChooserActivity fileChooserHolder;

    public FileChooserClient(FileChooserActivity activity) {
        this.fileChooserHolder = activity;
        marker();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The array-style callback of this entry point goes into uploadMessageArray. Returning
        // true tells the WebView that the app has taken the request and will answer through that
        // callback.
        this.fileChooserHolder.uploadMessageArray = valueCallback;
        FileChooserActivity.openFileChooser(this.fileChooserHolder);
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
        // The single-callback entry keeps its callback in uploadMessage, a field separate from the
        // array one; acceptType and capture are not forwarded.
        this.fileChooserHolder.uploadMessage = valueCallback;
        FileChooserActivity.openFileChooser(this.fileChooserHolder);
        marker();
    }
}
