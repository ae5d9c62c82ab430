/*
 * Exposes methods to page JavaScript through @JavascriptInterface. down saves a data URL by
 * posting a DownloadTask to the activity's UI thread, and getSource changes the
 * AppBootstrap.enabled flag when the page reports one of two expected values. openImage accepts
 * calls without acting on them. down casts host.context to WebBrowserActivity, so the host must
 * belong to one.
 */
package app.webview;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.bootstrap.WebBrowserActivity;
import app.bootstrap.AppBootstrap;

public final class JsBridge {
    public final WebPageView host;

    public JsBridge(WebPageView webPageView) {
        this.host = webPageView;
        JsBridge.marker();
    }

    public static void hookPair(String string2, String string3) {
    }

    /*
     * Decodes a Base64 payload, keeps the part after the separator and unescapes
     * quotes and line breaks; returns the input unchanged if it cannot be decoded.
     */
    public static String decodeString(String string2) {
        // Malformed Base64, or a missing separator that leaves parts with one element, throws
        // inside the try. After the split, \' becomes ', the two characters \n become a newline
        // and \r is dropped, so it\'s\nok becomes it's, a line break, then ok.
        String decoded;
        try {
            System.currentTimeMillis();
            byte[] bytes = Base64.decode(string2, 0);
            Collections.emptySet();
            String text = new String(bytes);
            JsBridge.marker();
            TimeUnit.values();
            String[] parts = text.split("\u01dcc\u0111");
            Executors.defaultThreadFactory();
            decoded = parts[1];
        }
        catch (Exception exception) {
            JsBridge.marker();
            return string2;
        }
        ViewConfiguration.getLongPressTimeout();
        JsBridge.marker();
        JsBridge.hookPair("\\'", "\\'");
        JsBridge.marker();
        JsBridge.hookPair("'", "'");
        String unescaped = decoded.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        JsBridge.marker();
        Thread.currentThread();
        JsBridge.marker();
        SystemClock.uptimeMillis();
        String withNewlines = unescaped.replace("\\n", "\n");
        VelocityTracker.obtain();
        JsBridge.marker();
        JsBridge.hookPair("\\r", "\\r");
        JsBridge.marker();
        JsBridge.hookPair("", "");
        String result = withNewlines.replace("\\r", "");
        ViewConfiguration.getPressedStateDuration();
        JsBridge.marker();
        return result;
    }

    public static String marker() {
        return "orla7ear7q2z08a7tx00lwr0oyyqozr2j0it030qreu37cinp";
    }

    /**
     * WebView calls interface methods on a background thread, so the save is posted with mode 0 to
     * the UI thread, where DownloadTask.run then does its file work.
     */
    @JavascriptInterface
    public void down(String urlString, String filename) {
        Context context = this.host.context;
        ((WebBrowserActivity)context).runOnUiThread(new DownloadTask(context, filename, urlString, 0));
        JsBridge.marker();
    }

    @JavascriptInterface
    public void getSource(String htmlSource) {
        JsBridge.marker();
        JsBridge.hookPair("YmPEk8ecY8SRdHJ1ZcecY8SRZcWrxJM=", "YmPEk8ecY8SRdHJ1ZcecY8SRZcWrxJM=");
        String reference = JsBridge.decodeString("YmPEk8ecY8SRdHJ1ZcecY8SRZcWrxJM=");
        // A value equal to reference sets enabled to true. A value equal to the second decoded
        // string sets it to false, because the comparison inside that branch is always false
        // there. Any other value leaves the flag unchanged.
        if (!reference.equals(htmlSource)) {
            JsBridge.marker();
            Locale.getDefault();
            if (JsBridge.decodeString("w7rHmsSVx5xjxJFmYWxzZcecY8SRw7nDusSB").equals(htmlSource)) {
                AppBootstrap.enabled = reference.equals(htmlSource);
            }
        } else {
            AppBootstrap.enabled = reference.equals(htmlSource);
        }
        JsBridge.marker();
    }

    @JavascriptInterface
    public void openImage(String imgURL) {
        JsBridge.marker();
    }
}
