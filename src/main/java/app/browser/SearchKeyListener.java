/*
 * Loads whatever is typed in the browser activity's address bar when Enter is pressed on it, and
 * carries a static helper that turns an encoded value into plain text. The helper Base64-decodes
 * the value, splits it on a fixed delimiter, keeps the second piece and undoes three escapes; any
 * failure returns the input unchanged.
 */
package app.browser;

import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.concurrent.Executors;

import app.bootstrap.WebBrowserActivity;

public final class SearchKeyListener implements View.OnKeyListener {
    /**
     * The activity whose address bar is read and whose loadUrl receives the text.
     */
    public final WebBrowserActivity host;

    /*
     * Listens for the Enter key press on the URL bar
     * and triggers page navigation.
     */
    public SearchKeyListener(WebBrowserActivity host) {
        this.host = host;
        getKey();
    }

    public static void logEvent(String value, String comparison) {
    }

    // Base64-decodes the value, takes the part after the separator and unescapes it;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeScript(String raw) {
        // A malformed Base64 value, or a decoded text without the delimiter, throws inside this
        // block and returns raw as it was.
        try {
            Resources.getSystem();
            byte[] data = Base64.decode(raw, Base64.DEFAULT);
            String text = new String(data);
            getKey();
            VelocityTracker.obtain();
            String delim = "\u00fcc\u0109";
            String[] parts = text.split(delim);
            System.currentTimeMillis();
            // Only the second piece is kept, so any text after a second delimiter is dropped.
            String encodedPart = parts[1];
            Executors.defaultThreadFactory();
            getKey();
            SystemClock.elapsedRealtime();
            String quote = "'";
            String escaped = "\\'";
            getKey();
            logEvent(quote, quote);
            // Unescaping goes in order: \' becomes ', \n becomes a newline, and \r is removed; for
            // example the piece it\'s\r\nok becomes it's, a newline, then ok.
            String step1 = encodedPart.replace(escaped, quote);
            getKey();
            Looper.getMainLooper();
            String newline = "\n";
            getKey();
            logEvent(newline, newline);
            String step2 = step1.replace("\\n", newline);
            ViewConfiguration.getLongPressTimeout();
            getKey();
            getKey();
            Parcel.obtain();
            String step3 = step2.replace("\\r", "");
            getKey();
            return step3;
        } catch (Exception ex) {
            getKey();
            return raw;
        }
    }

    public static String getKey() {
        return "wy45px20mksz";
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is checked, so one Enter press loads the URL once rather than once more
        // on key release.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            host.loadUrl(host.addressBar.getText().toString());
        }

        // The event is never consumed, so the view's own key handling still runs after the load
        // starts.
        return false;
    }
}
