/*
 * Receives WebView download requests and submits each one to the shared WebViewManager as a
 * TaskRunner built from this handler, the code 9 and the URL. The static decodeText turns Base64
 * text into a string, keeps the segment after a fixed separator and restores escaped quotes and
 * line breaks.
 */
package app.browser;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;

import java.util.Collections;

import app.bootstrap.WebBrowserActivity;
import app.task.TaskRunner;
import app.webview2.WebViewManager;

public final class DownloadHandler implements DownloadListener {
    // Decodes Base64 text, keeps the part after the separator and unescapes quotes and line breaks; returns the input on failure.
    public static String decodeText(String encoded) {
        String payload;
        try {
            Collections.emptyList();
            byte[] bytes = Base64.decode(encoded, 0);
            Parcel.obtain();
            String decoded = new String(bytes);
            marker();
            traceCall("\u01da\u00f9\u010b", "\u01da\u00f9\u010b");
            String[] parts = decoded.split("\u01da\u00f9\u010b");
            SystemClock.uptimeMillis();
            // Only the second segment survives, so decoded text a<sep>b<sep>c keeps just b. Text
            // without the separator splits into one part, this index throws, and the catch returns
            // the input.
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        Parcel.obtain();
        marker();
        Thread.currentThread();
        marker();
        ViewConfiguration.getPressedStateDuration();
        String unquoted = payload.replace("\\'", "'");
        System.currentTimeMillis();
        marker();
        traceCall("\\n", "\\n");
        marker();
        traceCall("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        marker();
        traceCall("\\r", "\\r");
        marker();
        Resources.getSystem();
        // Quotes are unescaped first. Then backslash-n becomes a real newline and backslash-r is
        // dropped rather than turned into a carriage return, so it\'s\nok\r ends as it's, a line
        // break, ok.
        String result = withNewlines.replace("\\r", "");
        marker();
        return result;
    }

    public static void traceCall(String first, String second) {
    }

    public static String marker() {
        return "g1uy9fawbwjl778";
    }

    public final WebBrowserActivity webBrowser;

    public DownloadHandler(WebBrowserActivity browser) {
        this.webBrowser = browser;
        marker();
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only the URL goes into the task; the user agent, content disposition, MIME type and
        // length are not passed on.
        WebViewManager.getInstance().submit(new TaskRunner(this, 9, url));
        marker();
    }
}
