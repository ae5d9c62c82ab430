/*
 * Makes a click hide the offline view of the browser activity and reload its default page, unless
 * the config requires a forced retry and this listener was not created with force set. It also
 * holds a static decoder that Base64-decodes a value, keeps the piece after a fixed delimiter and
 * undoes escapes for quotes, newlines and carriage returns, returning the input unchanged on any
 * failure.
 */
package app.browser;

import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;

import java.util.Calendar;
import java.util.Collections;

import app.bootstrap.WebBrowserActivity;
import app.config.AppConfig;

/*
 * Hides the offline view and reloads the start page when clicked,
 * unless AppConfig.requireForcedRetry is set and the click is not forced.
 */
public final class ToolbarClickListener implements View.OnClickListener {

    /**
     * Activity whose offline container is hidden and whose default URL is reloaded.
     */
    public final WebBrowserActivity host;
    /**
     * Picks the branch in onClick; both branches run the same steps, so the value does not change
     * what a click does.
     */
    public final int action;
    /**
     * When true the reload runs even if AppConfig.requireForcedRetry is set.
     */
    public final boolean force;

    public ToolbarClickListener(WebBrowserActivity host, boolean force, int action) {
        this.action = action;
        this.host = host;
        this.force = force;

        getToken();
    }

    public static String getToken() {
        return "qtnwi15tre8eipmdzof0t40waxnxmxm8xs1eikrarpo";
    }

    public static void logCheck(String input, String expected) {
    }

    // Base64-decodes the value, takes the part after the separator and unescapes it;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeSnippet(String source) {
        // A Base64 error or a missing second piece throws here and sends control to the catch,
        // which returns source unchanged.
        try {
            Thread.yield();
            byte[] bytes = Base64.decode(source, Base64.DEFAULT);
            String raw = new String(bytes);
            getToken();
            String delimiter = "\u00fce\u0109";
            logCheck(delimiter, delimiter);
            // String.split drops trailing empty strings, so a decoded text that ends with the
            // delimiter and has nothing after it yields a single piece, throws on parts[1] and
            // returns source.
            String[] parts = raw.split(delimiter);
            Parcel.obtain();
            String payload = parts[1];
            SystemClock.elapsedRealtime();
            getToken();
            Thread.currentThread();
            getToken();
            String apostrophe = "'";
            String escapedApos = "\\'";
            logCheck(apostrophe, apostrophe);
            // The replacements run in order: \' to ', \n to a newline, and \r to nothing, so a
            // piece like a\'b\r\nc becomes a'b, then a newline, then c.
            String step1 = payload.replace(escapedApos, apostrophe);
            Collections.emptyList();
            getToken();
            SystemClock.uptimeMillis();
            getToken();
            String newline = "\n";
            String escapedNl = "\\n";
            logCheck(newline, newline);
            String step2 = step1.replace(escapedNl, newline);
            Calendar.getInstance();
            getToken();
            Parcel.obtain();
            getToken();
            String empty = "";
            String escapedCr = "\\r";
            logCheck(empty, empty);
            String step3 = step2.replace(escapedCr, empty);
            SystemClock.elapsedRealtime();
            getToken();
            return step3;
        } catch (Exception ex) {
            getToken();
            return source;
        }
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                // The reload is skipped only when requireForcedRetry is true and force is false;
                // every other combination hides the offline view and reloads.
                if (!AppConfig.requireForcedRetry || force) {
                    // The offline view is hidden before the default URL loads, so the web content
                    // is not left covered while it loads.
                    host.offlineContainer.setVisibility(View.GONE);
                    host.loadDefaultUrl();
                }

                getToken();
                return;
            }
            default: {
                if (!AppConfig.requireForcedRetry || force) {
                    host.offlineContainer.setVisibility(View.GONE);
                    host.loadDefaultUrl();
                }

                getToken();
                return;
            }
        }
    }
}
