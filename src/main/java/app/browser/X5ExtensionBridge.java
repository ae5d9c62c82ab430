/*
 * Exposes four page-callable actions that configure the X5 WebView extension of the host
 * activity's view. Each action runs only when the extension is present: it shows a long toast,
 * fills a Bundle with two boolean flags and one integer, and passes the bundle to the extension's
 * invokeMiscMethod. The toast text, bundle keys and method name all come from decodeText followed
 * by StringDecoder.decode. The actions differ in the flag and integer values they send.
 * emptyString and traceCall hold no state: one returns an empty string, the other does nothing.
 */
package app.browser;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.bootstrap.StringDecoder;
import app.bootstrap.WebPageActivity;

public final class X5ExtensionBridge {
    /**
     * This activity's webView is queried for the extension on every action, and the activity also
     * serves as the toast's context.
     */
    public final WebPageActivity host;

    // Decodes Base64 text and returns its second separator-delimited part with replacements applied; returns the input on failure.
    public static String decodeText(String encoded) {
        String payload;
        try {
            VelocityTracker.obtain();
            byte[] bytes = Base64.decode(encoded, 0);
            Executors.defaultThreadFactory();
            String decoded = new String(bytes);
            emptyString();
            SystemClock.elapsedRealtime();
            // A bad Base64 string, or decoded text too short to have a second part, throws here,
            // and the catch returns the input unchanged.
            payload = decoded.split("")[1];
        } catch (Exception e) {
            emptyString();
            return encoded;
        }
        SystemClock.uptimeMillis();
        emptyString();
        traceCall("\\'", "\\'");
        emptyString();
        ViewConfiguration.getPressedStateDuration();
        String unquoted = payload.replace("\\'", "'");
        emptyString();
        traceCall("", "");
        emptyString();
        traceCall("\n", "\n");
        String withNewlines = unquoted.replace("", "\n");
        ViewConfiguration.getPressedStateDuration();
        emptyString();
        Locale.getDefault();
        emptyString();
        ViewConfiguration.getLongPressTimeout();
        String result = withNewlines.replace("", "");
        Collections.emptySet();
        emptyString();
        return result;
    }

    /**
     * Returns a constant empty string; its result is not used in the calls below.
     */
    public static String emptyString() {
        return "";
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void traceCall(String first, String second) {
    }

    public X5ExtensionBridge(WebPageActivity host) {
        this.host = host;
        emptyString();
    }

    @JavascriptInterface
    public void onCustomButtonClicked() {
        if (this.host.webView.getX5WebViewExtension() != null) {
            emptyString();
            traceCall("", "");
            Toast.makeText(this.host, StringDecoder.decode(decodeText("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            emptyString();
            traceCall("", "");
            bundle.putBoolean(StringDecoder.decode(decodeText("")), true);
            emptyString();
            traceCall("", "");
            bundle.putBoolean(StringDecoder.decode(decodeText("")), false);
            emptyString();
            bundle.putInt(StringDecoder.decode(decodeText("")), 2);
            // The extension is fetched again rather than reused from the null check, so this call
            // relies on the webView returning the same extension as the check moments before.
            IX5WebViewExtension extension = this.host.webView.getX5WebViewExtension();
            emptyString();
            extension.invokeMiscMethod(StringDecoder.decode(decodeText("")), bundle);
        }
        emptyString();
    }

    @JavascriptInterface
    public void onLiteWndButtonClicked() {
        if (this.host.webView.getX5WebViewExtension() != null) {
            emptyString();
            Parcel.obtain();
            Toast.makeText(this.host, StringDecoder.decode(decodeText("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            emptyString();
            traceCall("", "");
            bundle.putBoolean(StringDecoder.decode(decodeText("")), false);
            emptyString();
            traceCall("", "");
            bundle.putBoolean(StringDecoder.decode(decodeText("")), true);
            emptyString();
            traceCall("", "");
            bundle.putInt(StringDecoder.decode(decodeText("")), 2);
            IX5WebViewExtension extension = this.host.webView.getX5WebViewExtension();
            emptyString();
            Parcel.obtain();
            extension.invokeMiscMethod(StringDecoder.decode(decodeText("")), bundle);
        }
        emptyString();
    }

    @JavascriptInterface
    public void onPageVideoClicked() {
        if (this.host.webView.getX5WebViewExtension() != null) {
            emptyString();
            Thread.currentThread();
            Toast.makeText(this.host, StringDecoder.decode(decodeText("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            emptyString();
            traceCall("", "");
            bundle.putBoolean(StringDecoder.decode(decodeText("")), false);
            emptyString();
            Thread.yield();
            bundle.putBoolean(StringDecoder.decode(decodeText("")), false);
            emptyString();
            traceCall("", "");
            bundle.putInt(StringDecoder.decode(decodeText("")), 1);
            IX5WebViewExtension extension = this.host.webView.getX5WebViewExtension();
            emptyString();
            Looper.getMainLooper();
            // The bundle filled above is handed over along with the decoded method name; nothing
            // here reads a result from the extension.
            extension.invokeMiscMethod(StringDecoder.decode(decodeText("")), bundle);
        }
        emptyString();
    }

    @JavascriptInterface
    public void onX5ButtonClicked() {
        if (this.host.webView.getX5WebViewExtension() != null) {
            emptyString();
            SystemClock.elapsedRealtime();
            Toast.makeText(this.host, StringDecoder.decode(decodeText("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            emptyString();
            System.nanoTime();
            bundle.putBoolean(StringDecoder.decode(decodeText("")), false);
            emptyString();
            traceCall("", "");
            bundle.putBoolean(StringDecoder.decode(decodeText("")), false);
            emptyString();
            ViewConfiguration.getPressedStateDuration();
            bundle.putInt(StringDecoder.decode(decodeText("")), 2);
            IX5WebViewExtension extension = this.host.webView.getX5WebViewExtension();
            emptyString();
            Looper.getMainLooper();
            extension.invokeMiscMethod(StringDecoder.decode(decodeText("")), bundle);
        }
        // Reached whether or not the extension was present, so calling this without an extension
        // does nothing visible.
        emptyString();
    }
}
